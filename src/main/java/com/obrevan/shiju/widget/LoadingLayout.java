/*
 * Switches an overlay between a progress bar, a failure panel with a message, and hidden, through
 * ShowLayoutType. It starts in LOADING. Tapping the failure panel goes back to LOADING and calls
 * the reload listener, and the caller later reports the outcome with another ShowLayoutType call.
 */
package com.obrevan.shiju.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrevan.shiju.R;

public class LoadingLayout extends FrameLayout {
	private LinearLayout mLoadingFail;
	private ProgressBar mProgressBar;
	private TextView mShowContent;
	private LoadingLayoutClickListener mListener;// reload点击时结果的监听

	public LoadingLayout(Context context) {
		super(context);
		init();
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setReloadListener(LoadingLayoutClickListener listener) {
		mListener = listener;
	}

	private void init() {
		inflate(getContext(), R.layout.loading_layout, this);
		mProgressBar = findViewById(R.id.loading);
		mLoadingFail = findViewById(R.id.loadFail);
		// The message is the second child of loadFail, so that layout must keep a TextView at
		// index 1.
		mShowContent = (TextView) mLoadingFail.getChildAt(1);
		mLoadingFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener the tap does nothing and the failure panel stays.
				if (mListener != null) {
					ShowLayoutType(ShowType.LOADING);
					mListener.click();
				}
			}
		});
		ShowLayoutType(ShowType.LOADING);
	}

	/**
	 * 根据ShowType来显示对应样式
	 * 
	 * @param mShowType
	 * 
	 **/
	public void ShowLayoutType(ShowType mShowType) {
		switch (mShowType) {
		case LOADING:
			setVisibility(View.VISIBLE);
			mLoadingFail.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		case NO_NETWORK:
			mLoadingFail.setVisibility(View.VISIBLE);// 显示加载失败布局
			setVisibility(View.VISIBLE);// 显示本布局
			mProgressBar.setVisibility(View.GONE);
			mShowContent.setText(R.string.error_view_loading_fail);
			break;
		// Same as NO_NETWORK but for the message.
		case NO_DATA:
			mLoadingFail.setVisibility(View.VISIBLE);// 显示加载失败布局
			setVisibility(View.VISIBLE);// 显示本布局
			mProgressBar.setVisibility(View.GONE);
			mShowContent.setText(R.string.no_data);
			break;
		case SUCCESS:
			// Only this view is hidden; the inner views keep their last states until the next call
			// resets them.
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public static enum ShowType {
		LOADING,// 加载中
		NO_NETWORK,// 加载失败可重连
		NO_DATA,// 加载失败，空数据
		SUCCESS;
	}

	public interface LoadingLayoutClickListener {
		void click();
	}
}
