package it.drasator.hitstars.Object;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import it.drasator.hitstars.R;

/**
 * Page indicator for a HorizontalPager: a thin track across the whole width with a gold segment,
 * one page wide (width / number of pages), that marks the current page. setPosition moves the
 * segment to any x (to follow a swipe); setCurrentPage puts it on that page's slot.
 */
public class PagerControl extends View {

    private static final int DEFAULT_HEIGHT_DIP = 4;

    private int numPages = 0;
    private int currentPage = 0;
    private int position = 0;
    // true: the segment sits on currentPage's slot; false: at position, from setPosition.
    private boolean followPage = true;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerControl(Context context) {
        super(context);
        init();
    }

    public PagerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        trackPaint.setColor(0x4DFFFFFF);
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), R.color.GoldColor));
    }

    public int getNumPages() {
        return numPages;
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        followPage = true;
        invalidate();
    }

    /** Puts the left edge of the indicator segment at x pixels. */
    public void setPosition(int position) {
        this.position = position;
        followPage = false;
        invalidate();
    }

    private float segmentWidth() {
        return numPages > 0 ? (float) getWidth() / numPages : getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wantedHeight = (int) (DEFAULT_HEIGHT_DIP * getResources().getDisplayMetrics().density);
        int height = resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numPages <= 1) {
            return;
        }
        float height = getHeight();
        canvas.drawRect(0, 0, getWidth(), height, trackPaint);

        float segment = segmentWidth();
        float left = followPage ? currentPage * segment : position;
        left = Math.max(0, Math.min(left, getWidth() - segment));
        canvas.drawRect(left, 0, left + segment, height, indicatorPaint);
    }
}
