/*
 * Shows AccessListRowView entries in a RecyclerView, one inflated row layout per entry, filling
 * start date, IP, end date and session text. The adapter keeps the caller's list by reference.
 * getItemCount and onBindViewHolder read whichever list was last given to the constructor or to
 * setList, which only replaces that reference.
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

import it.drasator.hitstars.Object.AccessListRowView;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.DateUtils;

import java.util.List;

public class AccessListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AccessListRowView> list;

    public AccessListAdapter(Context context, List<AccessListRowView> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccessListAdapter.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.access_list_row_view_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AccessListAdapter.ViewHolder vh = (AccessListAdapter.ViewHolder) holder;
        final AccessListRowView item = list.get(position);

        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // position.
        vh.setIsRecyclable(false);

        String dateEnd;
        // An end date of exactly "---" is shown as it is, and any other value is passed to
        // DateUtils.formatDate. The end date must not be null, since equals is called on it.
        if (item.getEndDate().equals("---")) {
            dateEnd = item.getEndDate();
        } else {
            dateEnd = DateUtils.formatDate(item.getEndDate());
        }

        vh.startDate.setText(DateUtils.formatDate(item.getInitDate()));
        vh.ip.setText(item.getIp());
        vh.endDate.setText(dateEnd);
        vh.session.setText(item.getTSession());

        vh.startDate.setTypeface(Typeface.DEFAULT);
        vh.ip.setTypeface(Typeface.DEFAULT);
        vh.endDate.setTypeface(Typeface.DEFAULT);
        vh.session.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<AccessListRowView> list) {
        this.list = list;
    }

    /**
     * Looks up the four text views once, when the holder is created from the inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView startDate;
        TextView ip;
        TextView endDate;
        TextView session;

        public ViewHolder(@NonNull View v) {
            super(v);
            startDate = v.findViewById(R.id.access_list_date_start_text);
            ip = v.findViewById(R.id.access_list_ip_text);
            endDate = v.findViewById(R.id.access_list_date_end_text);
            session = v.findViewById(R.id.access_list_session_text);
        }
    }
}
