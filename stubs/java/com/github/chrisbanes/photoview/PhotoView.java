/*
 * A stand-in for the PhotoView library's view, which no registry here serves. An ImageView that
 * shows the whole photo centred in the view and turns it by a given angle (setRotationTo), fitting
 * the turned photo inside the view.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No pinch zoom or drag here, unlike the library's PhotoView.
 */
public class PhotoView extends ImageView {

    private float rotationDegrees = 0;
    private Matrix photoMatrix;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        photoMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        updatePhotoMatrix();
    }

    /**
     * Turns the photo to the given angle in degrees (not added to the current one).
     */
    public void setRotationTo(float degrees) {
        rotationDegrees = degrees % 360;
        updatePhotoMatrix();
    }

    /**
     * Any other type is ignored here; the library's PhotoView applies it.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The photo is always placed through the matrix.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updatePhotoMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePhotoMatrix();
    }

    /**
     * Centre the photo, turn it, and scale it so the turned photo fits the view.
     */
    private void updatePhotoMatrix() {
        // setImageDrawable runs from the ImageView constructor, before the matrix exists.
        if (photoMatrix == null) return;
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) return;
        int photoWidth = drawable.getIntrinsicWidth();
        int photoHeight = drawable.getIntrinsicHeight();
        if (photoWidth <= 0 || photoHeight <= 0) return;

        photoMatrix.reset();
        photoMatrix.postTranslate(-photoWidth / 2f, -photoHeight / 2f);
        photoMatrix.postRotate(rotationDegrees);
        RectF turned = new RectF(0, 0, photoWidth, photoHeight);
        photoMatrix.mapRect(turned);
        float scale = Math.min(viewWidth / turned.width(), viewHeight / turned.height());
        photoMatrix.postScale(scale, scale);
        photoMatrix.postTranslate(getPaddingLeft() + viewWidth / 2f, getPaddingTop() + viewHeight / 2f);
        setImageMatrix(photoMatrix);
    }
}
