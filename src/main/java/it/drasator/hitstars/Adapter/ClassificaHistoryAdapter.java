/*
 * Binds ClassificaHistoryRowView entries to a RecyclerView, inflating one row layout per holder
 * and filling four text views from the entry at each position. The list is held by reference.
 * getItemCount and binding read whichever list was last passed to the constructor or to setList.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drasator.hitstars.Object.ClassificaHistoryRowView;
import it.drasator.hitstars.R;

import java.util.List;

/**
 * Lists history rows with position, username, win and bonus values.
 */
public class ClassificaHistoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ClassificaHistoryRowView> list;

    public ClassificaHistoryAdapter(Context context, List<ClassificaHistoryRowView> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClassificaHistoryAdapter.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.classifica_history_row_view_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ClassificaHistoryAdapter.ViewHolder vh = (ClassificaHistoryAdapter.ViewHolder) holder;
        final ClassificaHistoryRowView item = list.get(position);

        // Marks the holder as not recyclable, so RecyclerView will not reuse it for another
        // position.
        vh.setIsRecyclable(false);

        // The view named ranking shows the position, and the view named points shows the win value.
        vh.ranking.setText(item.getPosition());
        vh.username.setText(item.getUsername());
        // Win and bonus are turned into strings with String.valueOf, so setText always gets text
        // for them, while the position is passed to setText unconverted.
        vh.points.setText(String.valueOf(item.getWin()));
        vh.bonus.setText(String.valueOf(item.getBonus()));

        // All four views get the default typeface on every bind.
        vh.ranking.setTypeface(Typeface.DEFAULT);
        vh.username.setTypeface(Typeface.DEFAULT);
        vh.points.setTypeface(Typeface.DEFAULT);
        vh.bonus.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<ClassificaHistoryRowView> list) {
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView ranking;
        TextView username;
        TextView points;
        TextView bonus;

        /**
         * The username goes into the view with id classifica_bet_text, and the win value goes into
         * classifica_win_text.
         */
        public ViewHolder(@NonNull View v) {
            super(v);
            ranking = v.findViewById(R.id.classifica_text);
            username = v.findViewById(R.id.classifica_bet_text);
            points = v.findViewById(R.id.classifica_win_text);
            bonus = v.findViewById(R.id.classifica_bonus_text);
        }
    }
}
