/*
 * Lists PlayListRowView entries in a RecyclerView with type, date and amount per row, and forwards
 * row taps to an optional listener. The constructor leaves the listener null. onBindViewHolder
 * attaches a click handler to each row that looks the listener up only when a tap happens, so
 * setOnPlaylistClickListener works whether it is called before or after rows are shown. setList
 * only replaces the backing reference without notifying.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drasator.hitstars.Object.PlayListRowView;
import it.drasator.hitstars.R;

import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter {
    private List<PlayListRowView> list;

    private Context context;
    /**
     * This stays null until it is set; while it is null, taps are ignored.
     */
    private OnPlaylistClickListener onPlaylistClickListener;

    public PlayListAdapter(Context context, List<PlayListRowView> list) {
        this.context = context;
        this.list = list;
        onPlaylistClickListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.play_list_row_view_layout, null);

        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder vh = (ViewHolder) holder;
        final PlayListRowView item = list.get(position);
        // Keeps RecyclerView from reusing this row's view for another position.
        vh.setIsRecyclable(false);
        vh.type.setText(item.getPlayListType());
        vh.date.setText(item.getPlayListDate());
        vh.amount.setText(item.getAmount());

        vh.date.setTypeface(Typeface.DEFAULT);
        vh.type.setTypeface(Typeface.DEFAULT);
        vh.amount.setTypeface(Typeface.DEFAULT);

        // The listener is read when the row is tapped, not when it is bound, so a listener set
        // later still receives taps on rows already on screen. The holder and item are captured as
        // finals for use inside the handler.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onPlaylistClickListener != null){
                    onPlaylistClickListener.onItemClick(vh,item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<PlayListRowView> list) {
        this.list = list;
    }

    public void setOnPlaylistClickListener(OnPlaylistClickListener onPlaylistClickListener){
        this.onPlaylistClickListener = onPlaylistClickListener;
    }

    /**
     * The callback receives the tapped row's holder and the item bound to it.
     */
    public interface OnPlaylistClickListener{
        void onItemClick(ViewHolder holder, PlayListRowView item);
}

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView date;
        TextView type;
        TextView amount;
        ImageButton arrow;

        ViewHolder(View v) {
            super(v);

            date = (TextView) v.findViewById(R.id.play_list_date_text);
            type = (TextView) v.findViewById(R.id.play_list_type_text);
            amount = (TextView) v.findViewById(R.id.play_list_amount_text);
            arrow = (ImageButton) v.findViewById(R.id.play_list_row_button);
        }
    }
}
