/*
 * Shows a party's participants in a pull-to-refresh list, split by status into four tabs. On
 * create it loads the whole list once through the HTTP engine. handleSuccess stores the list in
 * mData, and showData copies the entries whose status equals mType into the adapter. A tab click
 * only changes mType and filters the stored list again, without a new request. Pull-to-refresh and
 * the loading layout's reload click both fetch from the server, and mIsExitLoading decides whether
 * the result also changes the loading layout's state.
 */
package com.obrevan.shiju.activity;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.PartyParticipantAdapter;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.httpInvokeItem.GetPartyParticipantListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.LoadingLayout.ShowType;

import java.util.ArrayList;
import java.util.List;

public class PartyParticipantListActivity extends BaseActivity implements
		OnClickListener, HttpEngineCallback,
		LoadingLayout.LoadingLayoutClickListener,
		OnRefreshListener<ListView> {

	/**
	 * Status values compared with Participant.getStatus(); since mType only ever takes these four
	 * values, participants with any other status, such as 2, appear in no tab.
	 */
	public static final int WAITTING_JOIN_TYPE = 0;
	public static final int JOINED_TYPE = 1;
	public static final int APPLY_TYPE = 3;
	public static final int EXIT_TYPE = 4;
	
	private RelativeLayout mJoinedTabLayout;
	private RelativeLayout mWaitJoinedTabLayout;
	private RelativeLayout mApplyLayout;
	private RelativeLayout mExitLayout;
	private PullToRefreshListView mListView;
	private PartyParticipantAdapter mAdapter;
	private LoadingLayout mLoadingLayout;
	private List<Participant> mData;
	/**
	 * Default tab, and the only one ever shown when the tab bar is hidden for other viewers.
	 */
	private int mType = JOINED_TYPE;
	/**
	 * True when a load result should also set mLoadingLayout's state (first load or reload click);
	 * false for a pull refresh.
	 */
	private boolean mIsExitLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_participant);
		initView();
	}
	
	
	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.party_participant_activity_title);
		return true;
	}

	
	private void initView(){
		mListView = findViewByIds(R.id.pullToRefreshListView);
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		mLoadingLayout = findViewByIds(R.id.loadLayout);
		mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
		mLoadingLayout.setReloadListener(this);
		// mData is still null here, so the adapter only gets rows later through setData in
		// showData.
		mAdapter = new PartyParticipantAdapter(mData, this, R.layout.activity_participant_list_item);
		mListView.setAdapter(mAdapter);
		Guid userId = (Guid) getIntent().getSerializableExtra("userId");
		// Tabs get click listeners only when the viewer's stored id matches the "userId" extra;
		// otherwise the tab fields stay null.
		if (PreferencesUtils.getUserId().equals(userId)) {
			mJoinedTabLayout = findViewByIds(R.id.joinedLayout);
			mJoinedTabLayout.setOnClickListener(this);
			mWaitJoinedTabLayout = findViewByIds(R.id.waitingJoinedLayout);
			mWaitJoinedTabLayout.setOnClickListener(this);
			mApplyLayout = findViewByIds(R.id.applyLayout);
			mApplyLayout.setOnClickListener(this);
			mExitLayout = findViewByIds(R.id.exitLayout);
			mExitLayout.setOnClickListener(this);
		}else {
			findViewById(R.id.topLayout).setVisibility(View.GONE);
		}
		// The first load counts as a visible load, so its result sets the loading layout to
		// SUCCESS or NO_DATA.
		mIsExitLoading = true;
		requestPartyParticipantList(false);
	}
	
	private void requestPartyParticipantList(boolean isRefresh){
		// The party id is read from the intent on every call, so refreshes reload the same party.
		Guid partyId = (Guid) getIntent().getSerializableExtra("partyId");
		// The invoke type tells the engine whether this call is a refresh or a first load.
		int invokeType = isRefresh ? HttpInvokeType.SERVER_ONLY : HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL;
		HttpEngine engnie = getAccessTokenEngine();
		GetPartyParticipantListInvokeItem itemInvokeItem = new GetPartyParticipantListInvokeItem(partyId);
		engnie.invokeAsync(itemInvokeItem, invokeType, true, this);
	}
	
	/**
	 * Does nothing when mData is null; an empty list clears the rows shown before.
	 */
	private void showData(){
		if (mData != null) {
			// Filters into a new list and leaves mData whole, so later tab switches can filter
			// again; e.g. statuses [1, 0, 1, 4] with mType 1 show the first and third entries.
			List<Participant> data = new ArrayList<Participant>();
			for (Participant participant : mData) {
				if (mType == participant.getStatus()) {
					data.add(participant);
				}
			}
			mAdapter.setData(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.joinedLayout:
			// Clicking the tab already selected does nothing.
			if (mType != JOINED_TYPE) {
				mType = JOINED_TYPE;
				showTab(mJoinedTabLayout, mWaitJoinedTabLayout, mApplyLayout, mExitLayout);
				showData();
			}
			break;
        case R.id.waitingJoinedLayout:
        	if (mType != WAITTING_JOIN_TYPE) {
				mType = WAITTING_JOIN_TYPE;
				showTab(mWaitJoinedTabLayout, mJoinedTabLayout, mApplyLayout, mExitLayout);
				showData();
			}
			break;
        case R.id.applyLayout:
        	if (mType != APPLY_TYPE) {
				mType = APPLY_TYPE;
				showTab(mApplyLayout, mWaitJoinedTabLayout, mJoinedTabLayout, mExitLayout);
				showData();
			}
			break;
        case R.id.exitLayout:
        	if (mType != EXIT_TYPE) {
				mType = EXIT_TYPE;
				showTab(mExitLayout, mWaitJoinedTabLayout, mJoinedTabLayout, mApplyLayout);
				showData();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The first argument is the selected tab (color_1 text, indicator VISIBLE) and the rest are
	 * deselected (color_15, indicator INVISIBLE so it keeps its space); each layout must have a
	 * TextView at child 0 and a view at child 1, or the casts and calls fail.
	 */
	private void showTab(Object ...layouts){
		int length = layouts.length;
		for (int i = 0; i < length; i++) {
			RelativeLayout relativeLayout = (RelativeLayout) layouts[i];
			TextView textView = (TextView) relativeLayout.getChildAt(0);
			View view = relativeLayout.getChildAt(1);
			if (i == 0) {
				textView.setTextColor(getResources().getColor(R.color.color_1));
				view.setVisibility(View.VISIBLE);
			}else {
				textView.setTextColor(getResources().getColor(R.color.color_15));
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isFromCache) {
		// The refresh header and LoadView are closed on every success, whether the call came from
		// a pull refresh or a normal load.
		mListView.onRefreshComplete();
		LoadView.dismiss();
		GetPartyParticipantListInvokeItem item = (GetPartyParticipantListInvokeItem) httpInvokeItem;
		Result result = item.getOutput();
		if (result.code == 0) {
			@SuppressWarnings("unchecked")
			List<Participant> data = (List<Participant>) result.get("object_list");
			// A null or empty list shows NO_DATA only for visible loads; a pull refresh just
			// replaces the rows.
			if (mIsExitLoading) {
				if (ListUtils.isEmpty(data)) {
					mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
				} else {
					mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
				}
			}	
			// mData is replaced before showData so the current tab filters the new list; a null
			// list leaves the adapter's previous rows in place.
			mData = data;
			showData();
		} else {
			// A non-zero code keeps the old mData and rows.
			if (mIsExitLoading) {
				mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
			}
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isFromCache) {
		// A cache failure only switches to LOADING; the toast, the refresh header and LoadView are
		// handled only for non-cache failures.
		if (isFromCache) {
			mLoadingLayout.ShowLayoutType(ShowType.LOADING);
		}else {
			LoadView.dismiss();
			ToastUtils.showHttpError();
			mListView.onRefreshComplete();
			if (mIsExitLoading) {
				mLoadingLayout.ShowLayoutType(ShowType.NO_NETWORK);
			}
		}
	}

	@Override
	public void click() {
		// A reload from the loading layout is a visible load and goes to the server only.
		mIsExitLoading = true;
		requestPartyParticipantList(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull refresh leaves the loading layout state alone; on failure the user sees only the
		// toast.
		mIsExitLoading = false;
		requestPartyParticipantList(true);
	}

}
