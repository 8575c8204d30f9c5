/*
 * Backs a BaseAdapter list with AccordionView entries that are themselves views. getView returns
 * the entry at the position as its row, ignoring convertView and parent, getItem returns that same
 * object, and getItemId returns 0 for every position.
 */
package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.drasator.hitstars.Object.AccordionView;

import java.util.List;

public class AccordionViewAdapter extends BaseAdapter {

    Context mContext;
    List<AccordionView> mAccordionList;

    public AccordionViewAdapter(Context context, List<AccordionView> accordionList) {
        mContext = context;
        mAccordionList = accordionList;
    }

    @Override
    public int getCount() {
        return mAccordionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccordionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mAccordionList.get(position);
    }
}
