/*
 * Shows tournaments in a RecyclerView with name, state (in a color supplied by the item), start
 * and end dates, and opens a ClassificaHistoryFragment for a tapped tournament. The constructor
 * copies the incoming list, so later changes to the caller's list do not reach the adapter. A null
 * list gives an empty adapter. Tapping a row builds the fragment with the tournament id as an
 * argument and asks the hosting MainActivity to show it.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drasator.hitstars.Fragments.ClassificaHistoryFragment;
import it.drasator.hitstars.MainActivity;
import it.drasator.hitstars.Object.TournamentList;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.FontsOverride;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<TournamentList> list;

    private Context context;

    public RankingAdapter(ArrayList<TournamentList> list, Context context) {
        this.context = context;
        // The field starts as null and is only filled with a copy when input is given; with null
        // input it stays null and getItemCount reports 0.
        this.list = null;
        if(list!=null)
            this.list = new ArrayList<>(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.ranking_view, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TournamentList item = list.get(position);
        ViewHolder vh = (ViewHolder)holder;

        vh.title.setText(item.getName());
        vh.state.setText(item.getState());
        // getStateColor goes straight to setTextColor, so it must be a color value, not a resource
        // id.
        vh.state.setTextColor(item.getStateColor());
        vh.start.setText(item.getDateFrom());
        vh.end.setText(item.getDateTo());

        vh.title.getPaint().setShader(FontsOverride.goldShader(context));

        vh.title.setTypeface(Typeface.DEFAULT);
        vh.state.setTypeface(Typeface.DEFAULT);
        vh.start.setTypeface(Typeface.DEFAULT);
        vh.end.setTypeface(Typeface.DEFAULT);
        vh.startText.setTypeface(Typeface.DEFAULT);
        vh.endText.setTypeface(Typeface.DEFAULT);


        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below requires the context given to the constructor to be the
                // MainActivity; the fragment is shown in R.id.left_side.
                Fragment f = new ClassificaHistoryFragment();
                Bundle b = new Bundle();
                // The id is kept as a String and parsed on each tap; a non-numeric id throws
                // NumberFormatException at that point.
                b.putInt("tournamentId",Integer.parseInt(item.getId()));
                f.setArguments(b);
                ((MainActivity)context).showFragment(f, R.id.left_side, false);
            }
        });
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public int getItemCount() {
        // Guards against the null list the constructor leaves when given null.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView state;
        TextView start;
        TextView end;
        TextView startText;
        TextView endText;

        public ViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.rank_view_title);
            state = (TextView) v.findViewById(R.id.rank_view_state);
            start = (TextView) v.findViewById(R.id.rank_view_start);
            end = (TextView) v.findViewById(R.id.rank_view_end);
            startText = (TextView) v.findViewById(R.id.rank_view_start_text);
            endText = (TextView) v.findViewById(R.id.rank_view_end_text);

        }
    }
}
