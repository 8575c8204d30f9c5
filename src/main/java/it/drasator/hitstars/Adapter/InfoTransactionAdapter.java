package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Each list element is an already built label/value row. getView returns it directly and ignores
 * convertView, so one row must not appear twice in the list.
 */
public class InfoTransactionAdapter extends BaseAdapter {

    Context mContext;
    List<LinearLayout> mList;

    public InfoTransactionAdapter(Context context, List<LinearLayout> list) {
        mContext = context;
        mList = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mList.get(position);
    }
}
