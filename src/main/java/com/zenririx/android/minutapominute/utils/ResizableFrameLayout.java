/*
 * A FrameLayout whose size is set explicitly by setWidthHeight rather than by its content, at a
 * 16:9 box of a width chosen from the screen orientation.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.R;

public class ResizableFrameLayout extends FrameLayout {

    public ResizableFrameLayout(Context context) {
        super(context);
    }

    public ResizableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Portrait width is the display width minus the side padding on both edges; landscape width is
     * a fixed dimension. getLayoutParams must be non-null, so the view needs layout params first,
     * and in portrait context must be a BaseActivity because of the cast.
     */
    public void setWidthHeight(Context context, boolean fullRatioStyle) {

        int orientation = context.getResources().getConfiguration().orientation;

        int width;
        int height;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();


        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.mpm_item_side_padding) * 2;
            DisplayMetrics dm = new DisplayMetrics();
            ((BaseActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels - padding;
        } else {
            width = context.getResources().getDimensionPixelSize(R.dimen.max_image_Width_landscape);
        }

        // 16:9 aspect ratio
        height = (int) (width / 16.0 * 9.0);


        layoutParams.width = width;
        // WRAP_CONTENT lets the children decide the height; the computed 16:9 height is then left
        // unused.
        if (fullRatioStyle) {layoutParams.height = LayoutParams.WRAP_CONTENT;}
        else layoutParams.height = height;


        setLayoutParams(layoutParams);
    }


}
