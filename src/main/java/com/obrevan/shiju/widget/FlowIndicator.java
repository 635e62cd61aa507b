/*
 * The dots have a radius of 3 dp and their centres are spaced four radii apart, leaving a gap of
 * one diameter between dots. The row is centred in the view. setCount remeasures the view because
 * the width depends on the count, while setSelection only redraws.
 */
package com.obrevan.shiju.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the banner, one per page, the current page's dot in white.
 */
public class FlowIndicator extends View {
    private static final int DOT_COLOR = 0x80FFFFFF;
    private static final int CURRENT_COLOR = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mCount;
    private int mSelection;

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 3 dp into pixels.
        mRadius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        mSelection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // n dots of diameter 2r plus n - 1 gaps of 2r make r(4n - 2). For example, 3 dots with r =
        // 6 give 60 px.
        int width = (int) (mRadius * (4 * mCount - 2)) + getPaddingLeft() + getPaddingRight();
        // The extra pixel covers the fraction that the int cast drops.
        int height = (int) (mRadius * 2) + 1 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = mRadius * 4;
        // Places the first dot's centre so that the row is centred. For example, a 100 px width
        // with step 24 and 3 dots gives centres at 26, 50 and 74.
        float x = (getWidth() - step * (mCount - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // A selection outside 0..count-1 lights no dot.
            mPaint.setColor(i == mSelection ? CURRENT_COLOR : DOT_COLOR);
            canvas.drawCircle(x + i * step, y, mRadius, mPaint);
        }
    }
}
