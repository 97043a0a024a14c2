/*
 * Forwards each horizontal scroll offset to an optional listener, and can switch an attached
 * SwipeRefreshLayout off for the length of a sideways drag. onTouchEvent turns the layout off on
 * the first move event and turns it back on at lift or cancel. Both hooks are set after
 * construction. While either is left null, that part does nothing and the view behaves as a plain
 * HorizontalScrollView.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Reports its horizontal scroll, and keeps a swipe refresh from taking over while the user drags
 * it sideways.
 */
public class HorizontalScrollViewWithListener extends HorizontalScrollView {

    private OnScrollListener mScrollListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while this view has switched the swipe refresh off, so only that is undone.
     */
    private boolean mSwipeRefreshDisabled;

    public HorizontalScrollViewWithListener(Context context) {
        super(context);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewWithListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setSwipeRefreshToDisableTouchWhenScrolling(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // Only the new left offset is passed on; the vertical offsets are not reported.
            mScrollListener.onXScroll(l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSwipeRefreshLayout != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // The isEnabled check leaves the flag false when the layout was already off,
                    // so the later up or cancel will not switch it on.
                    if (!mSwipeRefreshDisabled && mSwipeRefreshLayout.isEnabled()) {
                        mSwipeRefreshDisabled = true;
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mSwipeRefreshDisabled) {
                        mSwipeRefreshDisabled = false;
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                    break;
            }
        }
        // The event always goes on to the scroll view, so scrolling itself is unchanged and the
        // result is the super's.
        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onXScroll(int x);
    }
}
