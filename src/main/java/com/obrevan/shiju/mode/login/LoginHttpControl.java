/*
 * Callback for login outcomes, each tagged with its request mode.
 */
package com.obrevan.shiju.mode.login;

public interface LoginHttpControl {

	public void onSuccess(int requestMode,Object... obj );
	public void onFailed(int requestMode,Object... obj);
	
}
