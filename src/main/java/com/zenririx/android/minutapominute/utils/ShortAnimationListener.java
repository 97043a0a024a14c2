/*
 * An AnimationListener with empty callbacks, so subclasses override only start or end.
 * onAnimationRepeat is final, so repeats are always ignored.
 */
package com.zenririx.android.minutapominute.utils;

import android.view.animation.Animation;

@SuppressWarnings("all")
public class ShortAnimationListener implements Animation.AnimationListener {


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
