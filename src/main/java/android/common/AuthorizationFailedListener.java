/*
 * Callback receiving the HTTP engine and invocation context when authorization fails.
 */
package android.common;

import android.common.http.HttpEngine;
import android.common.http.HttpInvokeContext;

public interface AuthorizationFailedListener {
	void onAuthorizationFailed(final HttpEngine engine, final HttpInvokeContext context);
}
