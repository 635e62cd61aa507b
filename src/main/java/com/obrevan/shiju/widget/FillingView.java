/*
 * Draws a yellow image that fills the view from the bottom up and then empties again. It does this
 * by clipping the drawable to a band whose edge follows clip. fill() animates clip from the height
 * to 0 with isAnim set. When clip hits 0 it calls close(), which animates clip back up with
 * isClose set. onDraw reads the flags and clip on each invalidate. The listener hears onOpen as
 * the fill starts and onClose as the retract starts.
 */
package com.obrevan.shiju.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.obrevan.shiju.R;

/**
 * 通过裁剪区域绘制黄色图片，实现填充与收回动画
 * */
public class FillingView extends View {
	private Drawable mYellowDrawable;
	private int mDrawableWidth;
	private int mDrawableHeight;
	private int MESSAGE_TAG=1;
	private int clip=0;
	private boolean isAnim=false;
	private boolean isClose=false;
	private OnFillingListener listener;

	public FillingView(Context context) {
		super(context);
		init(context);
	}

	public FillingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FillingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mYellowDrawable = context.getResources().getDrawable(R.drawable.yellow_long);
		mDrawableWidth = mYellowDrawable.getIntrinsicWidth();
		mDrawableHeight = mYellowDrawable.getIntrinsicHeight();
		clip=getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size comes from the drawable's intrinsic dimensions, whatever the parent allows.
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(mDrawableWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mDrawableHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int left = paddingLeft;
		int right = getWidth() - paddingRight;
		// 填充动画
		if (isAnim) {
			// With height 100 and clip 60 only rows 60 to 100 are drawn; at clip 0 the whole image
			// shows.
			int top = paddingTop + clip;
			int bottom = getHeight() - paddingBottom;
			canvas.clipRect(left, top, right, bottom);
			mYellowDrawable.setBounds(paddingLeft, paddingTop, (getWidth()+ paddingLeft), getHeight() + paddingTop);
			mYellowDrawable.draw(canvas);
		}
		// 关闭动画，填充区域自下而上收回
		if (isClose) {
			int top = paddingTop;
			// Clip 60 of 100 here leaves rows 0 to 40.
			int bottom = getHeight() - paddingBottom - clip;
			canvas.clipRect(left, top, right, bottom);
			mYellowDrawable.setBounds(paddingLeft, paddingTop, (getWidth()+ paddingLeft), getHeight() + paddingTop);
			mYellowDrawable.draw(canvas);
		}
	}

	/**
	 *开启填充动画
	 * **/
	public void fill() {
		isAnim=true;
		isClose=false;
		// Starting clip at the full height keeps the first frame empty.
		clip=getHeight();
		ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(), 0);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				clip = (Integer) animation.getAnimatedValue();
				invalidate();
				// ofInt(height, 0) ends on 0, which starts the retract; a view of height 0 goes
				// straight to close.
				if (clip == 0) {
					close();
				}
			}
		});
		valueAnimator.start();
		if(listener!=null) {
			listener.onOpen();
		}
	}

	/**
	 * 以反向动画关闭填充动画
	 * */
	private void close() {
		isClose=true;
		isAnim=false;
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, getHeight());
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				clip = (Integer) animation.getAnimatedValue();
				invalidate();				
			}
		});
		valueAnimator.start();
		// Runs right after the retract starts, not when it ends.
		if(listener!=null) {
			listener.onClose();
		}
	}
	public void setOnFillingListener(OnFillingListener listener) {
		this.listener=listener;
	}
	public interface OnFillingListener{
		void onOpen();
		void onClose();
	}
}
