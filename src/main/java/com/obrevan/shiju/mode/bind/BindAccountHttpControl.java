/*
 * Listener that BindAccountHttpRequestMode reports results to, tagged with its action codes.
 */
package com.obrevan.shiju.mode.bind;

/**
 * 绑定手机号和微信账号的网络请求
 */

public interface BindAccountHttpControl {

	void onSuccess(int action, Object... data);

	void onFailed(int action);
}
