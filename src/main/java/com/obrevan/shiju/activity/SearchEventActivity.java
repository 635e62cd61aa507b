/*
 * Shows a date-and-time picker for searching events: a calendar, an analog clock, two labels and a
 * draggable moment axis all render one shared Calendar. Every input path changes that Calendar and
 * then calls setTopTime to redraw: a calendar pick, an axis drag, an axis selection, and the
 * onDateChanged callback from SearchEventHttpMode. SearchEventHttpMode owns the adapter, the
 * pull-to-refresh list and the loading layout, and it issues the first GET_PARTY_LIST request at
 * the end of initView. Calendar picks and axis selections also pass the new time to that mode.
 */
package com.obrevan.shiju.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.TimeAxisAdapter;
import com.obrevan.shiju.mode.timeaxis.SearchEventHttpMode;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.widget.AnalogClockView;
import com.obrevan.shiju.widget.CalendarView;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.MomentAxisView;

import java.util.Calendar;

public class SearchEventActivity extends BaseActivity implements
		View.OnClickListener, SearchEventHttpMode.OnDateChangedListeren {
	private TextView mShowSelectTime;
	private TextView mShowCurrentDate;
	private ImageView mArrowIcon;
	private AnalogClockView mClockView;
	private CalendarView mCalendarView;
	private MomentAxisView mMomentAxisView;
	private SearchEventHttpMode mHttpMode;
	/**
	 * The one date/time shared by all views; each listener mutates it in place and then calls
	 * setTopTime.
	 */
	private Calendar mCalendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_event);
		initView();
	}
	@Override
	protected boolean setActionBarVisibility() {
		return false;
	}
	private void initView() {
		mArrowIcon = findViewByIds(R.id.arrowIcon);
		mCalendarView = findViewByIds(R.id.calendarView);
		mCalendarView.setCalendarMode(CalendarView.SINGLE_MODE);
		// Called with true only here; the toggle button and the back handler call it with false.
		mCalendarView.openOrCloseCalendar(true);
		mClockView = findViewByIds(R.id.clockView);
		mShowSelectTime = findViewByIds(R.id.tvSelectTime);
		mShowCurrentDate = findViewByIds(R.id.tvCurrentDate);
		mMomentAxisView = findViewByIds(R.id.momentAxisView);
		// Must exist before setTopTime on the next line reads it; it starts at the current date
		// and time.
		mCalendar = Calendar.getInstance();
		setTopTime(true);
		setListener();
		PullToRefreshListView pullListView = findViewByIds(R.id.pullToRefreshListView);
		// In the pull-to-refresh library, (true, false) selects only the start-side loading
		// layout, so these labels apply to pulling from the top.
		ILoadingLayout proxy = pullListView.getLoadingLayoutProxy(true, false);
		proxy.setPullLabel(getString(R.string.load_more));
		proxy.setRefreshingLabel(getString(R.string.refreshing_load_more));
		proxy.setReleaseLabel(getString(R.string.release_load_more));
		// The adapter starts with null data and is handed to SearchEventHttpMode rather than set
		// on the list in this method.
		TimeAxisAdapter adapter = new TimeAxisAdapter(null, this, R.layout.fragment_time_axis_item, mCalendarView,null);
		LoadingLayout layout = findViewByIds(R.id.loadLayout);
		// The loading layout stands in for the list whenever the list has no rows.
		pullListView.setEmptyView(layout);
		mHttpMode = new SearchEventHttpMode(adapter, pullListView, layout);
		mHttpMode.setOnDateChangedListener(this);
		// Issued only after the listener is registered, so a date reported by the response reaches
		// onDateChanged.
		mHttpMode.requestHttp(SearchEventHttpMode.GET_PARTY_LIST);
	}
	private void setListener() {
		findViewById(R.id.backView).setOnClickListener(this);
		findViewByIds(R.id.showCalendar).setOnClickListener(this);
		mCalendarView.setOnSelectSuccessListener(mCalendarViewListener);
		mMomentAxisView.setOnTimeChangedListener(mOnTimeChangerdListener);
	}
	/**
	 * Pass false when the change comes from the moment axis itself, so the axis is not
	 * repositioned while the user drags it.
	 */
	private void setTopTime(boolean dateChanged) {
		mClockView.setDate(mCalendar);
		mShowSelectTime.setText(CalendarUtils.getHM(mCalendar));
		if (dateChanged)
			mMomentAxisView.setTime(mCalendar);
		mShowCurrentDate.setText(CalendarUtils.getYMD(mCalendar));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backView:
			responseToBack();
			break;
		case R.id.showCalendar:
			mCalendarView.openOrCloseCalendar(false);
			break;
		}
	}
	/**
	 * Back first closes a visible calendar; only a second back press finishes the activity.
	 */
	private void responseToBack() {
		if (mCalendarView.getVisibility() == View.VISIBLE)
			mCalendarView.openOrCloseCalendar(false);
		else
			finish(true);
	}
	private CalendarView.CalendarViewChangedListener mCalendarViewListener = new CalendarView.CalendarViewChangedListener() {

		@Override
		public void onSelectSuccess(Calendar start, Calendar end) {
			// A null start is ignored and leaves the time unchanged.
			if (start != null) {
				// Moves the picked day to midnight, e.g. a pick made at 15:42 becomes 00:00 of
				// that day. Seconds and milliseconds are left as they were, and the passed
				// Calendar is modified.
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				mCalendar.setTimeInMillis(start.getTimeInMillis());
				mHttpMode.setCurrentTime(mContext, start.getTimeInMillis());
				setTopTime(true);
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
	};
	private MomentAxisView.OnTimeChangeListener mOnTimeChangerdListener = new MomentAxisView.OnTimeChangeListener() {

		@Override
		public void timeChanged(Calendar calendar) {
			// Dragging copies only the hour and minute into the shared date. It redraws the
			// display but sends nothing to the http mode.
			mCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
			mCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
			setTopTime(false);
		}

		@Override
		public void timeSelected(Calendar calendar) {
			// A selection commits the time: the combined date plus hour and minute go to the http
			// mode, and the axis is not reset.
			if (calendar != null) {
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				mCalendar.set(Calendar.HOUR_OF_DAY, hour);
				mCalendar.set(Calendar.MINUTE, minute);
				mHttpMode.setCurrentTime(mContext, mCalendar.getTimeInMillis());
				setTopTime(false);
			}
		}
	};
	@Override
	public void onDateChanged(long time) {
		mCalendar.setTimeInMillis(time);
		setTopTime(true);
	}
}
