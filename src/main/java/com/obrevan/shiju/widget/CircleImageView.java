/*
 * Clips the ImageView's own drawing to a circle inset by the ring width, then strokes the ring
 * over the band left outside that circle. The radius comes from the view's shorter side.
 */
package com.obrevan.shiju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: the image cropped to the largest circle that fits the view, with an optional ring round it.
 */
public class CircleImageView extends ImageView {
    private final Path mClip = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre-crop fills the whole view, so the circle has no empty edges.
        setScaleType(ScaleType.CENTER_CROP);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * @param width the ring's width in pixels; 0 draws none
     */
    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        // For example, in a 100 px view with a 4 px border, the image circle has radius 46.
        mClip.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
        // Saving and restoring the canvas limits the clip to the image, so the ring drawn
        // afterwards is not cut off.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            // The stroke is centred half a width inside the edge. With the same numbers it runs at
            // radius 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
