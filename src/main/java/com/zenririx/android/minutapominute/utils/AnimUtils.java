package com.zenririx.android.minutapominute.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimUtils {

    /**
     * Blinks the red "live" dot for as long as it is shown.
     */
    public static void launchLiveDotAnimation(View dot) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.2f);
        animation.setDuration(800);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        dot.startAnimation(animation);
    }
}
