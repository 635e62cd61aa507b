/*
 * A multi-day picker for a start and an end time, built from four wheels: one entry per day of the
 * coming year, weekday, hour and minute. showDate stores both calendars and moves the wheels to
 * whichever one the radio group selects. When any wheel stops, onScrollingFinished rebuilds a
 * Calendar from all four wheels and replaces the selected date; refreshDate then writes both dates
 * to the text views. showDate must run before scrolling or finish, because both calendars start
 * null and refreshDate and finish read both. finish checks the range and returns it to the
 * activity as millisecond extras.
 */
package com.obrevan.shiju.mode.date;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.wheel.ArrayWheelAdapter;
import com.obrevan.shiju.wheel.NumericWheelAdapter;
import com.obrevan.shiju.wheel.OnWheelScrollListener;
import com.obrevan.shiju.wheel.WheelView;
import com.obrevan.shiju.widget.ShiJuTextView;

import java.util.Calendar;

/**
 * 全天布局
 *
 */

public class MuliteDayMode extends FrameLayout implements OnWheelScrollListener {
	/**
	 * 开始时间显示控件
	 */
	private ShiJuTextView mStartDateTv;
	/**
	 * 结束时间显示控件
	 */
	private ShiJuTextView mEndDateTv;
	/**
	 * 开始时间显示控件
	 */
	private TextView mStartTimeTv;
	/**
	 * 结束时间显示控件
	 */
	private TextView mEndTimeTv;

	/**
	 * At first these are the caller's objects from showDate; a scroll replaces the selected one
	 * with a new instance.
	 */
	private Calendar mStartCalendar;
	private Calendar mEndCalendar;
	/**
	 * Weekday labels indexed by DAY_OF_WEEK - 1, so index 0 pairs with Calendar.SUNDAY.
	 */
	private String[] mWeeks;
	/**
	 * 月份的滚轮
	 */
	private WheelView mMonthWheel;
	/**
	 * 星期的滚轮
	 */
	private WheelView mWeekWheel;
	/**
	 * 小时的滚轮
	 */
	private WheelView mHourWheel;
	/**
	 * 分钟的滚轮
	 */
	private WheelView mMinuteWheel;
	/**
	 * 当前选择的是开始时间还是结束时间
	 */
	private boolean mIsShowStartDate;

	public MuliteDayMode(Context context) {
		this(context, null);
	}

	public MuliteDayMode(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MuliteDayMode(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.setting_mutile_date_layout, this);
		init();
	}

	private void init() {
		mWeeks = getResources().getStringArray(R.array.weeks_array);
		mStartDateTv = findViewById(R.id.tvStartDate);
		mEndDateTv = findViewById(R.id.tvEndDate);
		mStartTimeTv = findViewById(R.id.tvStartTime);
		mEndTimeTv = findViewById(R.id.tvEndTime);
		mMonthWheel = findViewById(R.id.wheelMonth);
		mWeekWheel = findViewById(R.id.wheelWeek);
		mHourWheel = findViewById(R.id.wheelHour);
		mMinuteWheel = findViewById(R.id.wheelMinute);
		// The day list is built twice here, once for the items and once for their count.
		mMonthWheel.setAdapter(new ArrayWheelAdapter<>(getMonthAndDaysList(), getMonthAndDaysList().length));
		mWeekWheel.setAdapter(new ArrayWheelAdapter<>(mWeeks, 7));
		mHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		mMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		mMonthWheel.setVisibleItems(5);
		mWeekWheel.setVisibleItems(5);
		mHourWheel.setVisibleItems(5);
		mMinuteWheel.setVisibleItems(5);
		// The date wheel is not cyclic, so it stops at today and at one year ahead; the other
		// three wheels wrap around.
		mHourWheel.setCyclic(true);
		mWeekWheel.setCyclic(true);
		mMinuteWheel.setCyclic(true);
		mMonthWheel.addScrollingListener(this);
		mWeekWheel.addScrollingListener(this);
		mHourWheel.addScrollingListener(this);
		mMinuteWheel.addScrollingListener(this);
		//默认显示开始
		mIsShowStartDate = true;
		setSwitchDateListener();
	}

	public void setFinishClickListener(OnClickListener finishClickListener) {
		findViewById(R.id.tvFinish1).setOnClickListener(finishClickListener);
	}

