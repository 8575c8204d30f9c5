/*
 * Feeds an AdapterView with prebuilt DinamicView objects, which are themselves views, and tries to
 * keep keyboard focus on the row the user picked. getView returns the list element itself rather
 * than inflating or reusing convertView. It also attaches a focus listener to that element, and
 * every row's listener shares lastFocussedPosition and handler.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.drasator.hitstars.Object.DinamicView;

import java.util.List;

public class PageRegistrationAdapter extends BaseAdapter {

    Context mContext;


    List<DinamicView> mList;

    /**
     * A value of -1 means no row is recorded as focused; otherwise it holds the position of the
     * row that last gained focus.
     */
    private int lastFocussedPosition = -1;
    /**
     * The Handler is bound to the looper of the constructing thread, so the adapter must be built
     * on a thread that has one, normally the UI thread.
     */
    private Handler handler = new Handler();

    public PageRegistrationAdapter(Context context, List<DinamicView> mList) {
        this.mContext = context;
        this.mList = mList;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The view's own id serves as the item id.
        return mList.get(position).getId();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        mList.get(position).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // After 200 ms, focus is requested again only for the recorded row. For
                    // example, row 2 gains focus with nothing recorded, so 2 is stored and
                    // refocused; if row 5 then gains focus while 2 is still stored, nothing is
                    // requested for 5.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lastFocussedPosition == -1) {
                                lastFocussedPosition = position;
                                mList.get(position).requestFocus();
                            } else if (lastFocussedPosition == position) {
                                mList.get(position).requestFocus();
                            }
                        }
                    }, 200);
                } else {
                    lastFocussedPosition = -1;
                }
            }
        });

        return mList.get(position);

    }


}
