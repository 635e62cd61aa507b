/*
 * A DialogStyle dialog showing a loading message that touching outside cannot close.
 */
package com.obrevan.shiju.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrevan.shiju.R;

public class LoadingDialog extends Dialog {
	private String mMessage;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialog(Context context, String message) {
		this(context, R.style.DialogStyle); // 在构造方法里调用自己定义样式的Dialog
		this.mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(getContext(), R.layout.loading_dialog, null);
		TextView tv = view.findViewById(R.id.tvLoadingText);
		// Applied when onCreate runs on first show; the theme-only constructor leaves mMessage
		// null, so the label is empty.
		tv.setText(mMessage);
		setContentView(view);
		setCanceledOnTouchOutside(false);
	}
}
