/*
 * Lets the user pick a gender and returns it as the "gender" extra with RESULT_OK. The current
 * value arrives in the same extra and marks the matching option on screen.
 */
package com.obrevan.shiju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrevan.shiju.R;

public class SelectSexActivity extends BaseActivity implements View.OnClickListener {
	private int mGender;
	public static final int UNKONW = 0;
	public static final int MAN = 1;
	public static final int WOMEN = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sex);
		initView();
	}
	private void initView() {
		// If the extra is missing or UNKONW, neither option is marked.
		mGender = getIntent().getIntExtra("gender", UNKONW);
		if (mGender == MAN)
			findViewById(R.id.ivMan).setVisibility(View.VISIBLE);
		else if(mGender == WOMEN)
			findViewById(R.id.ivWomen).setVisibility(View.VISIBLE);	
		findViewById(R.id.flSelectMan).setOnClickListener(this);
		findViewById(R.id.flSelectWomen).setOnClickListener(this);
	}
	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.select_sex_activity_title);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flSelectMan:
			mGender = MAN;
			break;
		case R.id.flSelectWomen:
			mGender = WOMEN;
			break;
		}
		// Reuses the launching intent, so any other extras it carried are returned as well.
		Intent intent = getIntent();
		intent.putExtra("gender", mGender);
		setResult(RESULT_OK, intent);
		finish();
	}
}
