/*
 * Shows a paged list of friends' parties in a pull-to-refresh list, with a LoadingLayout as its
 * empty view for the loading, no-data and no-network states. The first load in initView, both pull
 * gestures and the LoadingLayout reload click each set two flags and then call
 * requestGetFriendPartyList. The asynchronous reply comes back to handleSuccess or handleFailure,
 * which read those flags to decide whether to replace or append adapter data and whether to change
 * the LoadingLayout. After each successful page, setListViewStatue enables pull-up loading only
 * when the page came back full.
 */
package com.obrevan.shiju.fragment;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.SearchEventActivity;
import com.obrevan.shiju.adapter.EventAdapter;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.GetFriendPartyListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.LoadingLayout.LoadingLayoutClickListener;
import com.obrevan.shiju.widget.LoadingLayout.ShowType;

import java.util.List;

public class EventFragment extends BaseFragment implements OnRefreshListener2,LoadingLayoutClickListener,HttpEngineCallback{
	private PullToRefreshListView mListView;
	private EventAdapter mAdapter;
	/**
	 * True makes the next successful reply replace the adapter data, false appends it; set just
	 * before each request and read in handleSuccess.
	 */
	private boolean mIsRefresh;
	/**
	 * Whether the next reply may change the LoadingLayout state; pull gestures clear it so their
	 * replies leave the layout as it is.
	 */
	private boolean mIsExitLoading;
	private LoadingLayout mLoadingLayout;
	
	@Override
	protected int setContentView() {
		return R.layout.fragment_event;
	}

	@Override
	protected void initView() {
		mLoadingLayout = findViewByIds(R.id.loadLayout);
		mLoadingLayout.setReloadListener(this);
		setSearchAllPartyClickListener();
		
		mListView = findViewByIds(R.id.pullToRefreshListView);
		mListView.setMode(Mode.BOTH);
		
		// The arguments select the end (pull-up) side only, so only the pull-up labels get the
		// load-more text.
		ILoadingLayout endLabels  = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.load_more));
		endLabels.setRefreshingLabel(getString(R.string.refreshing_load_more));
		endLabels.setReleaseLabel(getString(R.string.release_load_more));
		
		// The LoadingLayout is shown by the list whenever the adapter is empty, so it stays
		// visible until data arrives.
		mListView.setEmptyView(mLoadingLayout);
		
		mListView.setOnRefreshListener(this);
		
		mAdapter = new EventAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		
		mIsRefresh = true;
		mIsExitLoading = true;
		
		// The only call that passes true, so only this first load may be answered from cache.
		requestGetFriendPartyList(true, 0);
	}
	
	private void setSearchAllPartyClickListener(){
		
		findViewByIds(R.id.ivSearch).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchEventActivity.class));
			}
		});
	}
	
	/**
	 * size is the offset sent to the server: 0 reloads from the top, the adapter's current count
	 * fetches the next page. isCache picks CACHE_SERVER_SAME_RESULT_ONE_CALL instead of SERVER_ONLY,
	 * and only the first load passes true.
	 */
	private void requestGetFriendPartyList(boolean isCache, int size){
		HttpEngine httpEngine = getAccessTokenHttpEngine();
		int invokeType = isCache ? HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL : HttpInvokeType.SERVER_ONLY;
		GetFriendPartyListInvokeItem getFriendPartyListInvokeItem = new GetFriendPartyListInvokeItem(size);
		httpEngine.invokeAsync(getFriendPartyListInvokeItem, invokeType, true, this);
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		mIsRefresh = true;
		mIsExitLoading = false;
		requestGetFriendPartyList(false, 0);
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		mIsRefresh = false;
		mIsExitLoading = false;
		// The current item count is the offset: with 20 parties loaded, the next page is requested
		// from 20.
		requestGetFriendPartyList(false, mAdapter.getDataSize());
	}
	
	@Override
	public void click() {
		mIsRefresh = true;
		mIsExitLoading = true;
		requestGetFriendPartyList(false, 0);
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		// Stops the refresh indicator before the result code is checked, so both the success and
		// the error path end the gesture.
		mListView.onRefreshComplete();
		
		Result result = ((GetFriendPartyListInvokeItem) item).getOutput();
		if(result.code == 0){
			@SuppressWarnings("unchecked")
			List<Party> list = (List<Party>) result.get("object_list");
			if (mIsExitLoading) {
				if (ListUtils.isEmpty(list)) {
					mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
				}else{
					mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
				}
			}
			if(mIsRefresh){
				mAdapter.setData(list);
			}else {
				mAdapter.addAll(list);
			}
			// Uses the size of the page just received, not the adapter total, to judge whether
			// more pages exist.
			setListViewStatue(list);
		}
		else {
			if (mIsExitLoading) {
				mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
			}
		}

	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
		// A failed cache read only shows LOADING; the toast, stopping the indicator and NO_NETWORK
		// are kept for a failed server call.
		if (isCache) {
			mLoadingLayout.ShowLayoutType(ShowType.LOADING);
		}else {
			ToastUtils.showHttpError();
			mListView.onRefreshComplete();
			if (mIsExitLoading) {
				mLoadingLayout.ShowLayoutType(ShowType.NO_NETWORK);
			}
		}
	}
	
	/**
	 * A page with exactly PAGER_NUMBER items may have more behind it, so both pulls stay on; an
	 * empty or shorter page switches to PULL_FROM_START, which turns off pull-up.
	 */
	private void setListViewStatue(List<Party> list){
		if(ListUtils.isEmpty(list) ){
			mListView.setMode(Mode.PULL_FROM_START);
		}else if(list.size() == ConstantUtils.PAGER_NUMBER){ 
			mListView.setMode(Mode.BOTH);
		}else{
			mListView.setMode(Mode.PULL_FROM_START);
		}
	} 
}
