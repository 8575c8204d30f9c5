/*
 * Holds one tournament's id, name, date range and numeric status, and turns that status into a
 * display label and colour through the Context given at construction. getState and getStateColor
 * use the same mapping: 1, 2 and 3 each pick their own string and colour, and any other value,
 * including the default 0, falls back to the scheduled string and yellow.
 */
package it.drasator.hitstars.Object;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import it.drasator.hitstars.R;

public class TournamentList
{
    private String id;
    private String name;

    private String dateFrom;
    private String dateTo;

    private int tournamentStatus;

    /**
     * Set only by the constructor and needed by getStateColor and getState to resolve resources.
     */
    private Context context;

    public TournamentList(Context context)
    {
        this.context = context;
    }

    /**
     * Returns a resolved colour value from ContextCompat.getColor, not a resource id. Example:
     * status 2 gives the Red colour.
     */
    public int getStateColor()
    {
        int colorId = ContextCompat.getColor(context,R.color.Yellow);

        if (tournamentStatus == 1)
        {
            colorId = ContextCompat.getColor(context,R.color.Green);
        }
        else if (tournamentStatus == 2)
        {
            colorId = ContextCompat.getColor(context,R.color.Red);
        }
        else if (tournamentStatus == 3)
        {
            colorId = ContextCompat.getColor(context,R.color.Gray);
        }

        return colorId;
    }

    /**
     * Example: status 3 returns the cancelled string, and status 5 returns scheduled.
     */
    public String getState()
    {
        String state = context.getString(R.string.scheduled);

        if (tournamentStatus == 1)
        {
            state = context.getString(R.string.active);
        }
        else if (tournamentStatus == 2)
        {
            state = context.getString(R.string.terminated);
        }
        else if (tournamentStatus == 3)
        {
            state = context.getString(R.string.cancelled);
        }

        return state;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom)
    {
        this.dateFrom = dateFrom;
    }

    public String getDateTo()
    {
        return dateTo;
    }

    public void setDateTo(String dateTo)
    {
        this.dateTo = dateTo;
    }

    public int getTournamentStatus()
    {
        return tournamentStatus;
    }

    /**
     * Any int is stored; values outside 1 to 3 display as scheduled.
     */
    public void setTournamentStatus(int tournament_status)
    {
        this.tournamentStatus = tournament_status;
    }
}
