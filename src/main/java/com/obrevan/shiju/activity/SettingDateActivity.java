/*
 * Lets the user set a single-day or multi-day date range for a party. The start and end arrive as
 * "startDate" and "endDate" millisecond extras along with "partyId". A range within one day opens
 * the single-day panel, a longer range opens the multi-day panel, and a missing value hides both.
 * Calendar selections in multiple mode pick the panel the same way. Finishing is delegated to
 * whichever panel is visible, and both the back view and the hardware back key ask for
 * confirmation before leaving.
 */
package com.obrevan.shiju.activity;

import android.common.Guid;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.mode.date.MuliteDayMode;
import com.obrevan.shiju.mode.date.SingleDayMode;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;

public class SettingDateActivity extends BaseActivity implements
		View.OnClickListener, CalendarView.CalendarViewChangedListener {
	private Guid mPartyId;
	private CalendarView mCalendarView;
	private ImageView mArrowIcon;
	private SingleDayMode mSingleMode;
	private MuliteDayMode mMuliteMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date);
		initView();
	}

	private void initView() {
		mArrowIcon = findViewByIds(R.id.arrowIcon);
		mSingleMode = findViewByIds(R.id.singleLayout);
		mMuliteMode = findViewByIds(R.id.muliteLayout);
		mMuliteMode.setFinishClickListener(this);
		mCalendarView = findViewByIds(R.id.calendarView);
		// Multiple mode allows a range; a single-day pick arrives in onSelectSuccess with a null
		// end.
		mCalendarView.setCalendarMode(CalendarView.MULTIPLE_MODE);
		setListener();
		long start = getIntent().getLongExtra("startDate", 0);
		long end = getIntent().getLongExtra("endDate", 0);
		mPartyId = (Guid) getIntent().getSerializableExtra("partyId");
		// A 0 start or end means there is no existing range. Both panels stay hidden until the
		// user picks a date, and finishing before that only shows a toast.
		if (start == 0 || end == 0) {
			mSingleMode.setVisibility(View.GONE);
			mMuliteMode.setVisibility(View.GONE);
		}else {
			mCalendarView.openOrCloseCalendar(true);
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(new Date(start));
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(new Date(end));
			// When CalendarUtils.isSameToday matches the two calendars, the single-day panel edits
			// them; otherwise the multi-day panel shows the span.
			if (CalendarUtils.isSameToday(startCal, endCal)) {
				mSingleMode.setVisibility(View.VISIBLE);
				mMuliteMode.setVisibility(View.GONE);
				mSingleMode.showSingleLayout(startCal,endCal,mPartyId);
			}else {
				mSingleMode.setVisibility(View.GONE);
				mMuliteMode.setVisibility(View.VISIBLE);
				mMuliteMode.showDate(startCal, endCal);
			}
		}
	}

	private void setListener() {
		mCalendarView.setOnSelectSuccessListener(this);
		findViewById(R.id.backView).setOnClickListener(this);
		findViewById(R.id.showCalendar).setOnClickListener(this);
		findViewById(R.id.tvFinish).setOnClickListener(this);
	}

	@Override
	protected boolean setActionBarVisibility() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backView:
			showDialog(getString(R.string.give_up_setting_date));
			break;
		case R.id.showCalendar:
			mCalendarView.openOrCloseCalendar(false);
			break;
		case R.id.tvFinish:
		case R.id.tvFinish1:
			finishSettingDate();
			break;
		}
	}

	/**
	 * The multi-day panel is checked first. Since the two panels are always toggled together, only
	 * one is visible at a time.
	 */
	private void finishSettingDate() {
		if (mMuliteMode.getVisibility() == View.VISIBLE)
			mMuliteMode.finish(this, getIntent());
		else if (mSingleMode.getVisibility() == View.VISIBLE)
			mSingleMode.finish(this, getIntent());
		else
			ToastUtils.shortShow(R.string.please_setting_time);
	}

	@Override
	public void onSelectSuccess(Calendar start, Calendar end) {
		// A null end means one day was picked, so the single-day panel opens with no end time.
		if (end == null) {
			mSingleMode.setVisibility(View.VISIBLE);
			mMuliteMode.setVisibility(View.GONE);
			mSingleMode.showSingleLayout(start,null, mPartyId);
		} else {
			if (CalendarUtils.isSameToday(start, Calendar.getInstance())) {
				// A range starting today begins one hour from now, e.g. a pick at 14:20 starts at
				// 15:20. From 23:00 onward the current time is kept, because adding an hour would
				// roll into the next day.
				start.setTimeInMillis(System.currentTimeMillis());
				if (start.get(Calendar.HOUR_OF_DAY) < 23)
					start.add(Calendar.HOUR_OF_DAY, 1);
			} else {
				// Ranges starting on any other day begin at 00:00.
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
			}
			// The end is stretched to 23:59 so the last picked day is fully covered.
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			mSingleMode.setVisibility(View.GONE);
			mMuliteMode.setVisibility(View.VISIBLE);
			mMuliteMode.showDate(start, end);
		}
	}

	@Override
	public void onSelectPrevMonth(long date) {
	}

	@Override
	public void onSelectNextMonth(long date) {
	}

	@Override
	public void openOrClose(boolean isOpen) {
		if (!isOpen)
			mArrowIcon.setImageResource(R.drawable.arrow_bottom);
		else
			mArrowIcon.setImageResource(R.drawable.arrow_top);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(getString(R.string.give_up_setting_date));
			result = true;
		}else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
