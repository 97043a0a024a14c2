package com.zenririx.android.minutapominute.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Custom class for WebView container used in feature
 */
public class WebViewForFeature extends WebView {

    public WebViewForFeature(Context context) {
        super(context);
    }

    public WebViewForFeature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewForFeature(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewForFeature(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parent clears the disallow flag at the start of every gesture, so it is reasserted on
     * each touch event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keep parent views from intercepting touches on the web content
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only scrollY is checked. Horizontal overscroll does not change interception.
        if (scrollY == 0) {
            // At the top, let the parent intercept again (e.g. swipe to refresh)
            requestDisallowInterceptTouchEvent(false);
        } else {
            // Otherwise keep the touches in the web view
            requestDisallowInterceptTouchEvent(true);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
