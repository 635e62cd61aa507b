/*
 * Searches users by keyword, one page at a time. The search button appears only while the trimmed
 * input is non-blank. A click hides the keyboard, stores the keyword and requests offset 0.
 * Pulling from the end requests the next page at an offset equal to the number of rows already
 * shown. handleSuccess uses the shared mIsRefresh flag to decide whether results replace or extend
 * the adapter, and it enables further paging only when a page comes back full.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.SearchFriendAdapter;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.SearchFriendInvokeItem;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> , HttpEngineCallback{
	private EditText mSearchContentEt;
	private TextView mSearchTv;
	private PullToRefreshListView mListView;
	private SearchFriendAdapter mAdapter;
	private TextView mNoDataTv;
	/**
	 * Kept so that page loads reuse the keyword of the last search, not whatever is typed now.
	 */
	private String mKeyWord;
	/**
	 * True for a new search (results replace the list) and false for a page load (results are
	 * appended). It is set before each request.
	 */
	private boolean mIsRefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		initView();
	}
	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.search_friend_activity_title);
		return true;
	}
	private void initView() {
		mNoDataTv = findViewByIds(R.id.tvNoSearchData);
		mSearchContentEt = findViewByIds(R.id.etKeyword);
		mSearchTv = findViewByIds(R.id.tvSearch);
		mSearchTv.setOnClickListener(this);
		addTextChangedListener();
		mListView = findViewByIds(R.id.pullToRefreshListView);
		mAdapter = new SearchFriendAdapter(null, this, R.layout.activity_search_item);
		mListView.setAdapter(mAdapter);
		// Paging stays off until a response fills a whole page.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnRefreshListener(this);
	}
	private void addTextChangedListener() {
		mSearchContentEt.addTextChangedListener(new MyTextWatcher() {
					
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Whitespace-only input counts as empty: it hides the search button and shows the
				// line view. afterTextChanged repeats the same toggle.
				String content = mSearchContentEt.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					mSearchTv.setVisibility(View.VISIBLE);
					findViewById(R.id.line).setVisibility(View.GONE);
				}else {
					mSearchTv.setVisibility(View.GONE);
					findViewById(R.id.line).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				String content = mSearchContentEt.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					mSearchTv.setVisibility(View.VISIBLE);
					findViewById(R.id.line).setVisibility(View.GONE);
				}else {
					mSearchTv.setVisibility(View.GONE);
					findViewById(R.id.line).setVisibility(View.VISIBLE);	
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		InputMethodUtils.hideSoftInputMode(mContext, v);
		// The keyword is taken untrimmed; only the button's visibility uses the trimmed text.
		mKeyWord = mSearchContentEt.getText().toString();
		InputMethodUtils.hideSoftInputMode(mContext, mSearchContentEt);
		// An empty keyword does nothing and shows no loading view.
		if (!TextUtils.isEmpty(mKeyWord)) {
			LoadView.show(this);
			mIsRefresh = true;
			requestSearchUser(0);
		}
	}
	private void requestSearchUser(int start) {
		SearchFriendInvokeItem invokeItem = new SearchFriendInvokeItem(mKeyWord,
				start);
		// SERVER_ONLY asks the server each time; this activity receives the result in
		// handleSuccess or handleFailure.
		getAccessTokenEngine().invokeAsync(invokeItem, HttpInvokeType.SERVER_ONLY, true, this);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mIsRefresh = false;
		// The offset is the number of rows already loaded, e.g. with 20 rows shown the next
		// request starts at 20.
		requestSearchUser(mAdapter.getCount());
	}
	private void setListViewStatue(List<User> list) {
		// Only a page of exactly PAGER_NUMBER rows suggests more results exist. A shorter, empty
		// or null page turns paging off.
		if (!ListUtils.isEmpty(list) && list.size() == ConstantUtils.PAGER_NUMBER)
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		else
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		// The loading dialog and the refresh animation end whatever code the server returned.
		LoadView.dismiss();
		mListView.onRefreshComplete();
		HttpInvokeWrapper.Result result = ((SearchFriendInvokeItem)item).getOutput();
		if (result.code == 0L) {
			// This unchecked cast assumes the "object_list" entry holds a list of User.
			List<User> users = (ArrayList<User>)result.get("object_list");
			if (mIsRefresh)
				mAdapter.setData(users);
			else
				mAdapter.addAll(users);
			setListViewStatue(users);
		}else
			ToastUtils.showHttpError();
		// The no-data label follows the adapter's total count, so a failed page load keeps it
		// hidden while earlier rows remain.
		if (mAdapter.getCount() > 0) {
			mNoDataTv.setVisibility(View.GONE);
		}else
			mNoDataTv.setVisibility(View.VISIBLE);
	}
	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
		ToastUtils.showHttpError();
		LoadView.dismiss();
		mListView.onRefreshComplete();
	}
}
