/*
 * Wraps a URLSpan so that tapping link text sends the URL, together with the owning post, through
 * DennikArticleOpenner. Repeat taps within a second are ignored, and the caller can toggle a
 * highlight that changes the underline. Whatever code detects touches must call changeSpanBgColor
 * to highlight and onLongCLick to share, because the span never calls them itself.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.models.item.Post;
import com.zenririx.android.minutapominute.ui.ShareView;

public class MpmClicableSpan extends ClickableSpan {

    private final URLSpan span;
    private final Post item;
    private final Context context;
    /**
     * Debounce gate: it stays false from a handled click until CLICK_THRESHOLD milliseconds later.
     */
    private boolean clickEnabled;
    private static final long CLICK_THRESHOLD = 1000;
    /**
     * Read by updateDrawState. Set it through changeSpanBgColor so the view is redrawn.
     */
    public  boolean shouldHighlightWord = false;

    public MpmClicableSpan(URLSpan span, Post item, Context context) {
        this.span = span;
        this.item = item;
        this.context = context;
        this.clickEnabled = true;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        //link color; underline depends on highlight state and dark mode
        ds.setColor(ds.linkColor);
        // The underline is the XOR of highlight and dark mode: light mode underlines only while
        // highlighted, and dark mode only while not highlighted.
        if (shouldHighlightWord) {
            ds.setUnderlineText(!BaseApplication.getInstance().isDarkModeActive());
        } else {
            ds.setUnderlineText(BaseApplication.getInstance().isDarkModeActive());
        }
    }

    public void changeSpanBgColor(View v, boolean setHighlightColor) {
        this.shouldHighlightWord = setHighlightColor;
        // Invalidating makes the text view redraw, which calls updateDrawState with the new flag.
        v.invalidate();
    }

    @Override
    public void onClick(View widget) {
        // A second tap within 1000 ms of a handled one is dropped. The Handler is bound to the
        // looper of the thread running onClick.
        if (clickEnabled) {
            clickEnabled = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, CLICK_THRESHOLD);
            DennikArticleOpenner.openSupportedScreenOrWeb(context, span.getURL(), item);
        }
    }

    /**
     * Clears the highlight first, then shares the raw URL if the context can share, and always
     * gives haptic feedback.
     */
    public void onLongCLick(View v) {
        changeSpanBgColor(v, false);
        if (context instanceof ShareView.ShareHandler) {
            ((ShareView.ShareHandler) context).onShareClick(span.getURL());
        }
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
