/*
 * One fragment class serves three message tabs, chosen by the "type" argument that getInstance
 * stores: invitation cards, event applications and notices. The first two tabs fill mListView
 * through requestData; its replies land in this class's handleSuccess and handleFailure, and each
 * successful reply also sends a mark-read request. The notice tab hides mListView and loads
 * greetings into mGreetListView through getGreetingData with its own callback, and lets the user
 * accept a greeting through updateAcceptGreeting. mIsRefresh and mIsExitLoading are set before
 * each request and decide whether a reply replaces or appends data and whether it changes the
 * LoadingLayout. Only the invitation tab registers a broadcast filter, which it uses to drop a
 * card by party id.
 */
package com.obrevan.shiju.fragment;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.MessageCenterActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.adapter.CommentAdapter;
import com.obrevan.shiju.adapter.EventApplyAdapter;
import com.obrevan.shiju.adapter.GreetingAdapter;
import com.obrevan.shiju.adapter.GreetingAdapter.AcceptGreetingListener;
import com.obrevan.shiju.adapter.InvitationCardAdapter;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.entity.UserGreeting;
import com.obrevan.shiju.httpInvokeItem.AcceptGreetInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetGreetListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetMessageCenterInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.httpInvokeItem.MarkReadOfGreetInvokeItem;
import com.obrevan.shiju.httpInvokeItem.MarkReadParticipantsInvokeItem;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadingLayout;
import com.obrevan.shiju.widget.LoadingLayout.LoadingLayoutClickListener;
import com.obrevan.shiju.widget.LoadingLayout.ShowType;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends BaseFragment implements HttpEngineCallback, LoadingLayoutClickListener{
	
	private MessageCenterActivity mActivity;
	/**
	 * Values for the "type" argument; mType decides the adapter, the visible list and the request
	 * parameters.
	 */
	public static final int INVITATION_CARD_TYPE = 0;
	public static final int EVENT_APPLY_TYPE = 1;
	public static final int NOTICE_TYPE = 2; 
	private int mType;
	private CommentAdapter<Participant> mAdapter;
	private GreetingAdapter mGreetingAdapter;
	private boolean mIsRefresh;
	private boolean mIsExitLoading;
	private LoadingLayout mLoadingLayout;
	/**
	 * Broadcast action heard only by the invitation tab; its intent carries the party Guid under
	 * the "partyId" extra.
	 */
	public static final String UPDATE_INVITATION_CARD = "message_center_fragment_update_invitation";
	/**
	 * Notified after each successful message or greeting reply; may be null, and every use checks
	 * for that.
	 */
	private WhetherShowUnReadDotListener mWhetherShowUnReadDotListener; 
	
	private PullToRefreshListView mListView,mGreetListView;
	
	/**
	 * Stores the type in the arguments Bundle so that it can be read back in getIntentFilter.
	 */
	public static MessageCenterFragment getInstance(int type){
		MessageCenterFragment messageCenterFragment = new MessageCenterFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		messageCenterFragment.setArguments(bundle);
		return messageCenterFragment;
	} 

	@Override
	protected int setContentView() {
		return R.layout.fragment_invitation_card;
	}

	@Override
	protected IntentFilter getIntentFilter() {
		// mType is assigned only here; initView, requestData and onReceiver all read it, so they
		// rely on this method having run first.
		mType = getArguments().getInt("type");
		return mType == INVITATION_CARD_TYPE ? new IntentFilter(UPDATE_INVITATION_CARD) : null;
				 
	}

	@Override
	protected void onReceiver(Intent intent) {
		if (mType == INVITATION_CARD_TYPE) {
			Guid partyId = (Guid) intent.getSerializableExtra("partyId");
			update(partyId);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		// Cleared in onDestroy; the greeting and accept callbacks check it for null so that
		// replies arriving after destruction are skipped.
		mActivity = (MessageCenterActivity) getActivity();
		
		mLoadingLayout = findViewByIds(R.id.loadLayout);
		mLoadingLayout.setReloadListener(this);
		mLoadingLayout.ShowLayoutType(ShowType.LOADING);
		// The first load may change the LoadingLayout; pull gestures clear this for their replies.
		mIsExitLoading = true;
		
		mListView = findViewByIds(R.id.pullToRefreshListView);
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsExitLoading = false;
				mIsRefresh = true;
				requestData(0);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsExitLoading = false;
				mIsRefresh = false;
				// The adapter count is the offset, so the next page starts right after the rows
				// already shown.
				requestData(mAdapter.getCount());
			}
		});
		mGreetListView = findViewByIds(R.id.pullToRefreshGreetListView);
		mGreetListView.setMode(Mode.PULL_FROM_START);
		mGreetListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			// getGreetingData takes no offset and its reply always replaces the greeting data, so
			// a pull-up reloads the same list and mIsRefresh has no effect on it.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsExitLoading = false;
				mIsRefresh=false;
				getGreetingData();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsExitLoading = false;
				mIsRefresh=true;
				getGreetingData();
			}
		});
		
		if (mType == INVITATION_CARD_TYPE) {
			mAdapter = new InvitationCardAdapter(null, getActivity(), R.layout.invitation_card_item);
			mListView.setAdapter(mAdapter);
			mGreetListView.setVisibility(View.GONE);
			mIsRefresh = true;
			requestData(0);
			
		}else if(mType == EVENT_APPLY_TYPE){
			
			mAdapter = new EventApplyAdapter(null, getActivity(), R.layout.event_apply_item);
			mListView.setAdapter(mAdapter);
			mGreetListView.setVisibility(View.GONE);
			mIsRefresh = true;
			requestData(0);
		}else if(mType == NOTICE_TYPE){
			
			// The notice tab still creates mAdapter but attaches it to no list; only
			// mGreetListView is shown.
			mAdapter = new EventApplyAdapter(null, getActivity(), R.layout.event_apply_item);
			mGreetingAdapter = new GreetingAdapter(null, getActivity() , R.layout.greeting_item);
			mGreetListView.setAdapter(mGreetingAdapter);
			mListView.setVisibility(View.GONE);
			
			mGreetingAdapter.setAcceptGreetingClickListener(new AcceptGreetingListener() {
				
				@Override
				public void acceptGreetingClickListener(View view, User user) {
					// The row view is passed on so that the reply can show or hide the accept
					// button of that row.
					updateAcceptGreeting(view, user);
				}
			});
			mIsRefresh = true;
			getGreetingData();
		}
	}
	
	private void requestData(int offset){
		// The invitation tab sends status 0 with isReadable false; the other tabs send status 2
		// with true.
		int statue = mType == INVITATION_CARD_TYPE ? 0 : 2;
		boolean isReadable = mType == INVITATION_CARD_TYPE ? false : true;
		GetMessageCenterInvokeItem getMessageCenterInvokeItem = new GetMessageCenterInvokeItem(statue, isReadable, offset);
		HttpEngine httpEngine = getAccessTokenHttpEngine();
		httpEngine.invokeAsync(getMessageCenterInvokeItem, HttpInvokeType.SERVER_ONLY, true, this);
	}
	
	/**
	 * flag所有消息状态为已读
	 */
	private void requestMarkRead(){
		MarkReadParticipantsInvokeItem invokeItem = new MarkReadParticipantsInvokeItem();
		HttpEngine httpEngine = getAccessTokenHttpEngine();
		// The null callback means the mark-read reply is not handled here.
		httpEngine.invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		mListView.onRefreshComplete();
		Result result = ((GetMessageCenterInvokeItem)item).getOutput();
		if (result.code == 0) {
			if (mWhetherShowUnReadDotListener != null) {
				mWhetherShowUnReadDotListener.setWhetherShowUnReadDot();
			}
			
			List<Participant> list = (List<Participant>) result.get("object_list");
			if (mIsExitLoading) {
				if (ListUtils.isEmpty(list)) {
					mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
				}else{
					mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
				}
			}
			if (mIsRefresh) {
				mAdapter.setData(list);
			}else{
				mAdapter.addAll(list);
			}
			// Runs after every successful page, both refreshes and appended pages.
			requestMarkRead();
			setListViewStatue(list);
		}else {
			if (mIsExitLoading) {
				mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
			}
		}
		
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
		// One failure handler stops the indicators of both lists, whichever of them made the
		// request.
		if (mIsExitLoading) {
			mLoadingLayout.ShowLayoutType(ShowType.NO_NETWORK);
		}
		mListView.onRefreshComplete();
		mGreetListView.onRefreshComplete();
		ToastUtils.showHttpError();
	}
	
	/**
	 * Removes the first participant whose party id equals the Guid and returns straight away, so
	 * the loop never continues over a list it has just changed; if there is no match, nothing
	 * changes.
	 */
	private void update(Guid guid){
		List<Participant> list = mAdapter.getData();
		for(Participant participant : list){
			if (participant.getParty().getId().equals(guid)) {
				mAdapter.remove(participant);
				return;
			}
		}
	}

	/**
	 * The LoadingLayout reload button: both flags are set so the reply replaces the data and
	 * updates the layout.
	 */
	@Override
	public void click() {
		mIsExitLoading = true;
		mIsRefresh = true;
		// Only the notice tab has a greeting adapter; the other tabs reload through requestData.
		if (mGreetingAdapter != null) {
			getGreetingData();
		}
		if (mGreetingAdapter == null) {
			requestData(0);
		}
	}
	
	private void setListViewStatue(List<Participant> list){
		if(ListUtils.isEmpty(list) ){
			mListView.setMode(Mode.PULL_FROM_START);
		}else if(list.size() == ConstantUtils.PAGER_NUMBER){ 
			mListView.setMode(Mode.BOTH);
		}else{
			mListView.setMode(Mode.PULL_FROM_START);
		}
	} 
	
	/**
	 * Same page-size rule as setListViewStatue, applied to the greeting list.
	 */
	private void setGreetListViewStatue(List<UserGreeting> list){
		if(ListUtils.isEmpty(list) ){
			mGreetListView.setMode(Mode.PULL_FROM_START);
		}else if(list.size() == ConstantUtils.PAGER_NUMBER){ 
			mGreetListView.setMode(Mode.BOTH);
		}else{
			mGreetListView.setMode(Mode.PULL_FROM_START);
		}
	} 
	
	/**
	 * 获取招呼数据
	 * 
	 */
	private void getGreetingData(){
		GetGreetListInvokeItem getGreetListInvokeItem = new GetGreetListInvokeItem();
		// Uses CACHE_SERVER_SAME_RESULT_ONE_CALL, unlike the SERVER_ONLY of requestData and updateAcceptGreeting.
		getAccessTokenHttpEngine().invokeAsync(getGreetListInvokeItem, HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL, true, new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				mGreetListView.onRefreshComplete();
				if (mWhetherShowUnReadDotListener != null) {
					mWhetherShowUnReadDotListener.setWhetherShowUnReadDot();
				}
				// Skips the reply once onDestroy has cleared mActivity.
				if (mActivity != null) {
					Result result = ((GetGreetListInvokeItem)item).getOutput();
					if (result.code == 0) {
						mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
						@SuppressWarnings("unchecked")
						List<UserGreeting> userGreetingList = (List<UserGreeting>) result.get("object_list");
						if (mIsExitLoading) {
							if (ListUtils.isEmpty(userGreetingList)) {
								mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
							}else{
								mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
							}
						}
						// An empty greeting list ends on NO_DATA even when mIsExitLoading is
						// false, because this branch overrides the earlier SUCCESS; a non-empty
						// one always ends on SUCCESS.
						if (userGreetingList.size() > 0) {
							mLoadingLayout.ShowLayoutType(ShowType.SUCCESS);
							
							if (mGreetingAdapter == null) {
								mGreetingAdapter = new GreetingAdapter(null, getActivity(), R.layout.greeting_item);
							}
							// Parallel to userGreetingList: entry i holds the new-greeting flag of
							// greeting i, and both lists are handed to the adapter together.
							List<Boolean> booleanList = new ArrayList<Boolean>();
							for (UserGreeting userGreeting : userGreetingList) {
								booleanList.add(userGreeting.getHasNewGreeting());
							}
							mGreetingAdapter.setData(userGreetingList);
							mGreetingAdapter.setHasNewGreeting(booleanList);
						}else {
							mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
						}
						setGreetListViewStatue(userGreetingList);
					}else {
						if (mIsExitLoading) {
							mLoadingLayout.ShowLayoutType(ShowType.NO_DATA);
						}
					}
				}
			}
			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (mActivity != null) {
					if (mIsExitLoading) {
						mLoadingLayout.ShowLayoutType(ShowType.NO_NETWORK);
					}
					mGreetListView.onRefreshComplete();
				}
			}
		});

	}
	
	/**
	 * 点击接收招呼
	 * 
	 */
	private void updateAcceptGreeting(final View view, User user){
		AcceptGreetInvokeItem acceptGreetInvokeItem = new AcceptGreetInvokeItem(user);
		getAccessTokenHttpEngine().invokeAsync(acceptGreetInvokeItem, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				if (mActivity != null) {
					Result result = ((AcceptGreetInvokeItem)item).getOutput();
					if (result.code == 0) {
						ToastUtils.shortShow(getActivity().getResources().getString(R.string.accept_greeting_success));
						// On success the accept button of that row is hidden; on a failed code or
						// a failed call it is shown again.
						mGreetingAdapter.setAcceptButtonWhetherShow(view, false);
						// updateMarkReadOfGreet is started from a new thread, and its reply is
						// ignored.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								updateMarkReadOfGreet();
							}
						}).start();
						
					}else {
						ToastUtils.shortShow(getActivity().getResources().getString(R.string.accept_greeting_fail));	
						mGreetingAdapter.setAcceptButtonWhetherShow(view, true);
					}
				}
			}
			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				if (mActivity != null) {
					ToastUtils.shortShow(getActivity().getResources().getString(R.string.accept_greeting_fail));
					mGreetingAdapter.setAcceptButtonWhetherShow(view, true);
				}
			}
		});
	}
	
	private void updateMarkReadOfGreet(){
		MarkReadOfGreetInvokeItem markReadOfGreetInvokeItem = new MarkReadOfGreetInvokeItem();
		// Takes the engine from the application class rather than the fragment's
		// getAccessTokenHttpEngine, and passes a null callback.
		ShiJuApplicaton.getAccessTokenEngine().invokeAsync(markReadOfGreetInvokeItem, HttpInvokeType.SERVER_ONLY, true, null);
	}
	
	public void setWhetherShowUnReadDotListener(WhetherShowUnReadDotListener whetherShowUnReadDotListener) {
		mWhetherShowUnReadDotListener = whetherShowUnReadDotListener;
	}
	
	/**
	 * 是否显示红点监听器
	 */
	public static interface WhetherShowUnReadDotListener{
		public void setWhetherShowUnReadDot();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the activity lets the greeting and accept callbacks detect that the fragment is
		// gone.
		mActivity = null;
	}
}
