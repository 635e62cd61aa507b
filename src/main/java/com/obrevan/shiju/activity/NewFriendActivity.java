/*
 * Shows the friend requests the user has received as a paged, pull-to-refresh list. Loads come
 * from three triggers: the first load or the loading layout's retry, pull-down, and pull-up. Each
 * trigger sets two flags before calling requestFriendRequestList. handleSuccess reads those flags
 * to decide whether the loading layout shows the outcome and whether the page replaces or extends
 * the adapter's data. Every returned request still unread by its target gets a fire-and-forget
 * mark-read call. An UPDATE_NEW_FRIEND broadcast swaps matching entries in place.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.NewFriendAdapter;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.httpInvokeItem.FriendRequestMarkReadInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetFriendRequestListInvoteItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.LoadingLayout.LoadingLayoutClickListener;
import com.obrevan.shiju.widget.LoadingLayout.ShowType;

import java.util.List;

/**
 * 点击新的朋友进来的页面
 */
public class NewFriendActivity extends BaseActivity implements HttpEngineCallback, OnRefreshListener2<ListView>, LoadingLayoutClickListener{
	/** 好友请求的状态发生变化 */
	public static final String UPDATE_NEW_FRIEND = "update_new_friend_statue";
	private PullToRefreshListView mListView;
	/** 好友请求列表的适配器 */
	private NewFriendAdapter mAdapter;
	private LoadingLayout mLoadingLayout;
	/**
	 * True when a response should replace the adapter's data (offset 0 loads); false when it
	 * should be appended (pull-up).
	 */
	private boolean mIsRefresh;
	/** 是否由加载布局显示请求结果 */
	private boolean mIsExitLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		initView();
	}
	
	private void initView() {
		// 点过通知栏的消息进来，需要更新状态
		Intent intent = getIntent();
		// A push entry marks the new-friend notification as read in preferences; the boolean is
		// read only when the extra exists.
		if (intent.hasExtra("fromPush")) {
			boolean fromPush = intent.getBooleanExtra("fromPush", false);
			if (fromPush) {
				PreferencesUtils.setNewFriendRequestRead();
			}
		}
		mListView = findViewByIds(R.id.listView);
		mLoadingLayout = findViewByIds(R.id.loadLayout);
		mLoadingLayout.ShowLayoutType(ShowType.LOADING);
		mLoadingLayout.setReloadListener(this);
		// Starts with no data; the first successful response fills it through setData because
		// mIsRefresh is true.
		mAdapter = new NewFriendAdapter(null, mContext, R.layout.activity_new_friend_item);
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mIsExitLoading = true;
		mIsRefresh = true;
		requestFriendRequestList(0);
	}

	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.new_friend_activity_title);
		return true;
	}
	
	/**
	 * 获取现有的好友请求列表
	 */
	private void requestFriendRequestList(int offset) {
		GetFriendRequestListInvoteItem item = new GetFriendRequestListInvoteItem(offset);
		getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, this);
	}
	
	/**
	 * 将接收到的未读好友请求标记为已读
	 */
	private void friendRequestMarkRead(FriendRequest friendRequest) {
		// Only requests still unread by their target are sent. The call has no callback, so its
		// result never reaches handleSuccess, which casts every item to the list request type.
		if(friendRequest.getTargetUnread()) {
			FriendRequestMarkReadInvokeItem item = new FriendRequestMarkReadInvokeItem(friendRequest.getTargetUserId());
			getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, null);
		}
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		mListView.onRefreshComplete();
		HttpInvokeWrapper.Result result = ((GetFriendRequestListInvoteItem)item).getOutput();
		// A non-zero code toasts an error and, if the loading layout owns the result, shows the
		// empty state.
		if(result.code == 0) {
			List<FriendRequest> allItems = (List<FriendRequest>) result.get("object_list");
			if(mIsExitLoading) {
				if(ListUtils.isEmpty(allItems)) {
					mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
				} else {
					mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
				}
			}

			if(mIsRefresh) {
				mAdapter.setData(allItems);
			} else {
				mAdapter.addAll(allItems);
			}
			setListViewStatue(allItems);
			
			// Every item on this page, whether replacing or appended, gets a mark-read request if
			// it is still unread.
			for(FriendRequest friendRequest : allItems) {
				friendRequestMarkRead(friendRequest);
			}
		}else {
			ToastUtils.showHttpError();
			if(mIsExitLoading) {
				mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
			}
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
		ToastUtils.showHttpError();
		mListView.onRefreshComplete();
		// The no-network state appears only when the loading layout owns the result; otherwise the
		// current list stays visible.
		if(mIsExitLoading) {
			mLoadingLayout.ShowLayoutType(ShowType.NO_NETWORK);
		}
	}

	@Override
	public void click() {
		// The retry uses the same state as the first load, so the result drives the loading layout
		// and replaces the list.
		mIsExitLoading = true;
		mIsRefresh = true;
		requestFriendRequestList(0);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down keeps the list on screen, so the loading layout is left alone, and page 0
		// replaces the data.
		mIsExitLoading = false;
		mIsRefresh = true;
		requestFriendRequestList(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsExitLoading = false;
		mIsRefresh = false;
		// The offset is the number of items already shown: with 20 loaded items, the request
		// starts at offset 20 and the result is appended.
		requestFriendRequestList(mAdapter.getCount());
	}
	
	private void setListViewStatue(List<FriendRequest> allItems) {
		if(ListUtils.isEmpty(allItems)) {
			mListView.setMode(Mode.PULL_FROM_START);
		}else {
			// 满一页时才允许上拉加载更多
			if(allItems.size() == ConstantUtils.PAGER_NUMBER) {
				mListView.setMode(Mode.BOTH);
			}else {
				mListView.setMode(Mode.PULL_FROM_START);
			}
		}
	}
	
	@Override
	protected IntentFilter getIntentFilter() {
		return new IntentFilter(UPDATE_NEW_FRIEND);
	}
	
	@Override
	protected void onReceiver(Intent intent) {
		FriendRequest request = intent.getParcelableExtra("object");
		// Every entry whose source user id matches the broadcast request is replaced in place;
		// index advances for every entry so it stays equal to the adapter position.
		List<FriendRequest> datas = mAdapter.getData();
		int index = 0;
		for(FriendRequest req : datas) {
			if(req.getSourceUser().getId().equals(request.getSourceUser().getId())) {
				mAdapter.replace(index, request);
			}
			index++;
		}
		
	}

}
