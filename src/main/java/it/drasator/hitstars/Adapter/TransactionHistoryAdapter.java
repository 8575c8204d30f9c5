/*
 * Lists transactions in a RecyclerView with a formatted date, the type and an amount rendered
 * through a string resource, and passes row taps to an optional OnTransactionClickListener. Size
 * and bound rows both come from the list held by reference, and setList replaces it without
 * notifying the RecyclerView. Holders are marked non-recyclable, and each ViewHolder caches the
 * views of its row found by id.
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

import it.drasator.hitstars.Object.TransactionHistoryRowView;
import it.drasator.hitstars.R;
import it.drasator.hitstars.Util.DateUtils;

import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter {

    private List<TransactionHistoryRowView> list;
    private OnTransactionClickListener onTransactionClickListener;
    private Context context;

    public TransactionHistoryAdapter(Context context, List<TransactionHistoryRowView> list) {
        this.context = context;
        this.list = list;
        onTransactionClickListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.transaction_history_row_view_layout, null);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder vh = (ViewHolder) holder;
        final TransactionHistoryRowView item = list.get(position);
        // Stops RecyclerView from reusing this row's view for another position.
        vh.setIsRecyclable(false);
        // DateUtils.formatDate turns the stored transaction date into the text shown.
        vh.date.setText(DateUtils.formatDate(item.getTransactionDate()));
        vh.type.setText(item.getTransactionType());
        // R.string.amount_format is a format string whose placeholder getAmount fills, so that
        // resource decides how the number looks.
        vh.amount.setText(context.getString(R.string.amount_format, item.getAmount()));

        vh.date.setTypeface(Typeface.DEFAULT);
        vh.type.setTypeface(Typeface.DEFAULT);
        vh.amount.setTypeface(Typeface.DEFAULT);

        // The listener is read when the row is tapped; while it is null, taps do nothing.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onTransactionClickListener!=null){
                    onTransactionClickListener.onItemClick(vh,item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<TransactionHistoryRowView> list) {
        this.list = list;
    }

    public void setOnTransactionClickListener(OnTransactionClickListener onTransactionClickListener){
        this.onTransactionClickListener = onTransactionClickListener;
    }

    /**
     * The callback receives the tapped row's holder and its transaction.
     */
    public interface OnTransactionClickListener{
        void onItemClick(ViewHolder holder, TransactionHistoryRowView item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView type;
        TextView amount;
        ImageButton arrow;

        public ViewHolder(View v) {
            super(v);

            date = (TextView) v.findViewById(R.id.transaction_date_text);
            type = (TextView) v.findViewById(R.id.transaction_type_text);
            amount = (TextView) v.findViewById(R.id.transaction_amount_text);
            arrow = (ImageButton) v.findViewById(R.id.transaction_row_button);
        }
    }
}
