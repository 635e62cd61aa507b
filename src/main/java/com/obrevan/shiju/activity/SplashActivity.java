/*
 * Shows the splash layout with no action bar, waits three seconds, then opens GuideActivity on
 * first launch, LoginActivity when the stored login flag is false, or MainActivity otherwise. It
 * then finishes itself.
 */
package com.obrevan.shiju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obrevan.shiju.R;
import com.obrevan.shiju.utils.PreferencesUtils;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The Handler is created on the main thread, so MyRunnable.run() executes on the UI thread
		// once 3000 ms have passed.
		new Handler().postDelayed(new MyRunnable(), 3000);


	}

	@Override
	protected boolean setActionBarVisibility() {
		return false;
	}

	private class MyRunnable implements Runnable {
		@Override
		public void run() {

			if (PreferencesUtils.isFirst()) {
				Intent intent = new Intent(getApplication(), GuideActivity.class);
				startActivity(intent);
			} else {
				if(!PreferencesUtils.isLogin()){
					Intent intent = new Intent(getApplication(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplication(), MainActivity.class);
					startActivity(intent);
				}
			}

			// Finishing here keeps the splash screen out of the back stack, so Back from the next
			// screen does not return to it.
			SplashActivity.this.finish();
		}
	}

}
