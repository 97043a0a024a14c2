/*
 * A LinearLayout that never enters the pressed state: setPressed is overridden to do nothing. That
 * skips View.setPressed, so neither this layout's pressed drawable state nor the dispatch of
 * pressed state to its children happens through this call, including on touch.
 */
package com.zenririx.android.minutapominute.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NoPressedStateLinearLayout extends LinearLayout {

    public NoPressedStateLinearLayout(Context context) {
        super(context);
    }

    public NoPressedStateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPressedStateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoPressedStateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setPressed(boolean pressed) {
        // pressed state is intentionally ignored
    }
}
