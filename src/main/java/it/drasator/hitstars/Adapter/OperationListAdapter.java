/*
 * Shows a list of OperationListRowView records in a RecyclerView, one row per record with its
 * formatted date, type name and IP address. getItemCount and onBindViewHolder both read the list
 * the adapter currently holds, so a list swapped in through setList is what later binds show. Each
 * row inflates operation_list_row_view_layout, and ViewHolder caches its three text views so
 * binding only sets text and typeface.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.drasator.hitstars.Object.OperationListRowView;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.DateUtils;

import java.util.ArrayList;

public class OperationListAdapter extends RecyclerView.Adapter {
    private ArrayList<OperationListRowView> list;
    private Context context;

    public OperationListAdapter(Context context, ArrayList<OperationListRowView> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        // The row is inflated without a parent; RecyclerView attaches it itself when it lays the
        // row out.
        View v = li.inflate(R.layout.operation_list_row_view_layout, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder vh = (ViewHolder) holder;
        OperationListRowView item = list.get(position);
        // Marking the holder not recyclable stops RecyclerView from reusing this row's view for
        // another position.
        vh.setIsRecyclable(false);
        vh.dateText.setText(DateUtils.formatDate(item.getDate()));
        vh.typeText.setText(item.getTypeName());
        vh.ipText.setText(item.getIpAddress());

        vh.dateText.setTypeface(Typeface.DEFAULT);
        vh.typeText.setTypeface(Typeface.DEFAULT);
        vh.ipText.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * This only swaps the reference; the caller must notify the adapter for the RecyclerView to
     * redraw with the new list.
     */
    public void setList(ArrayList<OperationListRowView> list) {
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        TextView typeText;
        TextView ipText;

        public ViewHolder(View v) {
            super(v);

            dateText = (TextView) v.findViewById(R.id.operation_list_date_text);
            typeText = (TextView) v.findViewById(R.id.operation_list_type_text);
            ipText = (TextView) v.findViewById(R.id.operation_list_ip_text);

        }
    }
}
