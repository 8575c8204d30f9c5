/*
 * Shows ArrowRowView entries as rows with an optional icon, a title and an optional subtitle. A
 * tap on a row passes that row's Fragment to the OnRowClickListener, if one is set. The listener
 * field is read when the tap happens, so a listener set after the rows are bound still receives
 * taps.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.drasator.hitstars.Object.ArrowRowView;
import it.drasator.hitstars.R;

import java.util.List;

public class ArrowRowViewAdapter extends RecyclerView.Adapter {

    public interface OnRowClickListener {
        void onClick(Fragment fragment);
    }

    private Context context;
    private List<ArrowRowView> list;
    private OnRowClickListener onRowClickListener;

    public ArrowRowViewAdapter(Context context, List<ArrowRowView> list) {
        this.context = context;
        this.list = list;
        // With no listener, taps on rows are ignored.
        this.onRowClickListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArrowRowViewAdapter.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.arrow_row_view_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ArrowRowViewAdapter.ViewHolder vh = (ArrowRowViewAdapter.ViewHolder) holder;
        final ArrowRowView item = list.get(position);

        vh.setIsRecyclable(false);
        // A missing drawable leaves the icon view as it was inflated; only a present one is set
        // and made visible.
        if (item.getDrawable() != null) {
            vh.icon.setImageDrawable(item.getDrawable());
            vh.icon.setVisibility(View.VISIBLE);
        }

        vh.title.setText(item.getText());
        // The title is bold exactly when the row has no drawable.
        vh.title.setTypeface(item.getDrawable() == null ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // A null subtext leaves the subtitle untouched, while an empty one hides it with GONE, so
        // it takes no space.
        if (item.getSubtext() != null) {
            vh.subtitle.setText(item.getSubtext());
            vh.subtitle.setTypeface(Typeface.DEFAULT);
            vh.subtitle.setVisibility(item.getSubtext().isEmpty() ? View.GONE : View.VISIBLE);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRowClickListener != null) {
                    onRowClickListener.onClick(item.getFragment());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnRowClickListener(OnRowClickListener onRowClickListener) {
        this.onRowClickListener = onRowClickListener;
    }

    /**
     * Finds the title, subtitle and icon views once from the inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        ImageView icon;

        public ViewHolder(@NonNull View v) {
            super(v);
            title = v.findViewById(R.id.row_text);
            subtitle = v.findViewById(R.id.row_subtext);
            icon = v.findViewById(R.id.arrow_view_image);
        }
    }
}
