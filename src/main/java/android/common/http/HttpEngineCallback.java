/*
 * Async result sink; isCache is true for cache reads, false for server requests.
 */
package android.common.http;

public interface HttpEngineCallback
{
	void handleSuccess(HttpInvokeItem item, boolean isCache);
	void handleFailure(HttpInvokeItem item, boolean isCache);
}
