/*
 * Each frame, onDraw fits a square into the padded area and strokes one arc per item inside it,
 * each arc starting where the previous one ended. With animation on, every sweep is scaled by the
 * time elapsed since the items were last set, and the view keeps requesting frames until that
 * scale reaches 1.
 */
package com.obrevan.shiju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.obrevan.shiju.entity.MagnificentChartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票结果环形图: a ring cut into one arc per item, value / maxValue of the full turn each, clockwise from
 * the top, in the item's colour. With animation on, the arcs grow to their size when the items are set.
 */
public class MagnificentChart extends View {
    private static final long ANIMATION_DURATION = 800;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * The arcs are drawn in list order.
     */
    private List<MagnificentChartItem> mItems = new ArrayList<MagnificentChartItem>();
    /**
     * Divides every item value to give its share of the full circle.
     */
    private int mMaxValue = 1;
    private boolean mAnimated;
    private long mAnimationStart;

    public MagnificentChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setAnimationState(boolean animated) {
        mAnimated = animated;
    }

    public void setChartItemsList(List<MagnificentChartItem> items) {
        mItems = items;
        // The animation clock restarts each time items are set, so the animation timing depends on
        // when the list was set, not on when animation was turned on.
        mAnimationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float progress = 1;
        if (mAnimated) {
            // The fraction of the animation elapsed. For example, 400 ms after the items were set
            // it is 0.5, and every arc shows half its sweep.
            progress = Math.min(1f, (SystemClock.uptimeMillis() - mAnimationStart) / (float) ANIMATION_DURATION);
            if (progress < 1) {
                // Requests the next frame until the arcs reach full size.
                postInvalidateOnAnimation();
            }
        }
        // The side of the largest square that fits inside the padding.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The ring is one sixth of the square's side thick.
        float stroke = size / 6;
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        // The oval is inset by half the stroke on each side so the stroke's outer edge meets the
        // square. For example, a 120 px square gives a 20 px stroke and a 100 px oval.
        mBounds.set(left, top, left + size - stroke, top + size - stroke);
        // drawArc measures angles clockwise from three o'clock, so -90 starts at twelve o'clock.
        float start = -90;
        for (MagnificentChartItem item : mItems) {
            // For example, a value of 25 with maxValue 100 sweeps 90 degrees. Values that sum to
            // maxValue close the ring.
            float sweep = 360f * item.getValue() / mMaxValue * progress;
            mPaint.setColor(item.getColor());
            canvas.drawArc(mBounds, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
