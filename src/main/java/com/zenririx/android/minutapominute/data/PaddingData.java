/*
 * Supplies padding sizes in whole pixels read from dimension resources. The main and reduced
 * paddings switch to their landscape dimensions when the current configuration is landscape.
 * Orientation is checked on each call, so calls after a rotation return the new values.
 */
package com.zenririx.android.minutapominute.data;

import android.content.Context;
import android.content.res.Configuration;

import com.zenririx.android.minutapominute.R;

public class PaddingData {

    private Context context;

    public PaddingData(Context context) {
        this.context = context;
    }

    /**
     * Main / recycler view start end padding
     */
    public int getCommonPadding() {
        return context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
    }

    /**
     * Content holder start-end margin
     */
    public int getMainPadding() {

        int margin = context.getResources().getDimensionPixelSize(R.dimen.mpm_item_side_padding);

        // Any orientation other than landscape keeps the portrait dimension.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.mpm_item_side_padding_land);
        }

        return margin;
    }

    /**
     * Small paddings... for images
     */
    public int getReducesPadding() {

        int margin = context.getResources().getDimensionPixelSize(R.dimen.mpm_reduced_margin);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            margin = context.getResources().getDimensionPixelSize(R.dimen.mpm_reduced_margin_land);
        }

        return margin;
    }

}
