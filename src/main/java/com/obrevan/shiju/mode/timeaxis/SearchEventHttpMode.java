/*
 * Loads a day's parties into a pull-to-refresh timeline list, paging within the day and moving to
 * the neighboring day once a page comes back short. mCurrentTime holds the day shown and mLastTime
 * the one before it, so a failed day change can be rolled back and reported through
 * OnDateChangedListeren. Pull-up appends pages from mPullRefreshStart and pull-down prepends from
 * mDownRefreshStart. A page with fewer than ConstantUtils.PAGER_NUMBER items sets mIsLoadNextDays
 * or mIsLoadLastDays, and the next pull that way loads the whole adjacent day instead. The
 * constructor sends no request; the first list comes from requestHttp(GET_PARTY_LIST) or a reload
 * click.
 */
package com.obrevan.shiju.mode.timeaxis;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.adapter.TimeAxisAdapter;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.GetAllPartyListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.LoadingLayout.LoadingLayoutClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchEventHttpMode implements 
		OnRefreshListener2<ListView>,
		LoadingLayoutClickListener {
	public static final int PULL_DOWN = 0;
	public static final int PULL_UP = 1;
	public static final int GET_PARTY_LIST = 2;
	public static final int CALENDAR_GET_PARTY = 3;
	private PullToRefreshListView mListView;
	private TimeAxisAdapter mAdapter;
	private LoadingLayout mLoadingLayout;
	/**
	 * Time the requests are made for. A day change moves it to the new day with hour and minute
	 * zeroed.
	 */
	private long mCurrentTime;
	/**
	 * Count of items already fetched for pull-up paging, used as the next start offset.
	 */
	private int mPullRefreshStart;
	/**
	 * Start offset for pull-down paging, grown by each prepended page.
	 */
	private int mDownRefreshStart;
	/**
	 * Set once a pull-up page comes back short, so the next pull-up switches to the following day.
	 */
	private boolean mIsLoadNextDays;
	private boolean mIsLoadLastDays;
	private long mLastTime;
	private OnDateChangedListeren mListener;
	
	public SearchEventHttpMode(TimeAxisAdapter adapter, PullToRefreshListView refreshListView, LoadingLayout loadingLayout) {
		mAdapter = adapter;
		mListView = refreshListView;
		mListView.setMode(Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mLoadingLayout = loadingLayout;
		// Stays in the loading state until the first list arrives; click() on this layout retries
		// the full list.
		mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.LOADING);
		mLoadingLayout.setReloadListener(this);
		mCurrentTime = System.currentTimeMillis();
		mLastTime = mCurrentTime;
		
	}
	
	public void setOnDateChangedListener(OnDateChangedListeren listener) {
		mListener = listener;
	}
	
	public void setCurrentTime(Context context, long currentTime) {
		// Remembered before the switch so the calendar callback can roll back if the request
		// fails.
		mLastTime = mCurrentTime;
		mCurrentTime = currentTime;
		requestHttp(CALENDAR_GET_PARTY);
		LoadView.show(context);
	}
	
	@Override
	public void click() {
		requestHttp(GET_PARTY_LIST);
	}
	
	public void requestHttp(int which) {
		switch(which) {
		case PULL_DOWN:
			requestRefresh();
			break;
		case PULL_UP:
			requestLoadMore();
			break;
		case GET_PARTY_LIST:
			requestPartyList();
			break;
		case CALENDAR_GET_PARTY:
			// Hides the loading or error layout, because this request shows its progress through
			// LoadView and the list's refresh header instead.
			mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
			requestCalendarPartyList();
			break;
		}
	}
	
	private void requestPartyList() {
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		GetAllPartyListInvokeItem invokeItem = new GetAllPartyListInvokeItem(mCurrentTime, false,0);
		engine.invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, new PartyListCallback());
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mIsLoadLastDays) {
			mLastTime = mCurrentTime;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mCurrentTime);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			// Only hour and minute are zeroed; seconds and milliseconds carry over. For example,
			// 15:30:12 on one day becomes 00:00:12 on the day before.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			mCurrentTime = calendar.getTimeInMillis();
			if(mListener != null) {
				mListener.onDateChanged(mCurrentTime);
			}
			requestHttp(CALENDAR_GET_PARTY);
		} else {
			requestHttp(PULL_DOWN);
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(mIsLoadNextDays) {
			mLastTime = mCurrentTime;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mCurrentTime);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			mCurrentTime = calendar.getTimeInMillis();
			if(mListener != null) {
				mListener.onDateChanged(mCurrentTime);
			}
			requestHttp(CALENDAR_GET_PARTY);
		} else {
			requestHttp(PULL_UP);
		}
	}
	
	private void requestRefresh() {
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		int start;
		if(mIsLoadLastDays) {
			start = 0;
		} else {
			start = mDownRefreshStart;
		}
		// Pull-down passes true as the second argument and the other requests pass false; the
		// third is the start offset.
		GetAllPartyListInvokeItem invokeItem = new GetAllPartyListInvokeItem(mCurrentTime, true, start);
		engine.invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, new RequestRefreshCallback());
	}
	
	private void requestLoadMore() {
		int start;
		if(mIsLoadNextDays) {
			start = 0;
		} else {
			start = mPullRefreshStart;
		}
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		GetAllPartyListInvokeItem invokeItem = new GetAllPartyListInvokeItem(mCurrentTime, false, start);
		engine.invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, new RequestLoadMoreCallback());
	}
	
	private void requestCalendarPartyList() {
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		GetAllPartyListInvokeItem invokeItem = new GetAllPartyListInvokeItem(mCurrentTime, false,0);
		engine.invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, new CalendarPartyListCallback());
	}
	
	private class PartyListCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			Result result = ((GetAllPartyListInvokeItem) item).getOutput();
			if (result.code == 0) {
				// An empty or missing list still counts as success: the no-data layout is shown
				// and the adapter gets an empty list.
				List<Party> parties = (ArrayList<Party>) result
						.get("object_list");
				if (ListUtils.isEmpty(parties)) {
					parties = new ArrayList<Party>();
					mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_DATA);
				} else {
					mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
				}
				// A full page means this day may hold more items. A short one makes the next
				// pull-up move to the next day.
				if(parties.size() == ConstantUtils.PAGER_NUMBER) {
					mIsLoadNextDays = false;
				} else {
					mIsLoadNextDays = true;
				}
				mPullRefreshStart = parties.size();
				// Replaces the adapter's contents, since this request loads the day from offset 0.
				mAdapter.setData(parties);
			} else {
				mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			// A failure flagged as from cache only keeps the loading layout. A server failure
			// shows the error toast and the no-network layout.
			if(!isFromCache) {
				ToastUtils.showHttpError();
				mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_NETWORK);
				LoadView.dismiss();
			} else {
				mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.LOADING);
			}
		}
	}
	
	private class CalendarPartyListCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			mListView.onRefreshComplete();
			mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
			LoadView.dismiss();
			Result result = ((GetAllPartyListInvokeItem) item)
					.getOutput();
			if (result.code == 0) {
				// Either flag still set means the old day's offsets no longer apply. They are
				// zeroed and the adapter is cleared before the new day's items go in.
				if (mIsLoadNextDays) {
					mIsLoadNextDays = false;
					mPullRefreshStart = 0;
					mAdapter.clear();
				}
				if (mIsLoadLastDays) {
					mIsLoadLastDays = false;
					mDownRefreshStart = 0;
					mAdapter.clear();
				}
				ArrayList<Party> parties = (ArrayList<Party>) result
						.get("object_list");
				if (parties == null) {
					parties = new ArrayList<Party>();
				}
				// Set after the flags are cleared above, so the new day's paging starts from this
				// page's size and its pull-down from offset 0.
				mPullRefreshStart = parties.size();
				mDownRefreshStart = 0;
				if (parties.size() == ConstantUtils.PAGER_NUMBER) {
					mIsLoadNextDays = false;
				} else {
					mIsLoadNextDays = true;
				}
				mAdapter.setData(parties);
			} else {
				// A non-zero code rolls mCurrentTime back to mLastTime only if a day-change flag
				// is set.
				resetTime();
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			ToastUtils.showHttpError();
			mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
			LoadView.dismiss();
			// Rolled back before resetTime, so the time is restored even when no flag is set, as
			// after setCurrentTime.
			mCurrentTime = mLastTime;
			mListView.onRefreshComplete();
			resetTime();
		}
	}
	private class RequestRefreshCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			mListView.onRefreshComplete();
			Result result = ((GetAllPartyListInvokeItem) item).getOutput();
			if(result.code == 0) {
				List<Party> parties = (ArrayList<Party>) result.get("object_list");
				if(parties == null) {
					parties = new ArrayList<Party>();
				}
				// A short page makes the next pull-down move to the previous day instead of
				// paging.
				if(parties.size() == ConstantUtils.PAGER_NUMBER) {
					mIsLoadLastDays = false;
				} else {
					mIsLoadLastDays = true;
				}
				// For example, with mDownRefreshStart at 0 and a page of 5 items, the next
				// pull-down starts at 5.
				mDownRefreshStart += parties.size();
				// The fetched items go on top, and the list scrolls to the first row to show them.
				mAdapter.addAll(0, parties);
				mListView.setSelection(0);
			} else {
				ToastUtils.showHttpError();
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			ToastUtils.showHttpError();
			mListView.onRefreshComplete();
			if(mIsLoadLastDays) {
				mCurrentTime = mLastTime;
				mIsLoadLastDays = false;
				if(mListener != null) {
					mListener.onDateChanged(mCurrentTime);
				}
			}
		}
	}
	
	private class RequestLoadMoreCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			mListView.onRefreshComplete();
			Result result = ((GetAllPartyListInvokeItem) item).getOutput();
			if(result.code == 0) {
				List<Party> parties = (ArrayList<Party>) result.get("object_list");
				if(parties == null) {
					parties = new ArrayList<Party>();
				}
				if(parties.size() == ConstantUtils.PAGER_NUMBER)
					mIsLoadNextDays = false;
				else 
					mIsLoadNextDays = true;
				// The offset accumulates, so the next pull-up continues after the items already
				// shown.
				mPullRefreshStart += parties.size();
				mAdapter.addAll(parties);
			} else  {
				ToastUtils.showHttpError();
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			ToastUtils.showHttpError();
			mListView.onRefreshComplete();
			
		}
	}
	
	/**
	 * Undoes a pending day change. Whichever flag is set restores mLastTime, clears that flag and
	 * notifies the listener; with no flag set it does nothing.
	 */
	private void resetTime() {
		if(mIsLoadNextDays) {
			mCurrentTime = mLastTime;
			mIsLoadNextDays = false;
			if(mListener != null) {
				mListener.onDateChanged(mCurrentTime);
			}
		}
		if(mIsLoadLastDays) {
			mCurrentTime = mLastTime;
			mIsLoadLastDays = false;
			if(mListener != null) {
				mListener.onDateChanged(mCurrentTime);
			}
		}
	}
	
	/**
	 * Receives the new time whenever a pull crosses a day boundary or a failed change is rolled
	 * back.
	 */
	public interface OnDateChangedListeren {
		void onDateChanged(long currentTime);
	}
}
