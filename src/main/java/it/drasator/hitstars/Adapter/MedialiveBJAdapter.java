/*
 * Fills list rows from MedialiveBJHolder entries in a BaseAdapter, keeping each row's ViewHolder
 * in the view's tag so reused views skip the lookups. Each row gets an image chosen by position,
 * the name, a player rating, a limit range, opening hours, and an enabled or dimmed state. Limits
 * are divided by 100 before formatting, so a stored 250 reaches Formatter.formatAmount as 2.5.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.drasator.hitstars.Connection.Formatter;
import it.drasator.hitstars.Object.MedialiveBJHolder;
import it.drasator.hitstars.R;

import java.util.ArrayList;

public class MedialiveBJAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<MedialiveBJHolder> list = null;

    /**
     * Copies the given list into a new ArrayList, so later adds or removals on the caller's list
     * do not change the rows. A null list leaves the field null.
     */
    public MedialiveBJAdapter(Context context, ArrayList<MedialiveBJHolder> list) {
        this.context = context;
        this.list = null;

        if (list != null) {
            this.list = new ArrayList<>(list);
        }
    }

    private static class ViewHolder {
        RelativeLayout topLayout;
        public ImageView image;
        public RatingBar players;
        public TextView limit;
        public Button name;
        public Button duration;
    }

    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.topLayout = v.findViewById(R.id.wirex_bj_lobby_top_layout);
        holder.image = v.findViewById(R.id.wirex_bj_lobby_image);
        holder.players = v.findViewById(R.id.wirex_bj_lobby_players);
        holder.limit = v.findViewById(R.id.wirex_bj_lobby_limit);
        holder.name = v.findViewById(R.id.wirex_bj_lobby_name);
        holder.duration = v.findViewById(R.id.wirex_bj_lobby_duration);
        return holder;
    }

    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getCount() {
        if (this.list != null){
            return this.list.size();
        }
        return 0;
    }

    @Override
    public MedialiveBJHolder getItem(int position) {
        // Returns null when there is no list or it is empty; otherwise an out-of-range position
        // still throws from ArrayList.get.
        if (this.list != null && !this.list.isEmpty()) {
            return this.list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedialiveBJHolder holder = getItem(position);

        ViewHolder vh;
        LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates and tags a new row only when there is no view to reuse, and a reused view must
        // carry this adapter's ViewHolder as its tag.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.medialive_bj_lobby_image, null);
            vh = createViewHolder(convertView);
            convertView.setTag(vh);
        }
        else{
            vh = (ViewHolder) convertView.getTag();
        }

        // Set GameImg
        Context ctx = vh.image.getContext();
        // The drawable is found by name from the position, so position 0 uses lobby_1 and position
        // 2 uses lobby_3. getIdentifier returns 0 when no such drawable exists.
        int resId = ctx.getResources().getIdentifier("lobby_" + (position + 1), "drawable", ctx.getPackageName());
        vh.image.setImageResource(resId);

        // Set GameName
        vh.name.setText(holder.getGameName());

        // Set Players
        vh.players.setRating((float) holder.getPlayers());

        // Set Limit
        vh.limit.setText(ctx.getString(R.string.medialive_limit,
                Formatter.formatAmount(holder.getLimMin() / 100.0f, true),
                Formatter.formatAmount(holder.getLimMax() / 100.0f, true)));

        // Hours of exactly "0" to "24" show the all-day text, and any other pair is shown as a
        // from–to range.
        if (holder.getOpenedFrom().equals("0") && holder.getOpenedTo().equals("24"))
            vh.duration.setText(ctx.getString(R.string.medialive_24h));
        else
            vh.duration.setText(ctx.getString(R.string.medialive_duration,
                    holder.getOpenedFrom(), holder.getOpenedTo()));

        setEnabled(vh, holder.isActive());

        return convertView;
    }

    /**
     * A disabled row also has its image drawn at half opacity, and enabling restores full opacity.
     */
    private void setEnabled(ViewHolder vh, boolean enable) {
        vh.topLayout.setEnabled(enable);
        vh.name.setEnabled(enable);
        vh.duration.setEnabled(enable);

        if (!enable) {
            vh.image.setAlpha(0.5f);
        } else {
            vh.image.setAlpha(1f);
        }
    }
}
