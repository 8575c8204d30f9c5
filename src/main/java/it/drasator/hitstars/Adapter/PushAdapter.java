/*
 * Lists push notifications in a RecyclerView with title and content, and reports taps on each
 * row's close button to an optional OnRemoveClickListener. The adapter never removes anything
 * itself. The listener gets the holder and the PushView, and the caller must change the list and
 * notify the adapter. setList only swaps the backing reference.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drasator.hitstars.Object.PushView;
import it.drasator.hitstars.R;

import java.util.List;

public class PushAdapter extends RecyclerView.Adapter {

    private List<PushView> list;
    private OnRemoveClickListener onRemoveClickListener;
    private Context context;

    public PushAdapter(Context context, List<PushView> list) {
        this.context = context;
        this.list = list;
        onRemoveClickListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.push_view_layout, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder vh = (ViewHolder)holder;
        final PushView item = list.get(position);
        vh.title.setText(item.getTitle());
        vh.content.setText(item.getContent());

        // Only the close button is clickable, not the whole row; the listener is looked up at
        // click time and nothing happens while it is null.
        vh.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onRemoveClickListener!=null){
                    onRemoveClickListener.onClick(vh, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<PushView> list) {
        this.list = list;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener onRemoveClickListener){
        this.onRemoveClickListener = onRemoveClickListener;
    }

    public interface OnRemoveClickListener{
        /**
         * pushView is the item bound to the holder whose close button was pressed.
         */
        void onClick(ViewHolder holder, PushView pushView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView content;
        ImageButton closeButton;

        public ViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.push_title);
            content = (TextView) v.findViewById(R.id.push_content);
            closeButton = (ImageButton) v.findViewById(R.id.remove_push_button);

        }
    }
}
