/*
 * Bundles one call's item, invoke type, thread choice and callback so the engine, its tasks and
 * the authorization listener share them; clearing callback silences the server task's callbacks.
 */
package android.common.http;

public class HttpInvokeContext
{
	public HttpInvokeItem item;
	public int invokeType;
	public boolean isCallbackOnUIThread;
	public HttpEngineCallback callback;
	
	public HttpInvokeContext(HttpInvokeItem item, int invokeType, boolean isCallbackOnUIThread, HttpEngineCallback callback)
	{
		this.item = item;
		this.invokeType = invokeType;
		this.isCallbackOnUIThread = isCallbackOnUIThread;
		this.callback = callback;
	}
    
    public HttpInvokeContext()
    {
        this.item = null;
		this.invokeType = HttpInvokeType.CACHE_AND_SERVER;
		this.isCallbackOnUIThread = false;
		this.callback = null;
    }
}
