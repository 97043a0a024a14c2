package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenririx.android.minutapominute.BaseApplication;

/**
 * The "sign in with Google" button, in the app's colours. Its label comes from the layout.
 */
public class MyGoogleSignInButton extends TextView {

    public MyGoogleSignInButton(Context context) {
        super(context);
    }

    public MyGoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGoogleSignInButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows the light or dark mode.
     */
    public void updateColors() {
        BaseApplication.getInstance().getColoringUtils().tintBlackText(this);
        BaseApplication.getInstance().getColoringUtils().ripple(this);
    }
}