	private void setSwitchDateListener() {
		RadioGroup radioGroup = findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching only flips mIsShowStartDate and reruns showDate with the stored
				// calendars, so the wheels jump to the other date.
				switch (checkedId) {
					case R.id.radioButtonStart:
						mIsShowStartDate = true;
						showDate(mStartCalendar, mEndCalendar);
						break;
					case R.id.radioButtonEnd:
						mIsShowStartDate = false;
						showDate(mStartCalendar, mEndCalendar);
						break;
				}
			}
		});
	}


	/**
	 * 显示日期
	 */
	public void showDate(Calendar startCalendar, Calendar endCalendar) {
		mStartCalendar = startCalendar;
		mEndCalendar = endCalendar;
		refreshDate();
		// Positions map straight from fields: a Wednesday (DAY_OF_WEEK 4) gives weekday index 3.
		// Hours 0–23 and minutes 0–59 match the numeric adapters one to one.
		if (mIsShowStartDate) {
			mMonthWheel.setCurrentItem(getMonthAndDaysIndex(mStartCalendar));
			mWeekWheel.setCurrentItem(mStartCalendar.get(Calendar.DAY_OF_WEEK) - 1);
			mHourWheel.setCurrentItem(mStartCalendar.get(Calendar.HOUR_OF_DAY));
			mMinuteWheel.setCurrentItem(mStartCalendar.get(Calendar.MINUTE));
		} else {
			mMonthWheel.setCurrentItem(getMonthAndDaysIndex(mEndCalendar));
			mWeekWheel.setCurrentItem(mEndCalendar.get(Calendar.DAY_OF_WEEK) - 1);
			mHourWheel.setCurrentItem(mEndCalendar.get(Calendar.HOUR_OF_DAY));
			mMinuteWheel.setCurrentItem(mEndCalendar.get(Calendar.MINUTE));
		}

	}

	/**
	 * 获取日期在滚轮的位置
	 */
	private int getMonthAndDaysIndex(Calendar calendar) {
		 // Finds the date by comparing its getYMD text with each entry. A date outside today to
		 // one year ahead matches nothing and falls back to 0, which is today.
		 String[] monthAndDaysList = getMonthAndDaysList();
		StringBuilder builder = new StringBuilder(32);
		builder.append(CalendarUtils.getYMD(calendar));
		for (int i = 0, size = monthAndDaysList.length; i < size; i++) {
			if ((monthAndDaysList[i]).equals(builder.toString())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 刷新日期，显示时间
	 */
	private void refreshDate() {
		mStartDateTv.setText(CalendarUtils.getYMD(mStartCalendar));
		mEndDateTv.setText(CalendarUtils.getYMD(mEndCalendar));
		mStartTimeTv.setText(CalendarUtils.getHM(mStartCalendar));
		mEndTimeTv.setText(CalendarUtils.getHM(mEndCalendar));
	}

	/**
	 * 获取一年内的日期
	 */
	private String[] getMonthAndDaysList() {
		// Lists each day from now up to one year later, one getYMD string per day, so 365 or 366
		// entries. The loop stops when start reaches end, because both keep the same time of day.
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.add(Calendar.YEAR, 1);
		StringBuilder builder = new StringBuilder(128);
		while (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() > 0) {
			builder.append(CalendarUtils.getYMD(startCalendar)).append(",");
			startCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Drops the trailing comma before splitting. The loop runs at least once because end
		// starts a year later.
		builder.delete(builder.length() - 1, builder.length());
		return builder.toString().split(",");
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The entry text is split on "/" as year/month/day. The month is 1-based in the text and
		// is converted to Calendar's 0-based month below.
		String[] monthAndDays = mMonthWheel.getAdapter().getItem(mMonthWheel.getCurrentItem()).split("/");
		// getInstance keeps the current seconds and milliseconds; only date, hour and minute are
		// overwritten.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, Integer.parseInt(monthAndDays[0]));
		calendar.set(Calendar.MONTH, Integer.parseInt(monthAndDays[1]) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(monthAndDays[2]));
		// Moving the date wheel re-syncs the weekday wheel to that date's weekday.
		if (wheel == mMonthWheel) {
			mWeekWheel.setAdapter(new ArrayWheelAdapter<>(mWeeks, 7));
			mWeekWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_WEEK) - 1);
		} else if (wheel == mWeekWheel) {
			// A weekday pick shifts the date within its Sunday-started week. Example: date
			// Wednesday (DAY_OF_WEEK 4) at position 10, weekday index 5 gives 5 - 4 + 1 = 2. The
			// date wheel moves to 12 and the calendar gains 2 days; index 0 would give -3.
			int dayPosition = wheel.getCurrentItem() - calendar.get(Calendar.DAY_OF_WEEK) + 1;
			int monthPosition = mMonthWheel.getCurrentItem() + dayPosition;
			// The date adapter is rebuilt from the current time before the new position is set.
			mMonthWheel.setAdapter(new ArrayWheelAdapter<>(getMonthAndDaysList(), getMonthAndDaysList().length));
			mMonthWheel.setCurrentItem(monthPosition);//设置月份的位置
         calendar.add(Calendar.DAY_OF_MONTH,dayPosition);
		}
		//设置小时和分钟的数值
		calendar.set(Calendar.HOUR_OF_DAY, mHourWheel.getCurrentItem());
		calendar.set(Calendar.MINUTE, mMinuteWheel.getCurrentItem());
		// Only the selected date is replaced; the other keeps its old value.
		if (mIsShowStartDate) {
			mStartCalendar = calendar;
		} else {
			mEndCalendar = calendar;
		}
		refreshDate();
	}

	public void finish(BaseActivity activity, Intent intent) {
		// Rejects an end before the start, or a start that is already past.
		if (mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis() < 0
				|| System.currentTimeMillis() > mStartCalendar.getTimeInMillis()) {
			ToastUtils.shortShow(R.string.time_setting_error);
		} else {
			// Milliseconds are divided by 1000, 60 and then 24 with integer division. A 30 minute
			// gap gives 1800, 30, then 1 and is accepted; anything under 24 minutes gives 0 and
			// shows time_is_short.
			long seconds = ((mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) / 1000) / 60 / 24;
			if (seconds < 1) {
				ToastUtils.shortShow(R.string.time_is_short);
			} else {
				// Both values go back as epoch milliseconds under "startDate" and "endDate" with
				// RESULT_OK.
				intent.putExtra("startDate", mStartCalendar.getTimeInMillis());
				intent.putExtra("endDate", mEndCalendar.getTimeInMillis());
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish(true);
			}
		}
	}
}
