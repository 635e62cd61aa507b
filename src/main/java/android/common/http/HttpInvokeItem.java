/*
 * Describes one request and carries its outcome: method, relative URL, body and flags go in, and
 * the status code, raw response body and a parsed result object come back. HttpEngine reads the
 * request fields to send it and uses getCacheKey to find its cache entry. deserializeResult turns
 * the body into a result object, and subclasses change that object by overriding the protected
 * overload.
 */
package android.common.http;

import android.common.MD5;
import android.common.UrlUtility;
import android.common.json.JsonUtility;

import org.json.JSONObject;

public class HttpInvokeItem
{
	/**
	 * Selects HttpEngine's Authorization and JSON header set instead of the default AccessToken
	 * and gzip headers.
	 */
	private boolean isYunGoal;
	
	private String _relativeUrl = "";
	private String _method = "GET";
	private String _requestBody = "";
	private String _responseBody = "";
	private boolean _isNeedToken = true;
	private int _timeout = 20000;
	private Object _resultObject = null;
	private boolean _isHttps = false;
	private boolean _fromCache = false;
	private boolean _accessTokenExpireCallback = true;
	/**
	 * Stays -1 until a request runs; HttpEngine then writes the server status, or 501 on failure.
	 */
	private int statusCode = -1;
	private int failedCount = 0;
	private boolean isMossCollector = false;
	
	/**
	 * GET and POST are also the only methods HttpEngine sends, so every sendable item is
	 * cacheable.
	 */
	public boolean canBeCached()
	{
		return _method.equals(HttpEngine.HTTPMETHOD_GET) || _method.equals(HttpEngine.HTTPMETHOD_POST);
	}
	
	public String getCacheKey(String rootUrl)
    {
		String cacheKey = null;
		
		
		
		String relativeUrl = getRelativeUrl();
		String url = UrlUtility.combine(rootUrl, relativeUrl);
		
		
    	boolean https = false;
		String lowerUrl = url.toLowerCase();
		if (lowerUrl.startsWith("https://") || isHttps())
		{
			https = true;
		}
		if (lowerUrl.indexOf("://") < 0)
		{
			url = (https ? "https://" : "http://") + url;
		}
    	if (!_method.equals(HttpEngine.HTTPMETHOD_GET))
    	{
    		if (_method.equals(HttpEngine.HTTPMETHOD_POST))
    		{
    			cacheKey = MD5.calculateMD5(_method + url + " " + _requestBody);
    		}
    		else
    		{
    			cacheKey = MD5.calculateMD5(_method + url + " " + _requestBody);
    		}
    	}
    	else
    	{
    		cacheKey  = url;
    	}
    	return cacheKey;
    }
	
	
	public boolean isNeedToken()
	{
		return _isNeedToken;
	}
	
	public void setNeedToken(boolean value)
	{
		_isNeedToken = value;
	}
	
	public final String getMethod()
	{
		return _method;
	}
	
	public final void setMethod(String value)
	{
		_method = value;
	}
	
	public final String getRelativeUrl()
	{
		return _relativeUrl;
	}
	
	public final void setRelativeUrl(String value)
	{
		_relativeUrl = value;
	}
	
	public final String getRequestBody()
	{
		return _requestBody;
	}
	
	public final void setRequestBody(String value)
	{
		_requestBody = value;
	}
	
	public final int getTimeout()
	{
		return _timeout;
	}
	
	public final void setTimeout(int value)
	{
		_timeout = value;
	}
	
	public final void setResponseBody(String result)
	{
		_responseBody = result;
	}
	
	public final String getResponseBody()
	{
		return _responseBody;
	}
	
	final void setResultObject(Object result)
	{
		_resultObject = result;
	}
	
	public final Object getResultObject()
	{
		return _resultObject;
	}
	
	public boolean isAccessTokenExpireCallback()
	{
		return _accessTokenExpireCallback;
	}
	
	public void setAccessTokenExpireCallback(boolean value)
	{
		_accessTokenExpireCallback = value;
	}
	
	/**
	 * Parses the current response body and stores the result; HttpEngine calls it after each body
	 * it sets, and parse exceptions propagate.
	 */
	final void deserializeResult() throws Exception
	{
		String response = getResponseBody();
		Object resultObj = deserializeResult(response);
		setResultObject(resultObj);
	}
	
	/**
	 * A missing Code or Description becomes 0 or "" through optInt and optString, so the -100
	 * default is always replaced here.
	 */
	protected Object deserializeResult(String response) throws Exception
	{
		JSONObject jsonObject = JsonUtility.parseJsonObject(response);
		HttpInvokeItemStandardOutput defaultResult = new HttpInvokeItemStandardOutput();
		defaultResult.code = jsonObject.optInt("Code");
		defaultResult.description = jsonObject.optString("Description");
		return defaultResult;
	}
	
	public static class HttpInvokeItemStandardOutput
	{
		public long code = -100;
		public String description = "";
	}
	
	public boolean isHttps()
	{
		return _isHttps;
	}
	
	public void setHttps(boolean value)
	{
		_isHttps = value;
	}
	
	public void setFromCache(boolean value)
	{
		_fromCache = value;
	}
	
	public boolean getFromCache() {
		return _fromCache;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int code) {
		statusCode = code;
	}
	
	public boolean isYunGoal() {
		return isYunGoal;
	}
	
	public void setYunGoal(boolean isYunGoal) {
		this.isYunGoal = isYunGoal;
	}
	
	public int getFailedCount() {
		return failedCount;
	}
	
	/**
	 * Adds one to the count on every call.
	 */
	public void increaseFailedCount() {
		this.failedCount ++;
	}
	
	public void setIsMossCollector(boolean isMossCollector) {
		this.isMossCollector = isMossCollector;
	}
	
	public boolean getIsMossCollector() {
		return isMossCollector;
	}
}
