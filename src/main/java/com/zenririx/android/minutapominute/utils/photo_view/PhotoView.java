/*
 * Draws the image through a matrix combined from two parts: a base that fits the drawable,
 * centred, into the view, and a zoom matrix holding the user's gestures. Touches go to a
 * ScaleGestureDetector and, while no pinch is in progress, to a GestureDetector. Each gesture
 * handler changes the zoom matrix and calls applyMatrix, which combines both parts, pulls the
 * image back into place and sets the result. A new drawable or a new view size rebuilds the base
 * and drops the zoom.
 */
package com.zenririx.android.minutapominute.utils.photo_view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the whole image, centred, and lets the user zoom it by pinching or double tapping and
 * drag it while zoomed. A single tap is a click.
 */
public class PhotoView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * Fits the drawable into the view.
     */
    private Matrix mBaseMatrix;
    /**
     * The user's zoom and drag, in view coordinates, applied after mBaseMatrix.
     */
    private Matrix mZoomMatrix;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private boolean mZoomable = true;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set here and not as field initializers: the super constructor may already call
        // setImageDrawable, which checks for them.
        mBaseMatrix = new Matrix();
        mZoomMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // The step is clamped so the total zoom stays between 1 and MAX_ZOOM: at zoom 3 a
                // factor of 2 is cut to 4/3, and at zoom 1 any shrinking factor becomes 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                mZoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom above the fitted size resets to fitted, otherwise
                // the image zooms in around the tapped point.
                if (getZoom() > 1f) {
                    mZoomMatrix.reset();
                } else {
                    mZoomMatrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size a drag is left unhandled.
                if (getZoom() <= 1f) {
                    return false;
                }
                // The detector reports distance as the previous position minus the new one, hence
                // the negation that moves the image with the finger.
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Switching zoom off also zooms back out.
     */
    public void setZoomable(boolean zoomable) {
        mZoomable = zoomable;
        if (!zoomable) {
            mZoomMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom off or no drawable, the touch goes to ImageView's own handling.
        if (!mZoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void updateBaseMatrix() {
        if (mBaseMatrix == null) {
            return;
        }
        mBaseMatrix.reset();
        // The zoom is reset as well, because it was built on the old base.
        mZoomMatrix.reset();
        Drawable d = getDrawable();
        // Before layout the width is 0, so the base stays the identity; onSizeChanged rebuilds it
        // once the size is known.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Shows base and zoom together, first moving the image so that it covers the view where it is
     * larger than the view and stays centred where it is smaller.
     */
    private void applyMatrix() {
        Matrix matrix = new Matrix(mBaseMatrix);
        matrix.postConcat(mZoomMatrix);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = getCorrection(rect.left, rect.right, getWidth());
            float dy = getCorrection(rect.top, rect.bottom, getHeight());
            // The correction goes into the zoom matrix too, so the next gesture starts from the
            // corrected position.
            mZoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private static float getCorrection(float start, float end, int size) {
        // An image no larger than the view is centred: with size 1000 and edges at 100 and 700,
        // the shift is (1000 - 600) / 2 - 100 = 100, moving it to 200..800.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private float getZoom() {
        float[] values = new float[9];
        // The zoom matrix is only reset, scaled equally in x and y, or translated, so its x scale
        // is the zoom, with 1 meaning fitted.
        mZoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
