package com.obrevan.shiju.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

	/**
	 * 隐藏软键盘
	 * 
	 */
	public static void hideSoftInputMode(Context context, View windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示软键盘 
	 * @param context
	 * @param windowToken
	 */
	public static void showSoftInputMode(Context context, View windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
