/*
 * Loads the party list for one chosen time into a pull-to-refresh list and keeps its paging
 * offsets. requestHttp routes four request types to builders that each send an asynchronous
 * request through the access-token engine, each with its own callback. A full load, from the retry
 * click or a calendar date, replaces the adapter data and resets both offsets, while pull-down
 * prepends rows and pull-up appends rows. mCurrentTime is shared by all requests, and mLastTime
 * lets a failed calendar load roll it back.
 */
package com.obrevan.shiju.mode.timeaxis;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.adapter.TimeAxisAdapter;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.GetParticpantPartyListInvoteItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;
import com.obrevan.shiju.widget.LoadingLayout;

import java.util.ArrayList;

public class TimeAxisHttpMode implements LoadingLayout.LoadingLayoutClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Request types accepted by requestHttp; its switch ignores any other value.
	 */
	public static final int PULL_DOWN = 0;
	public static final int PULL_UP = 1;
	// 获取party列表
	public static final int GET_PARTY_LIST = 2;
	// 根据日历获取party列表
	public static final int CALENDAR_GET_PARTY = 3;

	/**
	 * Offset sent with pull-down requests; a full load resets it to 0 and each non-empty pull-down
	 * result grows it.
	 */
	private int mDownRefreshStart;
	/**
	 * Offset sent with pull-up requests; a full load of 20 rows sets it to 20, and a load-more of
	 * 10 raises it to 30 so the next pull-up asks from 30.
	 */
	private int mPullRefreshStart;
	private TimeAxisAdapter mAdapter;
	private PullToRefreshListView mListView;
	private LoadingLayout mLoadingLayout;
	/**
	 * Previous value of mCurrentTime, restored when a calendar load fails.
	 */
	private long mLastTime;
	private long mCurrentTime;

	public TimeAxisHttpMode(TimeAxisAdapter adapter,
			PullToRefreshListView listView, LoadingLayout loadingLayout) {
		mAdapter = adapter;
		mListView = listView;
		// BOTH enables the pull-down and pull-up callbacks below; the layout starts in SUCCESS
		// until a load reports otherwise.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mLoadingLayout = loadingLayout;
		mLoadingLayout.setReloadListener(this);
		mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
		// Both times start at now, so a calendar failure before any date change rolls back to the
		// same value.
		mCurrentTime = System.currentTimeMillis();
		mLastTime = mCurrentTime;
	}

	/**
	 * Changes the time and reloads from the server, showing a blocking loader that the calendar
	 * callback dismisses on success or failure.
	 */
	public void setCurrentTime(Context context, long currentTime) {
		mLastTime = mCurrentTime;
		this.mCurrentTime = currentTime;
		requestHttp(CALENDAR_GET_PARTY);
		LoadView.show(context);
	}

	/**
	 * Only records the time; the next request of any type uses it, and no reload happens here.
	 */
	public void setCurrentTime(long currentTime) {
		mLastTime = mCurrentTime;
		this.mCurrentTime = currentTime;
	}

	@Override
	public void click() {
		// Retry from the loading layout; passes true so the request goes to the server only.
		requestHttp(GET_PARTY_LIST, true);
	}

	/**
	 * Only GET_PARTY_LIST reads params, and it needs a Boolean as params[0], or the index or cast
	 * fails.
	 */
	public void requestHttp(int type, Object... params) {
		switch (type) {
		case PULL_DOWN:
			requestRefresh();
			break;
		case PULL_UP:
			requestLoadMore();
			break;
		case CALENDAR_GET_PARTY:
			requestCalendarPartyList();
			break;
		case GET_PARTY_LIST:
			requestPartyList(params);
			break;
		}
	}

	/**
	 * serverOnly selects SERVER_ONLY; false selects the other engine type, and the callback then
	 * treats results with fromCache true differently.
	 */
	private void requestPartyList(Object... params) {
		boolean serverOnly = (Boolean) params[0];
		int invokeType = serverOnly ? HttpInvokeType.SERVER_ONLY : HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL;
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		// False and offset 0 ask for the first page for mCurrentTime, the same request the
		// calendar load sends.
		GetParticpantPartyListInvoteItem item = new GetParticpantPartyListInvoteItem(
				mCurrentTime, false, 0);
		engine.invokeAsync(item, invokeType, true, new PartyListCallback());
	}

	private class PartyListCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
			HttpInvokeWrapper.Result result = ((GetParticpantPartyListInvoteItem) item)
					.getOutput();
			if (result.code == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Party> lists = (ArrayList<Party>) result
						.get("object_list");
				mDownRefreshStart = 0;
				// On an empty result mPullRefreshStart goes back to 0, as in the calendar callback.
				if (ListUtils.isEmpty(lists)) {
					mPullRefreshStart = 0;
					mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_DATA);
				} else {
					mPullRefreshStart = lists.size();
					mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
				}
				mAdapter.setData(lists);
			} else if (!fromCache) {
				mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_NETWORK);
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isCache) {
			// A cache failure shows LOADING rather than an error, while a server failure toasts,
			// shows NO_NETWORK and dismisses the blocking loader.
			if (!isCache) {
				ToastUtils.showHttpError();
				mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_NETWORK);
				LoadView.dismiss();
			} else {
				mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.LOADING);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestHttp(PULL_DOWN);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestHttp(PULL_UP);
	}

	/**
	 * Pull-down passes true and mDownRefreshStart; every path in its callback calls
	 * onRefreshComplete to end the pull gesture.
	 */
	private void requestRefresh() {
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		GetParticpantPartyListInvoteItem item = new GetParticpantPartyListInvoteItem(
				mCurrentTime, true, mDownRefreshStart);
		engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true,
				new RequestRefreshCallback());
	}

	private class RequestRefreshCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
			mListView.onRefreshComplete();
			HttpInvokeWrapper.Result result = ((GetParticpantPartyListInvoteItem) item)
					.getOutput();
			if (result.code == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Party> lists = (ArrayList<Party>) result
						.get("object_list");
				// Rows go to the top and the list scrolls there, e.g. 3 new rows move
				// mDownRefreshStart from 0 to 3; an empty result changes nothing.
				if (!ListUtils.isEmpty(lists)) {
					mDownRefreshStart += lists.size();
					mAdapter.addAll(0, lists);
					mListView.setSelection(0);
				}
			} else {
				ToastUtils.showHttpError();
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean fromCache) {
			ToastUtils.showHttpError();
			mListView.onRefreshComplete();
		}
	}

	/**
	 * Pull-up asks from mPullRefreshStart, the count of rows received since the last full load.
	 */
	private void requestLoadMore() {
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		GetParticpantPartyListInvoteItem item = new GetParticpantPartyListInvoteItem(
				mCurrentTime, false, mPullRefreshStart);
		engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true,
				new RequestLoadMoreCallback());
	}

	private class RequestLoadMoreCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
			mListView.onRefreshComplete();
			HttpInvokeWrapper.Result result = ((GetParticpantPartyListInvoteItem) item)
					.getOutput();
			if (result.code == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Party> lists = (ArrayList<Party>) result
						.get("object_list");
				if (!ListUtils.isEmpty(lists)) {
					mPullRefreshStart += lists.size();
					// Rows are appended at the end; an empty result leaves the offset as is, so
					// the next pull-up repeats the same offset.
					mAdapter.addAll(lists);
				}
			} else {
				ToastUtils.showHttpError();
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean fromCache) {
			ToastUtils.showHttpError();
			mListView.onRefreshComplete();
		}
	}

	private void requestCalendarPartyList() {
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		GetParticpantPartyListInvoteItem item = new GetParticpantPartyListInvoteItem(
				mCurrentTime, false, 0);
		engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true,
				new CalendarPartyListCallback());
	}

	private class CalendarPartyListCallback implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
			// Dismissed first, so the loader from setCurrentTime(Context, long) closes whatever
			// the result.
			LoadView.dismiss();
			HttpInvokeWrapper.Result result = ((GetParticpantPartyListInvoteItem) item)
					.getOutput();
			if (result.code == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Party> lists = (ArrayList<Party>) result
						.get("object_list");
				mDownRefreshStart = 0;
				if (ListUtils.isEmpty(lists)) {
					mPullRefreshStart = 0;
					mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_DATA);
				} else {
					mPullRefreshStart = lists.size();
					mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.SUCCESS);
				}
				mAdapter.setData(lists);
			} else {
				// Unlike the retry callback, a server error code here clears the list and shows
				// NO_DATA.
				mLoadingLayout.ShowLayoutType(LoadingLayout.ShowType.NO_DATA);
				mAdapter.setData(null);
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean fromCache) {
			ToastUtils.showHttpError();
			LoadView.dismiss();
			// Rolls the time back to its value before setCurrentTime, so later pull requests use
			// the date whose rows are still shown; the list is left unchanged.
			mCurrentTime = mLastTime;
		}
	}
}
