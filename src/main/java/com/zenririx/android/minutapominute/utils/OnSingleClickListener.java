/*
 * Debounces clicks. The first click disables the listener and the view, runs onSingleClick, then
 * posts a delayed task on the view that re-enables both after the threshold (300 ms by default).
 * Clicks in that window are dropped. One instance shared by several views blocks all of them
 * together.
 */
package com.zenririx.android.minutapominute.utils;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long THRESHOLD = 300;

    private final long ignoreClicksThreshold;
    private boolean isEnabled;

    public OnSingleClickListener() {
        this(THRESHOLD);
    }

    public OnSingleClickListener(long ignoreClicksThreshold) {
        this.ignoreClicksThreshold = ignoreClicksThreshold;
        this.isEnabled = true;
    }

    @Override
    public final void onClick(final View v) {
        if (isEnabled) {
            isEnabled = false;
            // Making the view unclickable also stops the framework from delivering further clicks,
            // in addition to the isEnabled flag.
            v.setClickable(false);
            onSingleClick(v);
            v.postDelayed(() -> {
                isEnabled = true;
                v.setClickable(true);
            }, ignoreClicksThreshold);
        }
    }

    public abstract void onSingleClick(View v);
}
