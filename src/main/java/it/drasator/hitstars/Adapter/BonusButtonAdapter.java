package it.drasator.hitstars.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.drasator.hitstars.Object.BonusButton;

import java.util.List;

/**
 * Feeds a grid with BonusButton views. Each list element is itself the cell: getView returns it
 * directly and ignores convertView, so one BonusButton must not appear twice in the list.
 */
public class BonusButtonAdapter extends BaseAdapter {

    Context mContext;
    List<BonusButton> mBonusButtonList;

    public BonusButtonAdapter(Context context, List<BonusButton> bonusButtonList) {
        mContext = context;
        mBonusButtonList = bonusButtonList;
    }

    @Override
    public int getCount() {
        return mBonusButtonList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBonusButtonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mBonusButtonList.get(position);
    }
}
