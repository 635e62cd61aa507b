/*
 * Lets the user drag a handle along a 24-hour axis and turns its left margin into a time of day.
 * init measures the axis images and the screen to set the margin bounds and the pixels per hour.
 * setTime places the handle from a Calendar. onTouch moves it within the bounds and reports each
 * position as hour and minute, through timeChanged while dragging and timeSelected on release.
 */
package com.obrevan.shiju.widget;

import android.common.DensityUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrevan.shiju.R;

import java.util.Calendar;

/**
 * @desc 心情轴的view
 * */
public class MomentAxisView extends RelativeLayout implements View.OnTouchListener {
	/**
	 * Static, so every instance shares these and each new init overwrites them.
	 */
	private static int HOUR_DISTANCE = 0;
	private static int MIN_PADDING_LEFT;
	private static int MAX_PADDING_LEFT;
	private RelativeLayout mMoveTimeView;
	private OnTimeChangeListener mListener;
	private int mDistanceX;

	public MomentAxisView(Context context) {
		super(context);
		init();
	}

	public MomentAxisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.sliding_time_view_layout, this);
		mMoveTimeView = findViewById(R.id.moveTimes);
		// v_line_1的左padding
		Bitmap hLine = BitmapFactory.decodeResource(getResources(), R.drawable.h_line_icon);
		Bitmap vLine = BitmapFactory.decodeResource(getResources(), R.drawable.v_line_1);
		Bitmap handle = BitmapFactory.decodeResource(getResources(), R.drawable.handle);
		int widthHLine = hLine.getWidth();
		int widthVLine = vLine.getWidth();
		int widthHandle = handle.getWidth();
		if (hLine.isRecycled()) {
			hLine.recycle();
		}
		if (vLine.isRecycled()) {
			vLine.recycle();
		}
		if (handle.isRecycled()) {
			handle.recycle();
		}
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int screenWidth = outMetrics.widthPixels;
		// v_line_1的左padding=（(屏幕宽度-h_line的宽度)/2)+5dp+v_line_1/2
		// 这样取的padding相对标准线的中心
		MIN_PADDING_LEFT = (screenWidth - widthHLine) / 2 + DensityUtils.dp2px(5) + widthVLine / 2;
		// handle的中心坐标应与padding保持和，方便touch
		MIN_PADDING_LEFT = MIN_PADDING_LEFT - widthHandle / 2;
		MAX_PADDING_LEFT = (widthHLine - DensityUtils.dp2px(10)) + MIN_PADDING_LEFT - widthVLine / 2;
		// The truncation puts the axis end past hour 24 by a few pixels (868 against 864 here),
		// which is why onTouch maps the far end to 23:59.
		HOUR_DISTANCE = (widthHLine - DensityUtils.dp2px(10)) / 24;
		mMoveTimeView.setOnTouchListener(this);
	}

	public void setOnTimeChangedListener(OnTimeChangeListener listener) {
		mListener = listener;
	}

	/***
	 * 设置时间的显示
	 * 
	 * @param mCalendar
	 */
	public void setTime(Calendar mCalendar) {
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		// For 13:30 at 36 px per hour this is 468 + 18 = 486 px past MIN; only timeChanged is
		// notified.
		int viewHDistance = (int) (hour * HOUR_DISTANCE + (minute / 60f) * HOUR_DISTANCE);
		// This cast needs moveTimes to sit inside a LinearLayout.
		LinearLayout.LayoutParams mLeftTime = (LinearLayout.LayoutParams) mMoveTimeView.getLayoutParams();
		mLeftTime.leftMargin = MIN_PADDING_LEFT + viewHDistance;
		mMoveTimeView.setLayoutParams(mLeftTime);
		invalidate();
		if (mListener != null) {
			mListener.timeChanged(mCalendar);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent mMotionEvent) {
		int viewDistanceX = (int) mMotionEvent.getRawX();
		switch (mMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			LinearLayout.LayoutParams mLeftTime = (LinearLayout.LayoutParams) v.getLayoutParams();
			// The offset between finger and margin lets later moves shift the handle by the
			// finger's travel instead of jumping to the finger.
			mDistanceX = viewDistanceX - mLeftTime.leftMargin;
			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null) {
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
				// This reverses setTime. Margin 573 with MIN 87 gives 486 px, which is 13 hours
				// with 18 px left, or 30 minutes. The Calendar keeps today's date and current
				// seconds.
				int hour = (params.leftMargin - MIN_PADDING_LEFT) / HOUR_DISTANCE;
				float reminedDis = (params.leftMargin - MIN_PADDING_LEFT) % HOUR_DISTANCE;
				int minute = (int) ((reminedDis / HOUR_DISTANCE) * 60);
				Calendar c = Calendar.getInstance();
				c.set(Calendar.HOUR_OF_DAY, hour);
				c.set(Calendar.MINUTE, minute);
				// 这里联合Calendar和padding计算精确时间
				if (mListener != null) {
					// At the far end the quotient reaches 24, e.g. 868 / 36, so that spot is
					// reported as 23:59.
					boolean flag = params.leftMargin == MAX_PADDING_LEFT;
					if (flag) {
						c.set(Calendar.HOUR_OF_DAY, 23);
						c.set(Calendar.MINUTE, 59);
						mListener.timeSelected(c);
						break;
					}
					mListener.timeSelected(c);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			int viewDistanceX_ = viewDistanceX - mDistanceX;
			// The margin is clamped so the handle stays between hour 0 and the axis end.
			if (viewDistanceX_ < MIN_PADDING_LEFT) {
				lParams.leftMargin = MIN_PADDING_LEFT;
			} else if (viewDistanceX_ > MAX_PADDING_LEFT) {
				lParams.leftMargin = MAX_PADDING_LEFT;
			} else {
				lParams.leftMargin = viewDistanceX_;
			}
			v.setLayoutParams(lParams);
			int hour_ = (lParams.leftMargin - MIN_PADDING_LEFT) / HOUR_DISTANCE;
			float reminedDis_ = (lParams.leftMargin - MIN_PADDING_LEFT) % HOUR_DISTANCE;
			int minute_ = (int) ((reminedDis_ / HOUR_DISTANCE) * 60);
			Calendar m = Calendar.getInstance();
			m.set(Calendar.HOUR_OF_DAY, hour_);
			m.set(Calendar.MINUTE, minute_);
			// 这里联合Calendar和padding计算精确时间
			if (mListener != null) {
				boolean flag = lParams.leftMargin == MAX_PADDING_LEFT;
				if (flag) {
					m.set(Calendar.HOUR_OF_DAY, 23);
					m.set(Calendar.MINUTE, 59);
					mListener.timeChanged(m);
					break;
				}
				mListener.timeChanged(m);
			}
			break;
		}
		invalidate();
		// Consuming the touch keeps move and up events coming to the handle.
		return true;
	}

	public interface OnTimeChangeListener {
		/**
		 * 时间选择选中时间
		 * 
		 * @param mCalendar
		 */
		void timeSelected(Calendar mCalendar);

		/**
		 * 时间改变，实时时间
		 * 
		 * @param mCalendar
		 */
		void timeChanged(Calendar mCalendar);
	}
}
