/*
 * The TiledView child draws the picture repeatedly across its width, and onMeasure asks for that
 * width to be the strip plus one picture. mScrollStep is posted again every FRAME_DELAY ms and
 * advances scrollX by a density-scaled step. It wraps back by one picture width in cycle mode or
 * stops there in once mode. startAutoScroll and reattachment restart the loop, and detaching
 * removes it.
 */
package com.obrevan.shiju.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A strip that shows a picture repeated side by side and scrolls it along by itself: round and round
 * for ShowWay.cycle, up to one picture's width and then still for ShowWay.once.
 */
public class AutoScrollHorizontalScrollView extends HorizontalScrollView {
    /**
     * Milliseconds between steps, about 33 steps a second.
     */
    private static final int FRAME_DELAY = 30;

    /**
     * Pixels moved each frame, at mdpi.
     */
    public enum Speed {
        slow(1), fast(3);

        final int step;

        Speed(int step) {
            this.step = step;
        }
    }

    public enum ShowWay {
        cycle, once
    }

    private final TiledView mContent;
    private Speed mSpeed = Speed.slow;
    private ShowWay mShowWay = ShowWay.cycle;
    private boolean mAutoScroll;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = mContent.bitmap;
            // No bitmap or no layout yet: keep polling rather than ending the loop.
            if (bitmap == null || getWidth() == 0) {
                postDelayed(this, FRAME_DELAY);
                return;
            }
            // Step in pixels, at least 1. Slow at density 0.75 gives (int) 0.75 = 0, which becomes
            // 1; fast at density 2 gives 6.
            int x = getScrollX() + Math.max(1, (int) (mSpeed.step * getResources().getDisplayMetrics().density));
            // Width 200, scrollX 199, step 3: x = 202 reaches the picture width.
            if (x >= bitmap.getWidth()) {
                if (mShowWay != ShowWay.cycle) {
                    // Once mode clamps to exactly one picture width and posts nothing more;
                    // clearing mAutoScroll keeps reattachment from restarting it.
                    scrollTo(bitmap.getWidth(), 0);
                    mAutoScroll = false;
                    return;
                }
                // In cycle mode 202 becomes 2, which shows the same image because the content
                // repeats.
                x -= bitmap.getWidth();
            }
            scrollTo(x, 0);
            postDelayed(this, FRAME_DELAY);
        }
    };

    public AutoScrollHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContent = new TiledView(context);
        addView(mContent);
    }

    public void setShowContent(Bitmap bitmap) {
        // requestLayout has the new size measured; invalidate redraws the tiles.
        mContent.bitmap = bitmap;
        requestLayout();
        mContent.invalidate();
    }

    public void setSpeed(Speed speed) {
        mSpeed = speed;
    }

    public void setShowWay(ShowWay showWay) {
        mShowWay = showWay;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first avoids a second posted chain, which would double the speed.
        removeCallbacks(mScrollStep);
        post(mScrollStep);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a loop that was started and has not reached its end in once mode.
        if (mAutoScroll) {
            removeCallbacks(mScrollStep);
            post(mScrollStep);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posted step so it does not keep running for a detached view.
        removeCallbacks(mScrollStep);
        super.onDetachedFromWindow();
    }

    /**
     * The picture fills the strip plus one picture's width more, so scrolling by that width shows the
     * same view again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = mContent.bitmap;
        if (bitmap != null) {
            // Gives the child an exact width of the strip plus one picture, and the strip's
            // height.
            mContent.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() + bitmap.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    private static class TiledView extends View {
        Bitmap bitmap;

        TiledView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reports the bitmap's own size, or 0 x 0 with no bitmap.
            if (bitmap == null) {
                setMeasuredDimension(0, 0);
            } else {
                setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            // Copies are drawn left to right until the view's width is covered; the last may be
            // cut off. Each copy is centred vertically.
            for (int x = 0; x < getWidth(); x += bitmap.getWidth()) {
                canvas.drawBitmap(bitmap, x, (getHeight() - bitmap.getHeight()) / 2f, null);
            }
        }
    }
}
