/*
 * Fragment with a time-axis list and a calendar. initView wires the calendar listener and the menu
 * clicks. It builds the adapter, hands adapter, list and loading layout to TimeAxisHttpMode, loads
 * the list, then fetches the days of the shown month that have events. Calendar callbacks move the
 * list to a chosen day or refetch event days on a month change. The popup menu opens party
 * creation or search. Activity results either jump to a new party's start date or reload a single
 * row in place.
 */
package com.obrevan.shiju.fragment;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.CreatePartyActivity;
import com.obrevan.shiju.activity.SearchEventActivity;
import com.obrevan.shiju.adapter.TimeAxisAdapter;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.GetParticpantPartyTimeListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetPartyDetailsInvoteItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.mode.timeaxis.TimeAxisHttpMode;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.widget.CalendarView;
import com.obrevan.shiju.widget.LoadingLayout;

import java.util.Calendar;
import java.util.List;

/**
 * 时间轴：我参与的活动按时间排列，日历选择日期并标出有活动的日子，菜单可创建或搜索活动
 */
public class TimeAxisFragment extends BaseFragment implements View.OnClickListener {
    private CalendarView mCalendarView;
    private ImageView mArrowIcon;
    private PullToRefreshListView mListView;
    private TimeAxisAdapter mAdapter;
    private TimeAxisHttpMode mHttpMode;

    @Override
    protected int setContentView() {
        return R.layout.fragment_time_axis;
    }

    @Override
    protected void initView() {
        mArrowIcon = findViewByIds(R.id.arrowIcon);
        mCalendarView = findViewByIds(R.id.calendarView);
        mCalendarView.setOnSelectSuccessListener(mCalendarViewListener);
        findViewByIds(R.id.showCalendar).setOnClickListener(this);
        findViewByIds(R.id.tvMenu).setOnClickListener(this);
        mListView = findViewByIds(R.id.pullToRefreshListView);
        LoadingLayout layout = findViewByIds(R.id.loadLayout);
        // The loading layout is the list's empty view, so it shows while there are no rows.
        mListView.setEmptyView(layout);
        // Built with null data and handed both the calendar view and this fragment;
        // TimeAxisHttpMode below fills the list.
        mAdapter = new TimeAxisAdapter(null, getActivity(), R.layout.fragment_time_axis_item, mCalendarView, this);
        mHttpMode = new TimeAxisHttpMode(mAdapter, mListView, layout);
        // false: the cached list shows first, then the server's
        mHttpMode.requestHttp(TimeAxisHttpMode.GET_PARTY_LIST, false);
        requestEventDate();
    }

    /**
     * 获取日历当前月份中有活动的日期
     */
    private void requestEventDate() {
        // Only year, month and day are set below, so the hour, minute and second keep the current
        // clock time.
        Calendar month = Calendar.getInstance();
        month.set(mCalendarView.getCurrentYear(), mCalendarView.getCurrentMonth(), 1);
        // The month start is passed as epoch milliseconds.
        GetParticpantPartyTimeListInvokeItem item = new GetParticpantPartyTimeListInvokeItem(month.getTimeInMillis());
        getAccessTokenHttpEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                Result result = ((GetParticpantPartyTimeListInvokeItem) item).getOutput();
                // A code other than 0, or a fragment no longer attached, leaves the calendar
                // untouched.
                if (result.code == 0 && getActivity() != null) {
                    // The parties under "object_list" mark the event days of that month.
                    mCalendarView.setEventDate((List<Party>) result.get("object_list"));
                }
            }

            // Failure keeps the previous marks.
            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener, so the view id picks the action.
        switch (v.getId()) {
        case R.id.showCalendar:
            mCalendarView.openOrCloseCalendar(false);
            break;
        case R.id.tvMenu:
            showPopupWindow(v);
            break;
        }
    }

    private void showPopupWindow(View anchor) {
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        View view = View.inflate(getActivity(), R.layout.time_axis_popupwindow_layout, null);
        view.findViewById(R.id.createParty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The result comes back to onActivityResult under REQUEST_REFRESH_PARTY.
                startActivityForResult(new Intent(getActivity(), CreatePartyActivity.class),
                        ConstantUtils.REQUEST_REFRESH_PARTY);
            }
        });
        view.findViewById(R.id.searchEvent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Plain start: search returns no result here.
                startActivity(new Intent(getActivity(), SearchEventActivity.class));
            }
        });
        popupWindow.setContentView(view);
        // Outside touches plus focus let a tap elsewhere or Back dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is needed for outside touches to dismiss a PopupWindow on some
        // Android releases; colour 0 keeps it transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A missing "startDate" extra falls back to the current time.
        if (requestCode == ConstantUtils.REQUEST_REFRESH_PARTY) {
            // The new party's start: the axis moves there, and its month gets its dot.
            mHttpMode.setCurrentTime(getActivity(), data.getLongExtra("startDate", System.currentTimeMillis()));
            requestEventDate();
        } else if (requestCode == ConstantUtils.REQUEST_UPDATE) {
            // A missing "position" extra means row 0.
            updateParty((Guid) data.getSerializableExtra("partyId"), data.getIntExtra("position", 0));
        }
    }

    /**
     * 刷新从时间轴打开的活动所在的行
     */
    private void updateParty(final Guid partyId, final int position) {
        GetPartyDetailsInvoteItem item = new GetPartyDetailsInvoteItem(partyId);
        getAccessTokenHttpEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                Result result = ((GetPartyDetailsInvoteItem) item).getOutput();
                // Ignored if the list shrank meanwhile, e.g. position 5 with only 3 rows.
                if (result.code == 0 && position < mAdapter.getCount()) {
                    // The data entry is replaced in place, then only the row for that party is
                    // redrawn instead of the whole list.
                    mAdapter.getData().set(position, (Party) result.get("object"));
                    mAdapter.updateSingleItem(mListView.getRefreshableView(), partyId);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }

    /**
     * Calendar callbacks: a day selection moves the list, a month change refetches event days, and
     * opening or closing flips the arrow.
     */
    private CalendarView.CalendarViewChangedListener mCalendarViewListener = new CalendarView.CalendarViewChangedListener() {

        @Override
        public void onSelectSuccess(Calendar start, Calendar end) {
            if (start != null) {
                // Hour and minute are zeroed so the list moves to the start of the chosen day; end
                // is not used and a null start does nothing.
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                mHttpMode.setCurrentTime(getActivity(), start.getTimeInMillis());
            }
        }

        @Override
        public void onSelectPrevMonth(long date) {
            // The date argument is not used; requestEventDate reads the calendar's own current
            // month.
            requestEventDate();
        }

        @Override
        public void onSelectNextMonth(long date) {
            requestEventDate();
        }

        @Override
        public void openOrClose(boolean isOpen) {
            // Arrow up while the calendar is open, down while it is closed.
            mArrowIcon.setImageResource(isOpen ? R.drawable.arrow_top : R.drawable.arrow_bottom);
        }
    };
}
