/*
 * Base for the app's activities. In onCreate it installs a custom action-bar layout and asks the
 * subclass whether to show it. It also registers a broadcast receiver when the subclass supplies a
 * filter, and adds the activity to AppManagerUtils; onDestroy undoes the last two. Starting and
 * finishing activities, and the back key, all play slide transitions. Subclasses hook in through
 * setActionBarVisibility, the left and right header clicks, confirmed() for dialogs, and
 * onReceiver for broadcasts.
 */
package com.obrevan.shiju.activity;

import android.app.ActionBar;
import android.common.http.HttpEngine;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.utils.AppManagerUtils;
import com.obrevan.shiju.widget.CustomDialog;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Set to this in onCreate, so anonymous inner classes in subclasses can use it as a Context.
	 */
	protected BaseActivity mContext;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private TextView actionBarTitle;
	private TextView rightTextView;
	/**
	 * Non-null only when getIntentFilter returned a filter; onDestroy unregisters only in that
	 * case.
	 */
	private UpdateReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Without an action bar the header view fields stay null, so the title and button setters
		// below then need one to work.
		if (getActionBar() != null) {
			initActionBar();
			// Called after initActionBar, so overrides may call setCustomTitle and the visibility
			// setters. It runs inside super.onCreate, before a subclass's setContentView, so it
			// must not look up content views.
			boolean isShow = setActionBarVisibility();
			if (!isShow) {
				getActionBar().hide();
			}
		}
		IntentFilter filter = getIntentFilter();
		if(filter != null){
			mReceiver = new UpdateReceiver();
			registerReceiver(mReceiver,filter);
		}
		AppManagerUtils.getInstance().addActivity(this);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		// The custom header fills the action bar and is centered.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = getLayoutInflater().inflate(R.layout.custom_action_bar, null);
		if (getActionBar() != null) {
			getActionBar().setCustomView(view, lp);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getActionBar().setDisplayShowCustomEnabled(true);
			actionBarTitle = findViewByIds(getActionBar().getCustomView(), R.id.title);
			leftImageView = findViewByIds(getActionBar().getCustomView(), R.id.backView);
			rightImageView = findViewByIds(getActionBar().getCustomView(), R.id.rightView);
			rightTextView = findViewByIds(getActionBar().getCustomView(),R.id.rightTextView);
			// The right text and the right icon both lead to responseToRightClick.
			rightTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					responseToRightClick();
				}
			});
			leftImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					responseToLeftClick();
				}
			});
			rightImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					responseToRightClick();
				}
			});

		}
	}
	/**
	 * 设置拥有ActionBar的Activity请实现setActionBarVisibility方法
	 *
	 * @return 是否显示ActionBar true:显示ActionBar false：不显示ActionBar
	 */
	protected abstract boolean setActionBarVisibility();

	/**
	 * 标题栏右边的按钮被点击时会触发的方法
	 */
	protected void responseToRightClick() {
	}

	/**
	 * 标题栏左边的按钮被点击时会触发的方法
	 */
	protected void responseToLeftClick() {
		// By default the back arrow closes the screen with the reverse slide.
		finish(true);
	}

	/**
	 * 设置标题左边按钮显示与否
	 *
	 * @param b 显示与否标识   true为显示
	 */
	protected void setLeftViewVisibility(boolean b) {
		if (b)
			leftImageView.setVisibility(View.VISIBLE);
		else
			leftImageView.setVisibility(View.GONE);
	}

	/**
	 * 设置标题右边按钮显示与否
	 *
	 * @param b 显示与否标识   true为显示
	 */
	protected void setRightViewVisibility(boolean b) {
		if (b)
			rightImageView.setVisibility(View.VISIBLE);
		else
			rightImageView.setVisibility(View.GONE);
	}
	/**
	 * 设置标题右边文本
	 *
	 */
	protected void setRightTextViewVisibility(@StringRes int res) {
		// Makes the right text visible as well as setting it, since it may start hidden.
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(res);
	}

	/**
	 * 设置标题样式
	 *
	 * @param res title的ID
	 */
	protected void setCustomTitle(@StringRes int res) {
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(res);
	}

	/**
	 * 设置标题样式
	 *
	 * @param title 标题
	 */
	protected void setCustomTitle(String title) {
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(title);
	}

	/**
	 * 设置标题左边按钮样式
	 *
	 * @param res 资源ID
	 */
	protected void setLeftViewIcon(int res) {
		leftImageView.setVisibility(View.VISIBLE);
		leftImageView.setImageResource(res);
	}

	/**
	 * 设置标题右边按钮样式
	 *
	 * @param res 资源ID
	 */
	protected void setRightViewIcon(int res) {
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setImageResource(res);
	}

	/**
	 * 获取右边的按钮，可通过强转类型设置其他类型
	 *
	 * @return 按钮
	 */
	public View getRightViewIcon() {
		return rightImageView;
	}

	/**
	 * Activity 跳转到新Activity带动画效果
	 *
	 * @param intent 启动意图
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Plays the slide-in transition for every activity started through this method.
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	/**
	 * @param isAnimation 是否带返回动画
	 */
	public void finish(boolean isAnimation) {
		// overridePendingTransition must follow finish() directly to replace the default exit
		// animation.
		finish();
		if (isAnimation)
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	/**
	 * 重写KeyDown达到按返回键Activity有动画效果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		// Back presses are consumed here and close the activity with the animation, so the
		// framework's default back handling does not run; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish(true);
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	/**
	 * 通过View ID获取View  该方法在onCreate 初始化方法之前调用无效
	 *
	 * @param res View ID
	 * @return 通过ID获得相应的View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByIds(int res) {
		// Unchecked cast: asking for the wrong view type throws ClassCastException where the
		// result is assigned.
		return (T) findViewById(res);
	}

	/**
	 * 通过父View获取子View
	 *
	 * @param parent 父View
	 * @param res    　子View ID
	 * @return 获得子View
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByIds(View parent, int res) {
		return (T) parent.findViewById(res);
	}
	/**
	 * 获取HTTP引擎
	 * @return HTTP引擎
	 */
	protected HttpEngine getAccessTokenEngine(){
		// Every activity shares the one HTTP engine held by the application class.
		return ShiJuApplicaton.getAccessTokenEngine();
	}
	protected void showDialog(String text){
		// Confirm calls confirmed(), which subclasses override; cancel just closes the dialog.
		CustomDialog.showSelectDialog(this, text, new CustomDialog.DialogClickListener() {
			@Override
			public void confirm() {
				confirmed();
			}

			@Override
			public void cancel() {
			}
		});
	}
	protected void confirmed() {
		// Default confirm action closes the screen with the back animation.
		finish(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
		AppManagerUtils.getInstance().remove(this);
	}
	/**
	 * Forwards each matching broadcast to onReceiver on the owning activity.
	 */
	private class UpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiver(intent);
		}
	}

	protected void onReceiver(Intent intent) {

	}

	/**
	 * Returning null, the default, means no receiver is registered at all.
	 */
	protected IntentFilter getIntentFilter() {
		return null;
	}

}
