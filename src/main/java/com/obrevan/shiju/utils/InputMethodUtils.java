/*
 * Hides or shows the soft keyboard for a given view through the system InputMethodManager.
 */
package com.obrevan.shiju.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

	/**
	 * 隐藏软键盘
	 * 
	 */
	public static void hideSoftInputMode(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with a forced request; the window
		// token ties the request to the view's window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示软键盘 
	 * @param context
	 * @param view
	 */
	public static void showSoftInputMode(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
