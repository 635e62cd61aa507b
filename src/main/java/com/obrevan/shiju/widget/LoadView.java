/*
 * Shows and hides one app-wide LoadingDialog through static methods, so any caller can dismiss a
 * dialog opened elsewhere.
 */
package com.obrevan.shiju.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.obrevan.shiju.R;

/**
 * Holds one loading dialog at a time in static fields. A new show() dismisses the old dialog first.
 */
public class LoadView {

	private static LoadingDialog mLoadingDialog;

	private static Activity activity;

	private static ProgressDialog dialog;

	public LoadView() {
		super();
	}

	private static void init(Context context, String LoadText) {
		dismiss();
		mLoadingDialog = new LoadingDialog(context, LoadText);
		// The context is cast, so it must be an Activity. The dialog is skipped if the activity is
		// finishing, and errors from show are only logged.
		activity = (Activity) context;
		try {
			if (activity != null && !activity.isFinishing()) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void show(Context context, int res) {
		String LoadText = context.getResources().getString(res);
		init(context, LoadText);
	}

	public static void show(Context context) {
		String LoadText = context.getResources().getString(R.string.loading);
		init(context, LoadText);
	}

	// 关闭窗口
	public static void dismiss() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				try {
					if (activity != null && !activity.isFinishing()) {
						mLoadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared only when the dialog was showing, even if dismiss was skipped for a
				// finishing activity.
				mLoadingDialog = null;
			}
		}
	}
}
