/*
 * Lets a screen learn which request succeeded, by its RegisterHttpRequestMode constant.
 */
package com.obrevan.shiju.mode.register;

public interface RegisterHttpControl {
	void onSuccess(int which, Object object);
	void onFailed();
}
