/*
 * Shows whether a phone number and a WeChat account are bound, and lets the user bind either one
 * or unbind either one. The screen first fetches the bound-account list; setViewStatue turns that
 * list into two flags, status labels and saved preferences. Phone binding runs
 * BindPhoneNumberActivity for a result. WeChat binding starts a third-party login, and its
 * authorization result becomes a bind request. Unbinding needs a confirmation dialog whose
 * confirmed() sends a delete request. Every successful change first edits the local list, then
 * redraws, then asks the server again.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.Account;
import com.obrevan.shiju.httpInvokeItem.BindWeChatInvokeItem;
import com.obrevan.shiju.httpInvokeItem.DeleteBindInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetBindAccountsInvokeItem;
import com.obrevan.shiju.mode.bind.BindAccountHttpControl;
import com.obrevan.shiju.mode.bind.BindAccountHttpRequestMode;
import com.obrevan.shiju.mode.login.LoginHttpControl;
import com.obrevan.shiju.mode.login.LoginHttpRequestMode;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ThirdLoginUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

import java.util.HashMap;
import java.util.List;

public class AccountBindActivity extends BaseActivity implements View.OnClickListener, BindAccountHttpControl, LoginHttpControl {
	private TextView mPhoneNumberBindStatueTv;
	private TextView mWeChatBindStatueTv;
	private BindAccountHttpRequestMode mHttpMode;
	/**
	 * Both flags are set only by setViewStatue and decide what a tap on each row does.
	 */
	private boolean mIsBindPhone ,mIsBindWeChat;
	/**
	 * Null until the first GET_ACCOUNT_LIST succeeds; onClick ignores taps while it is null or
	 * empty.
	 */
	private List<Account> mAccountList;
	/**
	 * Account type picked for deletion; it is set before the confirm dialog opens and read in
	 * confirmed().
	 */
	private int mType ;
	/**
	 * True from the start of a WeChat login until its authorization succeeds or fails; onRestart
	 * uses it to clear a loading view that would otherwise stay up.
	 */
	private boolean mCancelWeChatLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_binding);
		initView();
	}
	private void initView() {
		mPhoneNumberBindStatueTv = findViewByIds(R.id.tvPhoneNumberStatue);
		mWeChatBindStatueTv = findViewByIds(R.id.tvWeChatStatue);
		findViewById(R.id.bindPhoneNumberLayout).setOnClickListener(this);
		findViewById(R.id.bindWeChatLayout).setOnClickListener(this);
		mHttpMode = new BindAccountHttpRequestMode(this,this);
		GetBindAccountsInvokeItem item = new GetBindAccountsInvokeItem();
		// Initial fetch; the list arrives in onSuccess under GET_ACCOUNT_LIST.
		mHttpMode.requestHttp(BindAccountHttpRequestMode.GET_ACCOUNT_LIST, getAccessTokenEngine(), item);
	}
	/**
	 * 根据账号列表刷新绑定状态并保存
	 */
	private void setViewStatue() {
		// An empty or null list changes nothing, including labels, flags and preferences.
		if(!ListUtils.isEmpty(mAccountList)){
			PreferencesUtils.setAccountList(mAccountList);
			if(mAccountList.size() == 1){//表示未绑定或者绑定成功
				Account account = mAccountList.get(0);
				// A single phone account: the account name is saved as the login account and the
				// saved WeChat openId is cleared. A single WeChat account does the reverse.
				if(account.getType() == Account.PHONE_NUMBER){
					mPhoneNumberBindStatueTv.setText(R.string.bind_success);
					mWeChatBindStatueTv.setText(R.string.no_bind);
					PreferencesUtils.setWeChatOpenId("");
					PreferencesUtils.setAccount(account.getName());
					mIsBindWeChat = false;
					mIsBindPhone = true;
				}else{
					mPhoneNumberBindStatueTv.setText(R.string.no_bind);
					PreferencesUtils.setAccount("");
					PreferencesUtils.setWeChatOpenId(account.getName());
					mWeChatBindStatueTv.setText(R.string.bind_success);
					mIsBindWeChat = true;
					mIsBindPhone = false;
				}
			}
			// With two entries both are bound; the saved account name and openId are left as they
			// were.
			if(mAccountList.size() == 2){
				mPhoneNumberBindStatueTv.setText(R.string.bind_success);
				mWeChatBindStatueTv.setText(R.string.bind_success);
				mIsBindWeChat = true;
				mIsBindPhone = true;
			}
		}
	}
	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.account_binding_activity_title);
		return true;
	}

	@Override
	public void onClick(View v) {
		if(!ListUtils.isEmpty(mAccountList)){
			switch (v.getId()) {
				case R.id.bindPhoneNumberLayout:
					checkPhone();
					break;
				case R.id.bindWeChatLayout:
					checkWeChat();
					break;
			}
		}
	}
	/**
	 * 检查手机状态
	 */
	private void checkPhone() {
		// Example: phone and WeChat both bound gives the unbind dialog; only the phone bound gives
		// a toast, so the one remaining binding cannot be removed; phone not bound opens the bind
		// screen.
		if(mIsBindPhone){
			if(mIsBindWeChat){
				mType = Account.PHONE_NUMBER;
				showDialog(getString(R.string.hint_delete_phone_account));
			}else{
				ToastUtils.shortShow(R.string.hint_no_delete_bind);
			}
		}else{
			startActivityForResult(new Intent(this, BindPhoneNumberActivity.class), ConstantUtils.REQUEST_BIND_PHONE_NUMBER);
		}
	}
	/**
	 * 检查微信状态
	 */
	private void checkWeChat() {
		if(mIsBindWeChat){
			if(mIsBindPhone){
				mType = Account.WE_CHAT;
				showDialog(getString(R.string.hint_delete_wechat_account));
			}else{
				ToastUtils.shortShow(R.string.hint_no_delete_bind);
			}
		}else{
			// Starts the WeChat login, marks it pending and shows a loading view until a result or
			// onRestart clears it.
			ThirdLoginUtils.getInstance(this).login(this);
			mCancelWeChatLogin = true;
			LoadView.show(mContext);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == ConstantUtils.REQUEST_BIND_PHONE_NUMBER){
				// The bind screen returns the new account as a Parcelable extra under "object".
				Account account = data.getParcelableExtra("object");
				mAccountList.add(account);
				setViewStatue();
				requestGetAccountList();
			}
		}
	}
	@Override
	public void onSuccess(int type, Object... objects) {
		switch (type) {
			case BindAccountHttpRequestMode.DELETE_ACCOUNT://删除成功
				// objects[0] is the deleted type that confirmed() passed in. Example: list
				// [PHONE_NUMBER, WE_CHAT] and type WE_CHAT; the first entry does not match, so
				// index 1 is removed. Deletion is only offered when both flags are set, which
				// setViewStatue sets only for a two-entry list.
				int accountType = (Integer) objects[0];
				if(mAccountList.get(0).getType() == accountType){
					mAccountList.remove(0);
				}else{
					mAccountList.remove(1);
				}
				setViewStatue();
				// The follow-up fetch passes no callback, so the locally edited list stays what
				// the screen shows.
				requestGetAccountList();
				break;
			case BindAccountHttpRequestMode.BIND_ACCOUNT: //绑定成功
				mAccountList.add((Account) objects[0]);
				setViewStatue();
				requestGetAccountList();
				break;
			case BindAccountHttpRequestMode.GET_ACCOUNT_LIST:
				mAccountList = (List<Account>) objects[0];
				setViewStatue();
				break;
			case LoginHttpRequestMode.WE_CHAT_AUTHORIZATION:
				mCancelWeChatLogin = false;
				// objects[1] holds the authorization fields; the "unionid" value identifies the
				// WeChat account to bind.
				HashMap<String, String> map = (HashMap<String, String>) objects[1];
				String weChatUnionId = map.get("unionid");
				BindWeChatInvokeItem item = new BindWeChatInvokeItem(weChatUnionId);
				mHttpMode.requestHttp(BindAccountHttpRequestMode.BIND_ACCOUNT,getAccessTokenEngine(),item,false);
				break;
		}
	}

	@Override
	public void onFailed(int type) {
	}
	@Override
	public void onFailed(int type,Object...object) {
		// Only authorization failures need cleanup here, because only the WeChat login shows the
		// loading view from this class.
		if(type == LoginHttpRequestMode.WE_CHAT_AUTHORIZATION){
			mCancelWeChatLogin = false;
			LoadView.dismiss();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the user comes back while the login is still pending, a late authorization result
		// gets 300 ms to clear the flag first. After that the loading view is dismissed.
		if(mCancelWeChatLogin){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mCancelWeChatLogin){
						mCancelWeChatLogin=false;
						LoadView.dismiss();
					}
				}
			}, 300);
		}
	}
	@Override
	protected void confirmed() {
		// Replaces the base behaviour of finishing. mType is passed on so the DELETE_ACCOUNT
		// success knows which entry to remove.
		DeleteBindInvokeItem item = new DeleteBindInvokeItem(mType);
		mHttpMode.requestHttp(BindAccountHttpRequestMode.DELETE_ACCOUNT,getAccessTokenEngine(),item,mType);
	}
	/**
	 * 重新获取绑定账号列表
	 */
	private void requestGetAccountList() {
		getAccessTokenEngine().invokeAsync(new GetBindAccountsInvokeItem(),HttpInvokeType.SERVER_ONLY,false,null);
	}
}
