/*
 * A single-day picker: a scrollable hourly timeline where the user places one time block, with the
 * day's other parties drawn as ranges. showSingleLayout sets the date label and the block's times,
 * clears old ranges and asks the server for the user's parties at that time. The view is its own
 * HttpEngineCallback: handleSuccess turns the reply into DateRange objects, skipping the party
 * being edited, and gives them to the timeline. finish reads the block's start and end back and
 * returns them as extras.
 */
package com.obrevan.shiju.mode.date;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.BaseActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.DateRange;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.GetParticpantPartyListInvoteItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.ChildMoveRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 单日布局
 *
 */

public class SingleDayMode extends FrameLayout implements HttpEngineCallback {
	/**
	 * 移动的时间轴View
	 */
	private ChildMoveRelativeLayout mMoveView;
	/**
	 * 时间显示控件
	 */
	private TextView mSingleDateTv;
	/**
	 * 当前设置的行程Id，不在时间轴上显示
	 */
	private Guid mPartyId;

	public SingleDayMode(Context context) {
		this(context, null);
	}

	public SingleDayMode(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleDayMode(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.setting_single_date_layout, this);
		init();
	}

	private void init() {
		mMoveView = findViewById(R.id.layout);
		mSingleDateTv = findViewById(R.id.tvSingleDate);
		ScrollView scrollView = findViewById(R.id.scrollView);
		mMoveView.setRootParent(scrollView);
		String[] timeList = getResources().getStringArray(R.array.time_list_arrays);
		LinearLayout timeLayout = findViewById(R.id.timeList);
		// One row per label in R.array.time_list_arrays, each fixed at 60dp, so the timeline's
		// height grows with the label count.
		for (int i = 0, size = timeList.length; i < size; i++) {
			// Inflated without a parent, so layout params are set explicitly just below.
			LinearLayout itemTimeLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.time_list_item, null);
			itemTimeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(60)));
			TextView view = itemTimeLayout.findViewById(R.id.timeName);
			view.setText(timeList[i]);
			timeLayout.addView(itemTimeLayout);
		}
	}

	/**
	 * 显示单日布局
	 *
	 * @param startCalendar 设置的开始时间
	 * @param endCalendar   设置的结束时间
	 * @param partyId       Id
	 */
	public void showSingleLayout(Calendar startCalendar, Calendar endCalendar, Guid partyId) {
		// With no start the label shows today, and the request below uses the current time.
		if (startCalendar != null) {
			mSingleDateTv.setText(CalendarUtils.getYMD(startCalendar));
		} else {
			Calendar calendar = Calendar.getInstance();
			mSingleDateTv.setText(CalendarUtils.getYMD(calendar));
		}
		//显示当前设置时间
		mMoveView.setCurrentTime(startCalendar, endCalendar, true);
		//获取数据
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
    	// The server query is keyed by this instant: the chosen start, or now when there is none.
    	long time;
        if(startCalendar!=null){
         time = startCalendar.getTimeInMillis();    
        }else{
         time = System.currentTimeMillis();   
        }
		GetParticpantPartyListInvoteItem invokeItem = new GetParticpantPartyListInvoteItem(time);
		// Clears ranges from an earlier showing. If the request fails or returns nothing, the
		// timeline stays empty.
		mMoveView.setEventRange(null);
		// Set before invokeAsync so the callback can leave out the party being edited.
		mPartyId = partyId;
		engine.invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, this);
	}

	@Override
	public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean fromCache) {
		//设置行程的时间段
		GetParticpantPartyListInvoteItem item = (GetParticpantPartyListInvoteItem) httpInvokeItem;
		HttpInvokeWrapper.Result result = item.getOutput();
		// Only code 0 with a non-empty list changes the timeline; anything else leaves it cleared.
		if (result.code == 0L) {
			// "object_list" is cast to ArrayList<Party> without a check.
			@SuppressWarnings("unchecked")
			List<Party> partyList = (ArrayList<Party>) result.get("object_list");
			if (!ListUtils.isEmpty(partyList)) {
				ArrayList<DateRange> dateRanges = new ArrayList<>();
				// Every party becomes a range when mPartyId is null or empty; otherwise only the
				// edited party is skipped.
				for (Party party : partyList) {
					//过滤掉当前已经设置过的行程单元格
					if (Guid.isNullOrEmpty(mPartyId)||!party.getId().equals(mPartyId)) {
						DateRange dateRange = new DateRange();
						//默认显示的是当时日的时间段
						Calendar startCalendar = DateTimeUtility.convertUtcDateToLocalCalendar(party.getBeginTime());
						Calendar endCalendar = DateTimeUtility.convertUtcDateToLocalCalendar(party.getEndTime());

						// A party that ends on another day is clipped to 23:59 of its start day,
						// keeping the end's seconds. For example, 22:00 to 02:00 the next day
						// becomes 22:00–23:59.
						if (!CalendarUtils.isSameToday(startCalendar, endCalendar)) {
							//把对数日的开始结束时间调整成今天的时间段
							endCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR));
							endCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH));
							endCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH));
							endCalendar.set(Calendar.HOUR_OF_DAY, 23);
							endCalendar.set(Calendar.MINUTE, 59);
						}
						dateRange.setStartCal(startCalendar);
						dateRange.setEndCal(endCalendar);
						dateRange.setPartyType(party.getKind());
						dateRanges.add(dateRange);
					}

				}
				// The timeline's ranges are replaced in one call after the loop.
				mMoveView.setEventRange(dateRanges);
			}
		}
	}

	/**
	 * Failures are ignored, so the timeline keeps the empty range set from showSingleLayout.
	 */
	@Override
	public void handleFailure(HttpInvokeItem httpInvokeItem, boolean fromCache) {

	}

	/**
	 * 点击完成进行数据处理
	 */
	public void finish(BaseActivity activity, Intent intent) {
		// Only a start in the past is rejected here; unlike MuliteDayMode.finish, end is not
		// compared with start.
		if (mMoveView.getStartDate() - System.currentTimeMillis() < 0) {
			ToastUtils.shortShow(R.string.time_setting_error);
		} else {
			// Same "startDate" and "endDate" keys as MuliteDayMode, in the same units as
			// System.currentTimeMillis.
			intent.putExtra("startDate", mMoveView.getStartDate());
			intent.putExtra("endDate", mMoveView.getEndDate());
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish(true);
		}
	}
}
