/*
 * Watches the intercepted touch events and, once a gesture has moved more sideways than
 * vertically, stops intercepting it. The child then keeps getting the drag and the refresh does
 * not start. Every other event goes through SwipeRefreshLayout's own interception.
 */
package com.zenririx.android.minutapominute.utils.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh that leaves mostly horizontal drags to its child.
 */
public class HorizontalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    /**
     * Set once the current gesture has turned out horizontal, until the next one starts.
     */
    private boolean mHorizontalDrag;

    public HorizontalSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mStartY = event.getY();
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(event.getX() - mStartX);
                // Horizontal means the sideways distance from the down point is past the touch
                // slop and larger than the vertical distance. For example, with a slop of 8, a
                // move 20 to the side and 5 down counts. The flag keeps the gesture horizontal
                // even if it later turns vertical.
                if (mHorizontalDrag || (xDiff > mTouchSlop && xDiff > Math.abs(event.getY() - mStartY))) {
                    mHorizontalDrag = true;
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
