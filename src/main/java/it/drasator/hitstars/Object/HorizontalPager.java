package it.drasator.hitstars.Object;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup that shows its children as pages side by side, one page (the pager's own width)
 * at a time, and scrolls horizontally between them.
 *
 * Pages change through scrollLeft() / scrollRight() and, when setCasinoPager(true), also by a
 * finger swipe. A programmatic change sets the current page and tells the listeners
 * (onViewScrollFinished) at once; the slide that follows is only visual. A swipe reports each
 * scroll offset (onScroll) while the finger moves and the page settles, then onViewScrollFinished
 * when it has settled. Slides run on animation frames (at most 600 ms), not on drawing.
 */
public class HorizontalPager extends ViewGroup {

    public interface OnScrollListener {
        /** The pager's horizontal scroll offset changed during a swipe, in pixels. */
        void onScroll(int scrollX);

        /** The pager came to rest on currentPage (0-based). */
        void onViewScrollFinished(int currentPage);
    }

    private static final int SNAP_VELOCITY_DIP = 500;
    private static final int MAX_SETTLE_DURATION = 600;

    private final List<OnScrollListener> listeners = new ArrayList<>();

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int snapVelocity;
    private int maximumVelocity;

    private int currentPage = 0;
    // true: a finger swipe changes the page; false: only scrollLeft() / scrollRight() do.
    private boolean casinoPager = true;

    private boolean dragging = false;
    private float lastMotionX;
    private float lastMotionY;
    // true while a swipe or the settle after it moves the pages: only then is onScroll reported.
    private boolean touchScroll = false;
    // true while the settle after a swipe runs; its end reports onViewScrollFinished.
    private boolean settling = false;

    public HorizontalPager(Context context) {
        super(context);
        init();
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        snapVelocity = (int) (SNAP_VELOCITY_DIP * getResources().getDisplayMetrics().density);
    }

    public void setCasinoPager(boolean casinoPager) {
        this.casinoPager = casinoPager;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Width of one page in pixels: the pager's own width. */
    public int getPageWidth() {
        return getWidth() > 0 ? getWidth() : getMeasuredWidth();
    }

    /** Moves to the previous page, if there is one. */
    public void scrollLeft() {
        scrollToPage(currentPage - 1);
    }

    /** Moves to the next page, if there is one. */
    public void scrollRight() {
        scrollToPage(currentPage + 1);
    }

    private void scrollToPage(int page) {
        page = clampPage(page);
        if (page == currentPage) {
            return;
        }

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        settling = false;
        touchScroll = false;
        currentPage = page;

        int target = page * getPageWidth();
        int dx = target - getScrollX();
        if (getPageWidth() > 0 && isShown() && dx != 0) {
            startSlide(dx);
        } else {
            scrollTo(target, 0);
        }

        notifyScrollFinished();
    }

    private int clampPage(int page) {
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    private int maxScrollX() {
        return Math.max(0, (getChildCount() - 1) * getPageWidth());
    }

    private int settleDuration(int dx) {
        int width = Math.max(1, getPageWidth());
        return Math.min(MAX_SETTLE_DURATION, 200 + Math.abs(dx) * 300 / width);
    }

    private void notifyScroll(int scrollX) {
        for (OnScrollListener listener : new ArrayList<>(listeners)) {
            listener.onScroll(scrollX);
        }
    }

    private void notifyScrollFinished() {
        for (OnScrollListener listener : new ArrayList<>(listeners)) {
            listener.onViewScrollFinished(currentPage);
        }
    }

    // ---- Measure and layout: every child is one page as wide as the pager ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }

        int height = resolveSize(Math.max(maxChildHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i * pageWidth;
            child.layout(left, 0, left + pageWidth, child.getMeasuredHeight());
        }

        if (scroller.isFinished() && !dragging) {
            int target = clampPage(currentPage) * pageWidth;
            if (getScrollX() != target) {
                scrollTo(target, 0);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // ---- Scrolling ----

    // Moves the pages one animation frame along the running slide; at its end, a slide that
    // followed a swipe reports onViewScrollFinished.
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean moved = scroller.computeScrollOffset();
            if (moved) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            if (moved && !scroller.isFinished()) {
                ViewCompat.postOnAnimation(HorizontalPager.this, this);
            } else if (settling && !dragging) {
                settling = false;
                touchScroll = false;
                notifyScrollFinished();
            }
        }
    };

    private void startSlide(int dx) {
        scroller.startScroll(getScrollX(), 0, dx, 0, settleDuration(dx));
        removeCallbacks(animationStep);
        ViewCompat.postOnAnimation(this, animationStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A slide still running ends on its page at once.
        removeCallbacks(animationStep);
        boolean wasSettling = settling;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(clampPage(currentPage) * getPageWidth(), 0);
        }
        settling = false;
        touchScroll = false;
        dragging = false;
        if (wasSettling) {
            notifyScrollFinished();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touchScroll) {
            notifyScroll(l);
        }
    }

    // ---- Swipe (only when casinoPager) ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!casinoPager) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                // A touch on a page still settling catches it.
                dragging = settling && !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - lastMotionX);
        float dy = Math.abs(ev.getY() - lastMotionY);
        if (dx > touchSlop && dx > dy) {
            dragging = true;
            lastMotionX = ev.getX();
            lastMotionY = ev.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!casinoPager || getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    settling = false;
                    dragging = true;
                }
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                if (dragging) {
                    int deltaX = (int) (lastMotionX - ev.getX());
                    lastMotionX = ev.getX();
                    int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX()));
                    touchScroll = true;
                    scrollTo(newX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    int width = Math.max(1, getPageWidth());
                    int page;
                    if (velocityX > snapVelocity) {
                        page = getScrollX() / width;
                    } else if (velocityX < -snapVelocity) {
                        page = getScrollX() / width + 1;
                    } else {
                        page = (getScrollX() + width / 2) / width;
                    }
                    settleToPage(page);
                } else {
                    performClick();
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int width = Math.max(1, getPageWidth());
                    settleToPage((getScrollX() + width / 2) / width);
                }
                endTouch();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void settleToPage(int page) {
        currentPage = clampPage(page);
        int dx = currentPage * getPageWidth() - getScrollX();
        if (dx == 0) {
            settling = false;
            touchScroll = false;
            notifyScrollFinished();
            return;
        }
        settling = true;
        touchScroll = true;
        startSlide(dx);
    }
}
