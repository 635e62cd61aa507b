/*
 * Draws a row of rings, sized from the screen density, and a filled dot whose position follows the
 * pager's scroll. setViewPager makes this view the pager's page listener, so onPageScrolled and
 * onPageSelected update mCurrentPage and mPageOffset and then invalidate. onDraw places the dot
 * (mCurrentPage + mPageOffset) ring steps from the first ring. The ring count is read from the
 * pager's adapter on each measure and draw, so notifyDataSetChanged only has to ask for a new
 * layout and redraw. setCurrentItem calls straight into the bound pager, so a pager must be bound
 * before it is used.
 */
package com.obrevan.shiju.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One ring per page of the bound ViewPager, with a filled dot that slides along with the pages. It takes
 * the pager's page events and passes each one on to the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private static final int RING_COLOR = 0xFFCCCCCC;
    private static final int FILL_COLOR = 0xFFFFFFFF;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring radius in pixels. The spacing between rings (three radii), the stroke width and the
     * measured size are all derived from it.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp: at a density of 2.0 this is 8 px, so the ring stroke set below is 8 / 3 px.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRadius / 3);
        mRingPaint.setColor(RING_COLOR);
        mFillPaint.setColor(FILL_COLOR);
    }

    @Override
    public <T extends ViewPager> void setViewPager(T view) {
        // Binding the same pager again returns early, so the stored page and offset are not reset.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the old pager so that its page events no longer reach this view.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        // Starts at the pager's current page with no partial scroll. Layout is requested because
        // the ring count, and with it the width, may differ.
        mCurrentPage = view.getCurrentItem();
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public <T extends ViewPager> void setViewPager(T viewPager, int initialPosition) {
        setViewPager(viewPager);
        // Binds first, because setCurrentItem needs the bound pager.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Set right away so the dot moves without waiting for the pager's scroll callbacks.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge and positionOffset is the fraction moved toward
        // the next page. For example, 2 and 0.5 put the dot halfway between rings 2 and 3.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll the offset already drives the dot, so a selection only moves the dot
        // when the pager is at rest.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getCount() {
        // No pager or no adapter counts as zero pages, and onDraw then draws nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for r * (4 * count - 1) plus padding. For example, 3 pages at r = 8 px ask for 88
        // px. onDraw centres the rings in whatever width is actually granted.
        int width = (int) (mRadius * (4 * getCount() - 1)) + getPaddingLeft() + getPaddingRight();
        // One diameter plus the ring stroke, plus one pixel for the truncating int cast. At r = 8,
        // 16 + 2.67 truncates to 18, and the result is 19.
        int height = (int) (mRadius * 2 + mRingPaint.getStrokeWidth()) + 1 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = mRadius * 3;
        // Centre of the first ring, chosen so the row of centres sits mid-width. With width 88,
        // count 3 and step 24, x = (88 - 48) / 2 = 20.
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, mRadius, mRingPaint);
        }
        // Drawn after the rings so it lies on top of them. A fractional page puts it between two
        // ring centres.
        canvas.drawCircle(x + (mCurrentPage + mPageOffset) * step, y, mRadius, mFillPaint);
    }
}
