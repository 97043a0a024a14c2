/*
 * Handles touches on a TextView's text so that MpmClicableSpan spans get press highlighting, a
 * click on release and a long-press callback, while other touches fall through to the platform
 * Touch scrolling. onTouchEvent maps the touch point to a character offset. On down it highlights
 * the span, stores it in hoveredLink and schedules mLongPressed on handler. On release it either
 * clicks, or, once a long press has fired, only clears the highlight. The long-press path turns
 * text selection off and later back on, installing a fresh instance each time with its release
 * click suppressed.
 */
package com.zenririx.android.minutapominute.ui.mpm.utils;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class MpmTextMovementMethod extends LinkMovementMethod {

    /**
     * The span under the current press, or null. It is cleared on release, on cancel, and when the
     * touch moves off every span.
     */
    MpmClicableSpan hoveredLink = null;
    TextView widget;
    Spannable text;
    boolean isSelectable;
    /**
     * A Handler built with no looper binds to the looper of the thread that constructs it, so
     * instances must be created on a thread that has one.
     */
    final Handler handler = new Handler();
    /**
     * Runs once the long-press timeout passes without removeLongClickHandler. Selection is
     * switched off before the span's long click. enableOnUpClick is then cleared so the following
     * release does not also click.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if (hoveredLink != null) {
                removeTextSelectionOption();
                hoveredLink.onLongCLick(widget);
                enableOnUpClick = false;
                enableTextSelection();
            }

        }
    };
    /**
     * When false, the next ACTION_UP over a span only clears the highlight instead of clicking. It
     * is reset to true on each up and down over a span.
     */
    boolean enableOnUpClick = true;

    public MpmTextMovementMethod(boolean isSelectable){
        this.isSelectable = isSelectable;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        this.widget = widget;
        this.text = text;

        // Puts the caret at the end of the text as soon as the method is attached.
        Selection.setSelection(text, text.length());
    }

    @Override
    public void onTakeFocus(@NonNull TextView view, Spannable text, int dir) {
        // For forward or downward focus the selection is only moved when there is no layout yet.
        // Every other direction always moves the caret to the end.
        if ((dir & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
            if (view.getLayout() == null) {
                // This shouldn't be null, but do something sensible if it is.
                Selection.setSelection(text, text.length());
            }
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, @NonNull Spannable buffer,
                                @NonNull MotionEvent event) {
        this.widget = widget;
        int action = event.getAction();
        boolean isValidAction = (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        if (isValidAction) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates. For example, a touch at x=50 with
            // 16 px of total left padding and scrollX=0 gives layout x=34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();


            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Spans covering the touched offset. Only the first one is used.
            MpmClicableSpan[] link = buffer.getSpans(off, off, MpmClicableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (enableOnUpClick) {
                        link[0].changeSpanBgColor(widget, false);
                        link[0].onClick(widget);
                        removeLongClickHandler();
                        hoveredLink = null;
                    } else if (hoveredLink != null) {
                        hoveredLink.changeSpanBgColor(widget, false);
                        hoveredLink = null;
                    }
                    enableOnUpClick = true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    enableOnUpClick = true;
                    link[0].changeSpanBgColor(widget, true);
                    hoveredLink = link[0];
                    handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
                }
                // Touches on a span are consumed here, so Touch scrolling never sees them.
                return true;
            } else {
                // Moving off a span drops its highlight and cancels any pending long press.
                if (hoveredLink != null) {
                    hoveredLink.changeSpanBgColor(widget, false);
                    hoveredLink = null;
                    removeLongClickHandler();
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (hoveredLink != null) {
                hoveredLink.changeSpanBgColor(widget, false);
                hoveredLink = null;
                removeLongClickHandler();
            }
        }

        // Touches outside spans, and moves or cancels, reach the standard scroll handling.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    public void removeLongClickHandler() {
        handler.removeCallbacks(mLongPressed);
    }

    public void removeTextSelectionOption() {
        if (widget.isTextSelectable()) {
            widget.setTextIsSelectable(false);
            // setTextIsSelectable swaps out the movement method, so a new instance is installed to
            // keep link handling. It skips the click on the release that ends this long press.
            MpmTextMovementMethod method = new MpmTextMovementMethod(isSelectable);
            method.enableOnUpClick = false;
            widget.setMovementMethod(method);
        }
    }

    public void enableTextSelection() {
        if (isSelectable) {
            // Selection is restored on the widget's own queue 200 ms later, with another fresh
            // instance whose release click is suppressed.
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    widget.setTextIsSelectable(true);
                    MpmTextMovementMethod method = new MpmTextMovementMethod(isSelectable);
                    method.enableOnUpClick = false;
                    widget.setMovementMethod(method);
                }
            }, 200);
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }
}
