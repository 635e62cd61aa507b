/*
 * Shows the customer-service phone number and email address, and lets the user dial or write to
 * them. The data comes from the Versions object cached in PreferencesUtils. When nothing is
 * cached, the screen asks the server and fills the two text views in handleSuccess. handleSuccess
 * reads the values back from preferences, not from the response object. Taps on either row build a
 * dial or send-email intent from mVersion.
 */
package com.obrevan.shiju.activity;

import android.common.SystemUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.Versions;
import com.obrevan.shiju.httpInvokeItem.GetVersionsInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener , HttpEngineCallback {
	private TextView mPhoneNumberTv;
	private TextView mEmailTv;
	/**
	 * Holds the cached versions data that the click handlers read. It stays null until either the
	 * cache or a successful fetch provides it.
	 */
	private Versions mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.about_activity_title);
		return true;
	}

	private void initView() {

		findViewById(R.id.callPhoneLayout).setOnClickListener(this);
		findViewById(R.id.sentEmailLayout).setOnClickListener(this);

		mPhoneNumberTv = findViewByIds(R.id.tvPhoneNumber);
		mEmailTv = findViewByIds(R.id.tvEmail);
		mVersion = PreferencesUtils.getVersions();
		if(mVersion != null){
			mPhoneNumberTv.setText(mVersion.getCustomerTelNumber());
			mEmailTv.setText(mVersion.getCustomerEmail());
		}else{
			// No cached versions, so fetch from the server only; the outcome is delivered to
			// handleSuccess or handleFailure on this activity.
			getAccessTokenEngine().invokeAsync(new GetVersionsInvokeItem(),HttpInvokeType.SERVER_ONLY,true,this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.callPhoneLayout:
				// Any exception while building or starting the intent, for example when no
				// installed app can handle it, ends in the same toast.
				try {
					startActivity(SystemUtility.createDialIntent(mVersion.getCustomerTelNumber()));
				} catch (Exception e) {
					ToastUtils.shortShow(R.string.no_instanll_application);
				}
				break;
			case R.id.sentEmailLayout:
				try {
					startActivity(SystemUtility.createSendEmailIntent(mVersion.getCustomerEmail(),""));
				} catch (Exception e) {
					ToastUtils.shortShow(R.string.no_instanll_application);
				}
				break;
		}
	}
	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		HttpInvokeWrapper.Result result = ((GetVersionsInvokeItem)item).getOutput();
		// A code of 0 counts as success; any other code leaves the views unchanged.
		if(result.code == 0){
			mVersion = PreferencesUtils.getVersions();
			mPhoneNumberTv.setText(mVersion.getCustomerTelNumber());
			mEmailTv.setText(mVersion.getCustomerEmail());
		}
	}
	/**
	 * On failure nothing is shown, so both text views keep their layout text.
	 */
	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
	}
}
