/*
 * Lets the user pick friends from a list fetched over HTTP, with a letter side bar and a nickname
 * search, and returns the picks to the caller. Earlier picks arrive in the "friends" extra.
 * initView builds the views and starts the friend request, and handleSuccess sorts the list, fills
 * the adapter and passes those earlier picks on. Search swaps the adapter's data between the full
 * list mData and a filtered list, while the select listener copies selected flags onto the users
 * in mData. The right action-bar button sends the adapter's selection back under "friends" with
 * RESULT_OK.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.adapter.InvitationFriendAdapter;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetAllFriendInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.stickylistheaders.StickyListHeadersListView;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.SortUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;
import com.obrevan.shiju.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友
 */
public class InvitationFriendActivity extends BaseActivity implements
		HttpEngineCallback {

	private StickyListHeadersListView mListView;
	private InvitationFriendAdapter mAdapter;
	private SideBar mSideBar;
	private TextView mtvEmpty;
	/**
	 * Friends chosen before this screen opened, read from the "friends" extra; when it is null or
	 * empty the count text is left at its layout default.
	 */
	private ArrayList<User> mSelectData;
	private TextView mtvInvitationCount;
	private EditText mKeywordEt;
	private ImageView mDeleteKeywordIv;
	/**
	 * Sorted friend list from the last successful response; it stays null until handleSuccess
	 * runs, and search and selection both read it.
	 */
	private List<User> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_friend);
		initView();
	}

	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.invilation_friend_activity_title);
		setRightTextViewVisibility(R.string.finishs);
		return true;
	}

	@Override
	protected void responseToRightClick() {
		// Hides the keyboard first, then reuses the launching intent so the selection goes back
		// under the same "friends" key it was read from.
		super.responseToRightClick();
		InputMethodUtils.hideSoftInputMode(mContext, mKeywordEt);
		Intent intent = getIntent();
		intent.putParcelableArrayListExtra("friends",
				mAdapter.getSelectData());
		setResult(RESULT_OK, intent);
		finish(true);
	}
	
	@Override
	protected void responseToLeftClick() {
		super.responseToLeftClick();
		InputMethodUtils.hideSoftInputMode(mContext, mKeywordEt);
	}

	private void initView() {
		mSelectData = getIntent().getParcelableArrayListExtra(
				"friends");
		mtvInvitationCount = findViewByIds(R.id.invitationCount);
		mListView = findViewByIds(R.id.headListView);
		// The adapter starts with null data and gets its select listener before it is attached;
		// the side bar stays hidden and the empty text shown until a non-empty list arrives.
		mAdapter = new InvitationFriendAdapter(null, this,
				R.layout.fragment_ju_friend_item);
		setOnSelectListener();
		mListView.setAdapter(mAdapter);
		mSideBar = findViewByIds(R.id.sideBar);
		setSlideBarListener();
		mSideBar.setVisibility(View.GONE);
		mtvEmpty = findViewByIds(R.id.tvNoFriend);
		mtvEmpty.setVisibility(View.VISIBLE);
		// Runs asynchronously; handleSuccess or handleFailure later fills the list or reports the
		// error.
		requestGetFriendList();

		if (!ListUtils.isEmpty(mSelectData)) {
			mtvInvitationCount.setText(getString(
					R.string.invilation_count, mSelectData.size()));
		}
		// 搜索
		mKeywordEt = findViewByIds(R.id.etKeyword);
		mDeleteKeywordIv = findViewByIds(R.id.ivDeleteKeyword);
		addSearchChangedListener();
		setDeleteKeywordListener();
	}
	
	private void setDeleteKeywordListener() {
		mDeleteKeywordIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.INVISIBLE);
				// Clearing the text fires the watcher below, which restores the full list and the
				// count.
				mKeywordEt.setText("");
			}
		});
	}

	private void addSearchChangedListener() {
		// onTextChanged and afterTextChanged run the same branch on the same trimmed text, so each
		// edit applies it twice: an empty keyword restores mData and recomputes the count from the
		// adapter's selection, anything else filters through query.
		mKeywordEt.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyword = mKeywordEt.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					mDeleteKeywordIv.setVisibility(View.INVISIBLE);
					mAdapter.setData(mData);
					ArrayList<User> selectData = mAdapter.getSelectData();
					if (ListUtils.isEmpty(selectData)) {
						mtvInvitationCount.setText(R.string.alert_invilation_count);
					} else {
						mtvInvitationCount.setText(getString(
								R.string.invilation_count, selectData.size()));
					}
				} else {
					mDeleteKeywordIv.setVisibility(View.VISIBLE);
					query(keyword);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = mKeywordEt.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					mDeleteKeywordIv.setVisibility(View.INVISIBLE);
					mAdapter.setData(mData);
					ArrayList<User> selectData = mAdapter.getSelectData();
					if (ListUtils.isEmpty(selectData)) {
						mtvInvitationCount.setText(R.string.alert_invilation_count);
					} else {
						mtvInvitationCount.setText(getString(
								R.string.invilation_count, selectData.size()));
					}
				} else {
					mDeleteKeywordIv.setVisibility(View.VISIBLE);
					query(keyword);
				}
			}
		});
		
	}
	
	private void setOnSelectListener() {
		mAdapter.setOnSelectListener(new InvitationFriendAdapter.OnSelectListener() {
			
			@Override
			public void onSelectData(List<User> selectData) {
				// An empty selection only resets the count text and leaves the flags in mData as
				// they are. Otherwise each user in mData takes the flag of every selected entry
				// with an equal id. For example, mData ids [1,2,3] and selection [2] update only
				// user 2.
				if (selectData.isEmpty()) {
					mtvInvitationCount.setText(R.string.alert_invilation_count);
				} else {
					mtvInvitationCount.setText(getString(
							R.string.invilation_count, selectData.size()));
					
					int size = mData.size();
					for (int i=0; i<size; i++) {
						User data = mData.get(i);
						for (User select : selectData) {
							if (data.getId().equals(select.getId())) {
								data.setIsSelect(select.isSelect());
							}
						}
						mData.set(i, data);
					}
				}
			}
		});
	}

	protected void setSlideBarListener() {
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// A letter with no matching section gives -1, and the list only scrolls when a row
				// exists.
				int position = mAdapter.getPositionForSection(s);
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
	}

	private void requestGetFriendList() {
		GetAllFriendInvokeItem item = new GetAllFriendInvokeItem();
		getAccessTokenEngine().invokeAsync(item,
				HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL, true, this);
	}
	
	/**
	 * Case-sensitive substring match on the nickname through String.contains: "an" matches "Dan"
	 * but not "AN". It does nothing while mData is null or empty. When nothing matches, the count
	 * label shows the no-results text and the adapter receives the empty list.
	 */
	private void query(String keyword) {
		if (!ListUtils.isEmpty(mData)) {
			List<User> selectData = new ArrayList<User>();
			for (User user : mData) {
				if (user.getNickName().contains(keyword)) {
					selectData.add(user);
				}
			}
			if (selectData.isEmpty()) {
				mtvInvitationCount.setText(R.string.no_search_data);
			}
			mAdapter.setData(selectData);
		}
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		LoadView.dismiss();
		HttpInvokeWrapper.Result result = ((GetAllFriendInvokeItem) item)
				.getOutput();
		// Only code 0 is handled. The "object_list" entry is sorted before display, and the side
		// bar and empty text swap visibility only the first time a non-empty list arrives. The
		// earlier picks are handed over after setData.
		if (result.code == 0) {
			mData = (List<User>) result
					.get("object_list");
			if (!ListUtils.isEmpty(mData)) {
				mData = SortUtils.getInstance().sort(mData);
				if (mSideBar.getVisibility() == View.GONE) {
					mSideBar.setVisibility(View.VISIBLE);
					mtvEmpty.setVisibility(View.GONE);
				}
			}
			mAdapter.setData(mData);
			mAdapter.setSelectUser(mSelectData);
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
		// A failed cache read shows the loading dialog instead of an error; a failed non-cache
		// call closes the dialog and shows an HTTP error toast.
		if (isCache) {
			LoadView.show(mContext, R.string.loading_data);
		} else {
			LoadView.dismiss();
			ToastUtils.showHttpError();
		}
	}
}
