package it.drasator.hitstars.Util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space pixels around each item of a RecyclerView: left, right and bottom of every item,
 * and on top of the items of the first row only, so two rows never get a double gap.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        int position = parent.getChildAdapterPosition(view);
        int firstRowCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            firstRowCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        outRect.top = (position != RecyclerView.NO_POSITION && position < firstRowCount) ? space : 0;
    }
}
