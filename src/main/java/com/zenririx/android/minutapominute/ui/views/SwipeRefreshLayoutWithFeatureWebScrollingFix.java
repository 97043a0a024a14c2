/*
 * A SwipeRefreshLayout that stops intercepting a move once it drifts horizontally more than the
 * touch slop from where the gesture began. This happens only when the on-screen flag is set and a
 * feature setting read from shared preferences is enabled, and it lets horizontal swipes reach the
 * child. In every other case it defers to the normal pull-to-refresh interception.
 */
package com.zenririx.android.minutapominute.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.minutapominute.BaseApplication;

public class SwipeRefreshLayoutWithFeatureWebScrollingFix extends SwipeRefreshLayout {

    private float mPrevX;
    /**
     * Device-scaled distance in pixels a touch may move before it counts as a drag.
     */
    private int mTouchSlop;
    private boolean mFeatureIsUsedOnScreen;

    public SwipeRefreshLayoutWithFeatureWebScrollingFix(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeRefreshLayoutWithFeatureWebScrollingFix(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mFeatureIsUsedOnScreen && BaseApplication.getInstance().getSharedPrefsData().getFeature().isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remember where the gesture started horizontally
                    MotionEvent eventCopy = MotionEvent.obtain(event);
                    mPrevX = eventCopy.getX();
                    eventCopy.recycle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float eventX = event.getX();
                    // For example, with a slop of 8 px, a down at x=100 and a move at x=110 give a
                    // difference of 10, so the event is not intercepted.
                    final float xDiff = Math.abs(eventX - mPrevX);
                    // Vertical movement is not measured here. Smaller horizontal drift falls
                    // through to the standard interception.
                    if (xDiff > mTouchSlop)
                        return false;     // Do not intercept event and let it go forward
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * The flag is false until set, which keeps the standard behaviour.
     */
    public void setFeatureIsUsedOnScreen(boolean featureIsUsedOnScreen) {
        mFeatureIsUsedOnScreen = featureIsUsedOnScreen;
    }
}
