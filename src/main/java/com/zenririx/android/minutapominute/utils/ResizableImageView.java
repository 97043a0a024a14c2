/*
 * An ImageView that sizes itself from the screen rather than from the width it is offered. With a
 * drawable, onMeasure picks a width by orientation, derives the height from the drawable's aspect
 * ratio and caps it differently for colour placeholders, video thumbnails and other images. With
 * no drawable it measures as a plain ImageView.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zenririx.android.minutapominute.BaseActivity;
import com.zenririx.android.minutapominute.R;

public class ResizableImageView extends ImageView {

    Context context;
    private boolean mYoutube = false;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Read in onMeasure, so a change takes effect at the next measure pass.
     */
    public void setIsYoutubeVideo(boolean mYoutube) {
        this.mYoutube = mYoutube;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);

            int orientation = context.getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int widthOffset = context.getResources().getDimensionPixelSize(R.dimen.mpm_item_side_padding);
                DisplayMetrics dm = new DisplayMetrics();
                ((BaseActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The width from widthMeasureSpec is replaced here, so the parent's constraint has
                // no effect in either orientation. In portrait context must be a BaseActivity
                // because of the cast.
                width = dm.widthPixels;
            } else {
                width = context.getResources().getDimensionPixelSize(R.dimen.max_image_Width_landscape);
            }

            if (d instanceof ColorDrawable && !mYoutube) {
                // A ColorDrawable reports -1 for both intrinsic sizes, so the ratio is 1 and
                // height starts equal to width. The cap then applies: width 1080 gives 1080 / 4 *
                // 2 = 540, times 1.25 = 675.
                int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
                int maxHeight = width / 4 * 2; // max height will be 4:2
                maxHeight = (int) (maxHeight * 1.25);
                if (height > maxHeight) {
                    height = maxHeight;
                }
                setMeasuredDimension(width, height);
            } else {
                int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
                if (mYoutube) {
                    // Caps at 16:9 with integer division first: width 1080 gives 1080 / 16 = 67,
                    // times 9 = 603.
                    int maxHeight = width / 16 * 9;
                    if (height > maxHeight) {
                        height = maxHeight;
                    }
                    setMeasuredDimension(width, height);
                } else {
                    int maxHeight = width / 4 * 3; // max height will be 4:3
                    // With width 1080 the cap is 810 * 1.5 = 1215.
                    maxHeight = (int) (maxHeight * 1.5);
                    if (height > maxHeight) {
                        height = maxHeight;
                    }
                    // Width is recomputed from the capped height so the image keeps its aspect
                    // ratio. A 1000x2000 drawable at width 1080 wants height 2160, is capped to
                    // 1215, and gets width ceil(1215 / 2000 * 1000) = 608.
                    width = (int) Math.ceil((float) height / (float) d.getIntrinsicHeight() * d.getIntrinsicWidth());

                    setMeasuredDimension(width, height);
                }
            }

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
