/*
 * A touch goes through the GestureDetector: a drag moves the items directly through doScroll, and
 * a fling hands them to the Scroller. mAnimationStep then feeds the Scroller's motion back into
 * doScroll every frame. When a drag is released or a fling ends, settle() rolls the wheel onto a
 * whole item with a second Scroller run, and finishScrolling() ends the session. Together,
 * mCurrentItem and mScrollingOffset give the wheel's position. Listeners hear onScrollingStarted
 * once and onScrollingFinished once for each scrolling session.
 */
package com.obrevan.shiju.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a vertical picker of the adapter's items, the chosen one in the middle. It is dragged and
 * flung by touch, settles on the nearest item, and wraps round its ends when cyclic.
 */
public class WheelView extends View {
    /**
     * Length of the settle roll in milliseconds.
     */
    private static final int SETTLE_DURATION = 300;
    /**
     * Delay between animation steps, about sixty frames a second.
     */
    private static final int FRAME_DELAY = 16;
    private static final int CURRENT_COLOR = 0xFF222222;
    private static final int OTHER_COLOR = 0xFF999999;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelAdapter mAdapter;
    /**
     * Index of the item drawn in the middle row; setAdapter and setCurrentItem keep it within
     * 0..count-1.
     */
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    /**
     * How far the items are drawn from their rest place, in pixels; positive moves them down, bringing
     * the items before the current one into view. Always less than one item height.
     */
    private int mScrollingOffset;
    /**
     * True from the first drag or fling until finishScrolling, so the listeners hear each start
     * and each finish only once.
     */
    private boolean mScrolling;
    /**
     * True while the Scroller runs the settle roll rather than a fling, so the end of the
     * animation finishes the scroll instead of settling again.
     */
    private boolean mSettling;
    /**
     * The Scroller's Y at the previous step; each step hands doScroll only the difference. It is
     * reset to 0 before each Scroller start because both fling and startScroll begin at 0.
     */
    private int mLastScrollY;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /**
     * Row height: one and a half times the text's line height.
     */
    private final int mItemHeight;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * One animation frame. If a wheel that isn't cyclic hits its first or last item, doScroll
     * returns false and the Scroller is forced to finish. A fling that ends then leads into
     * settle(), and a settle roll that ends leads into finishScrolling().
     */
    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            boolean running = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0 && !doScroll(delta)) {
                mScroller.forceFinished(true);
            }
            if (running && !mScroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (mSettling) {
                finishScrolling();
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(LINE_COLOR);
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        // For example, a 30 px line height gives 45 px rows.
        mItemHeight = (fm.bottom - fm.top) * 3 / 2;
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Catches a running fling or settle under the finger. mScrolling stays set, so a
                // drag that follows continues the same session without a new onScrollingStarted.
                stopAnimation();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one, so negating it gives a positive
                // delta when the finger moves down, the direction in which mScrollingOffset grows.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollY = 0;
                // The fling limits are effectively unbounded; doScroll enforces the wheel's ends
                // instead.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                post(mAnimationStep);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamps the current item into the new adapter's range. With no items, count - 1 is -1,
        // and the max brings the index back to 0.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
        mScrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Shows the item at once. An index outside the items wraps round on a cyclic wheel and is ignored on
     * any other.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // For example, with 12 items, -1 wraps to (-1 % 12 + 12) % 12 = 11 and 13 wraps to 1.
            index = (index % count + count) % count;
        }
        mCurrentItem = index;
        mScrollingOffset = 0;
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * Moves the items by delta pixels, passing on to the items before or after the current one as
     * whole item heights go by.
     *
     * @return false when a wheel that isn't cyclic stopped at its first or last item
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        boolean moved = true;
        mScrollingOffset += delta;
        // Counts the whole item heights in the offset, truncated toward zero. For example, with 45
        // px rows an offset of 100 gives passed 2: the current item moves back two and 10 px of
        // offset remain.
        int passed = mScrollingOffset / mItemHeight;
        int position = mCurrentItem - passed;
        if (mCyclic) {
            // A cyclic wheel wraps the position round its ends and keeps only the remainder of the
            // offset.
            position = (position % count + count) % count;
            mScrollingOffset -= passed * mItemHeight;
        } else if (position <= 0 && (position < 0 || mScrollingOffset > 0)) {
            position = 0;
            mScrollingOffset = 0;
            moved = false;
        } else if (position >= count - 1 && (position > count - 1 || mScrollingOffset < 0)) {
            position = count - 1;
            mScrollingOffset = 0;
            moved = false;
        } else {
            mScrollingOffset -= passed * mItemHeight;
        }
        mCurrentItem = position;
        invalidate();
        return moved;
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Rolls the wheel the rest of the way to the nearest whole item.
     */
    private void settle() {
        // By default the roll goes back to the rest place; more than half an item rolls on to the
        // neighbour. For example, with 45 px rows an offset of 30 exceeds 22, so delta is 15;
        // doScroll turns the resulting offset of 45 into one passed item and offset 0.
        int delta = -mScrollingOffset;
        if (mScrollingOffset > mItemHeight / 2) {
            delta = mItemHeight - mScrollingOffset;
        } else if (mScrollingOffset < -mItemHeight / 2) {
            delta = -mItemHeight - mScrollingOffset;
        }
        // The wheel already rests on an item, so no animation is needed.
        if (delta == 0) {
            finishScrolling();
            return;
        }
        mSettling = true;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
        post(mAnimationStep);
    }

    private void finishScrolling() {
        mSettling = false;
        // The offset is cleared even if the animation stopped short of it, leaving the wheel
        // exactly on mCurrentItem.
        mScrollingOffset = 0;
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Removing the posted step and stopping the Scroller together ensure that no further frame
     * moves the wheel.
     */
    private void stopAnimation() {
        removeCallbacks(mAnimationStep);
        mScroller.forceFinished(true);
        mSettling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        // For a release, the detector returns true when onFling handled it, because the simple
        // listener's onSingleTapUp returns false. A drag released without a fling therefore
        // settles here, while a fling settles when its animation ends.
        boolean flung = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (!flung && mScrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending animation step so it doesn't keep running for a view that is off the
        // window.
        stopAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = mAdapter == null ? -1 : mAdapter.getMaximumLength();
        // The width allows the maximum item length in widths of "0". When no length is known, it
        // falls back to twice the item height.
        int textWidth = length > 0 ? (int) Math.ceil(mTextPaint.measureText("0") * length) : mItemHeight * 2;
        // One item height is added as side margin.
        int width = textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
        // The height is exactly mVisibleItems rows.
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        // These two lines bound the middle row, where the chosen item rests.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // This shift puts the middle of the text's ascent and descent on y, centring each item on
        // its row.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // One extra row is drawn beyond the visible ones on each side, so items sliding in during
        // a scroll appear. For example, 5 visible rows give i from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * mItemHeight + mScrollingOffset;
            // The dark colour goes to whichever row lies within half an item of the centre, so it
            // passes to the next item midway through a drag.
            boolean current = Math.abs(y - centerY) < mItemHeight / 2f;
            mTextPaint.setColor(current ? CURRENT_COLOR : OTHER_COLOR);
            canvas.drawText(text, centerX, y + baselineShift, mTextPaint);
        }
    }
}
