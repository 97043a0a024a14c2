/*
 * Shows, hides and watches the soft keyboard through InputMethodManager. Showing focuses the view
 * first and then asks for the keyboard implicitly. Hiding uses the focused view's window token.
 * Visibility is not asked of the input method: it is inferred on each global layout from how far
 * the visible window frame ends above the bottom of the root view.
 */
package com.zenririx.android.minutapominute.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChange(boolean keyboardVisible);
    }

    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view of the same window provides the token instead.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Calls the listener whenever the keyboard opens or closes. The keyboard counts as open while
     * it covers more than 15% of the root view's height.
     */
    public static void setKeyboardVisibilityListener(final View rootView, final KeyboardVisibilityListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last reported state, starting false, so the listener hears only changes and nothing
            // at all while the keyboard stays closed.
            private boolean mVisible;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int height = rootView.getRootView().getHeight();
                // For example, a root height of 2000 and a visible bottom of 1400 leave 600
                // covered, which is above 300, so the keyboard counts as visible.
                boolean visible = height - visibleFrame.bottom > height * 0.15;
                if (visible != mVisible) {
                    mVisible = visible;
                    listener.onKeyboardVisibilityChange(visible);
                }
            }
        });
    }
}
