/*
 * Runs a resend countdown on a send-code button. startCountdown disables the button and posts a
 * message that the inner Handler re-posts every second, writing the remaining seconds into the
 * label. When the count ends, or resetSend runs, the plain send text returns and the button is
 * enabled only if the EditText holds text. The Handler binds to the Looper of the thread that
 * builds this object, so calls should stay on that thread.
 */
package com.obrevan.shiju.mode.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;

import com.obrevan.shiju.R;

public class CountdownMode {
	private static final int REMINED_TIME = 0;
	private static final int SECOND = 1000;
	private static final int MAX_REMIND_TIME = 60;
	private boolean mIsGetCode;
	private int mRemindTime;
	private EditText mEditText;
	private Button mSendBtn;
	private Context mContext;
	public CountdownMode(Context context, Button button, EditText editText) {
		mContext = context;
		mSendBtn = button;
		mEditText = editText;
	}
	
	public void startCountdown() {
		mIsGetCode = true;
		mRemindTime = MAX_REMIND_TIME;
		mSendBtn.setEnabled(false);
		// The first message is handled at once, so the label shows 59 straight away. It then drops
		// by one each second down to 1, and the next tick restores the button, about 59 seconds in
		// all.
		mHandle.sendEmptyMessage(REMINED_TIME);
		
	}
	
	/**
	 * True from startCountdown until the countdown runs out; resetSend does not change it.
	 */
	public boolean isGetCode() {
		return mIsGetCode;
	}
	
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == REMINED_TIME) {
				if(mRemindTime > 1) {
					mRemindTime--;
					String left = mContext.getString(R.string.send_code_left);
					String label = left + String.valueOf(mRemindTime) + mContext.getString(R.string.send_code_right);
					SpannableString spanString = new SpannableString(label);
					ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_3));
					// The color runs from the end of the left text up to, but not including, the
					// label's last character.
					spanString.setSpan(span, left.length(), label.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mSendBtn.setText(spanString);
					mHandle.sendEmptyMessageDelayed(REMINED_TIME, SECOND);
				} else {
					mRemindTime = 0;
					mIsGetCode = false;
					if(TextUtils.isEmpty(mEditText.getText())) {
						mSendBtn.setEnabled(false);
					} else {
						mSendBtn.setEnabled(true);
					}
					mSendBtn.setText(R.string.send_code);
					mHandle.removeMessages(REMINED_TIME);
				}
			}
		};
	};
	
	public void cancelHandler(){
		mHandle.removeMessages(REMINED_TIME);
	};
	
	public void resetSend() {
		cancelHandler();
		mSendBtn.setText(R.string.send_code);
		if(TextUtils.isEmpty(mEditText.getText())) {
			mSendBtn.setEnabled(false);
		} else {
			mSendBtn.setEnabled(true);
		}
	}
	
	public void resetDelayed() {
		mHandle.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				resetSend();
			}
		}, SECOND);
	}
	
	
}
