/*
 * Keeps one Matrix for the image and changes it in three ways. fitImage resets it to fit and
 * centre the image whenever the view size or drawable changes. A pinch posts a scale around the
 * fingers, clamped so the zoom stays within range. A one-finger move posts a translation. After
 * each pinch or drag, fixTranslation shifts the matrix back inside the limits before it is applied
 * with setImageMatrix.
 */
package com.dordazo.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view and lets the user zoom it with two fingers (1x to 4x)
 * and drag it while zoomed, without moving an edge of the image inside the view.
 */
public class TouchImageView extends ImageView {

    /**
     * Both limits are relative to the fitted size, not to the image's own pixels, since fitImage
     * resets scale to MIN_SCALE whatever fit factor it used.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Shared by fitImage, the scale listener and the drag code; each changes it in place and then
     * reapplies it.
     */
    private Matrix matrix = new Matrix();
    /**
     * Scratch array for Matrix.getValues, reused on every fixTranslation call.
     */
    private float[] values = new float[9];
    /**
     * Product of all pinch factors applied since the last fitImage; it is kept separately because
     * the matrix's own scale also contains the fit factor.
     */
    private float scale = MIN_SCALE;
    /**
     * Last position of the finger that drives dragging; each move translates by the difference
     * from it.
     */
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // ImageView applies an image matrix only with ScaleType.MATRIX, so without this the zoom
        // and pan would have no effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at scale 3.5 a gesture factor of 1.5 would give 5.25, which is clamped
                // to 4, so the factor actually applied becomes 4 / 3.5 ≈ 1.14.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus point keeps the spot between the fingers still on
                // screen.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view has no size before layout, so the fit is done again once it does.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call this before this class's field initializers run, which
        // is why fitImage also checks matrix for null.
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    /**
     * Scales the image to fit the view and centres it; the zoom goes back to 1x.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Without a drawable, a laid-out view or a known image size there is nothing to fit, and
        // the matrix is left unchanged.
        if (drawable == null || matrix == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, so the
        // image is drawn 1080x540 and moved down (1920 - 540) / 2 = 690.
        float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        // setScale replaces the whole matrix, which discards any earlier zoom and pan.
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - fit * drawable.getIntrinsicWidth()) / 2f,
                (getHeight() - fit * drawable.getIntrinsicHeight()) / 2f);
        scale = MIN_SCALE;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is given every event first so it can track all pointers; its isInProgress
        // state then blocks dragging during a pinch.
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(current.x - last.x, current.y - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                // last is updated even when no drag happens, so the first drag after a pinch
                // starts from where the finger is instead of jumping.
                last.set(current);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Dragging continues with a finger that stays down: index 1 if pointer 0 lifted,
                // otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Returning true keeps the move and pointer-up events of the gesture coming to this view.
        return true;
    }

    /**
     * An image smaller than the view on one axis stays centred on that axis; a larger one cannot
     * be dragged past its edges.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The matrix is only ever scaled and translated here, so MSCALE gives the displayed size
        // and MTRANS gives the image's top-left corner in the view.
        matrix.getValues(values);
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = fix(values[Matrix.MTRANS_X], getWidth(), imageWidth);
        float dy = fix(values[Matrix.MTRANS_Y], getHeight(), imageHeight);
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift for one axis. Example with a 1080 view: content 540 at 0 gets 270, which
     * centres it. Content 2160 at 100 gets -100, so its left edge is at 0. Content 2160 at -1200
     * gets 120, which puts it at -1080 so its right edge meets the view's edge.
     */
    private float fix(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }
}
