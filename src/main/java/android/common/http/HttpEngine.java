/*
 * Sends GET or POST requests described by HttpInvokeItem objects against a root URL, and stores
 * successful response bodies in a cache keyed by the item: the supplied BaseCache, or HttpCacheDb
 * when none is given. invoke runs on the calling thread, while invokeAsync schedules GetCacheTask
 * and GetHttpRequest background tasks whose order depends on the HttpInvokeType code. Both paths
 * send through invokeInternal, which adds headers, picks http or https, records the status code on
 * the item and reports 401 and 404 to listeners. Async results reach an HttpEngineCallback either
 * inside the background work or in onPostExecute, depending on the caller's thread flag.
 */
package android.common.http;

import android.common.AuthorizationFailedListener;
import android.common.PageNotFoundListener;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.cache.BaseCache;
import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.common.threads.BOAsyncTask;
import android.common.threads.ParallelAsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpEngine
{	
	/**
	 * Compared with equals against HttpInvokeItem.getMethod; invokeInternal sends only these two
	 * methods and throws for any other.
	 */
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";
	private String _rootUrl;	
	private String _accessToken;	
	private AuthorizationFailedListener _authorizationFailedListener;
	/**
	 * When null, every cache read and write in this class uses the static HttpCacheDb instead.
	 */
	private BaseCache _cache;
	
	
	/**
	 * Both timeouts are in milliseconds and apply to each client built in createHttpClient; a
	 * connect or read stalled past 30 seconds fails and shows up as status 501.
	 */
	private int _timeout_connection = 30000;
	private int _timeout_so = 30000;
	/**
	 * Extra headers appended after the built-in ones; addHeader is used, so a key matching a
	 * built-in header adds a second header line rather than replacing it.
	 */
	private HashMap<String, String> _headers=null;
	/**
	 * Optional; when set, a 404 calls it and drops the pending async callback.
	 */
	public PageNotFoundListener pageNotFound;
	
	public HttpEngine(String rootUrl, String accessToken, AuthorizationFailedListener authorizeFailedListener)
	{
		_rootUrl = rootUrl;
		_accessToken = accessToken;
		_authorizationFailedListener = authorizeFailedListener;
		
	}
	/**
	 * Same as the three-argument constructor, but cache traffic goes to the given cache instead of
	 * HttpCacheDb.
	 */
	public HttpEngine(String rootUrl, String accessToken, AuthorizationFailedListener authorizeFailedListener, BaseCache cache)
	{
		_rootUrl = rootUrl;
		_accessToken = accessToken;
		_authorizationFailedListener = authorizeFailedListener;
		_cache = cache;
		
	}
	
	/**
	 * Keeps the caller's map itself, so later changes to that map show up in later requests.
	 */
	public void setHeaders(HashMap<String, String> headers){
		_headers=headers;
	}
	
	/**
	 * Each request reads the token when it is sent, so a new token also applies to async calls
	 * already scheduled but not yet run.
	 */
	public void setAccessToken(String accessToken)
	{
		_accessToken = accessToken;
	}
	
	public String getAccessToken()
	{
		return _accessToken;
	}
	
	public String getRootUrl()
	{
		return _rootUrl;
	}
	
	/**
	 * Performs one blocking request for context.item and returns the body only for 200 or 201,
	 * otherwise "". Exceptions inside the request are caught here, so callers learn of failure
	 * only from the empty result and item.getStatusCode().
	 */
	private String invokeInternal(HttpInvokeContext context) throws ClientProtocolException, IOException, ApplicationException
	{
		HttpInvokeItem item = context.item;
		
		String result = "";
		String relativeUrl = item.getRelativeUrl();
		String url = UrlUtility.combine(_rootUrl, relativeUrl);

		boolean https = false;
		String lowerUrl = url.toLowerCase();
		if (lowerUrl.startsWith("https://") || item.isHttps()) {
			https = true;
		}
		if (lowerUrl.indexOf("://") < 0)
		{
			url = (https ? "https://" : "http://") + url;
		}

		HttpUriRequest request = null;
		String method = item.getMethod();
		// POST bodies are sent as UTF-8 text; GET sends no body.
		if (method.equals(HTTPMETHOD_POST))
		{
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(item.getRequestBody(), "UTF-8"));
			request = post;
		}
		else if (method.equals(HTTPMETHOD_GET))
		{
			request = new HttpGet(url);
		}
		else
		{
			throw new RuntimeException("HttpInvokeEngine does not support method " + method);
		}
		// Two header sets: the default one sends the token as AccessToken only when the item needs
		// it and asks for gzip, while the isYunGoal one always sends the token as Authorization
		// and asks for JSON.
		if(!item.isYunGoal()){
			if (item.isNeedToken())
				request.setHeader("AccessToken", _accessToken);
			request.addHeader("Accept-Encoding", "gzip");
			request.addHeader("Connection", "Keep-Alive");
		}else{
			request.setHeader("Authorization", _accessToken);
			request.addHeader("accept", "application/json");
		}
		// Added after the built-in headers, so both appear on the request.
		if(_headers!=null){
			Set<String> headersKeys = _headers.keySet();
			for(String k:headersKeys){
				request.addHeader(k, _headers.get(k));
			}
		}
		Logger.info("Network", "Http request " + method + " " + url);
		
		try
		{
			// A fresh client is built for every request, so no connection is shared between calls.
			DefaultHttpClient client = createHttpClient(https, item);
			HttpResponse response = client.execute(request);
			
			HttpEntity entity = null;
			// Recorded before branching so listeners and callbacks can read it; the catch below
			// overwrites it with 501.
			int statusCode = response.getStatusLine().getStatusCode();
			item.setStatusCode(statusCode);
			if (statusCode == HttpStatus.SC_OK ||  statusCode == HttpStatus.SC_CREATED)
			{
				if (item.getMethod().equals(HTTPMETHOD_POST) || item.getMethod().equals(HTTPMETHOD_GET))
				{
					entity = response.getEntity();
					InputStream is = entity.getContent();
					Header header = response.getFirstHeader("Content-Encoding");
					// The body is gunzipped only when the server declares gzip; asking for gzip
					// does not force it.
					if (header != null && header.getValue().equalsIgnoreCase("gzip"))
					{
						is = new GZIPInputStream(is);
					}
					result = StreamUtility.readStream(is);
					Logger.info("HttpInvokeEngine", "url="+url+"result="+result);
					is.close();
				}
				else
				{
					Logger.error("HttpInvokeEngine", "No method type support");
				}
			}
			else if (statusCode == HttpStatus.SC_UNAUTHORIZED)
			{
				// The body stays empty; the listener receives this engine and the context, so it
				// can act on the request or replace context.callback, which GetHttpRequest
				// re-reads after this method returns.
				Logger.warning("HttpInvokeEngine", "AuthorizationFailed");
				_authorizationFailedListener.onAuthorizationFailed(this, context);
			}
			else if (statusCode == HttpStatus.SC_NOT_FOUND) {
				Logger.error("HttpInvokeEnigne ", "Url = " + item.getRelativeUrl()
						+ " page not found, error 404");
				// Clearing the callback makes GetHttpRequest skip both success and failure
				// callbacks, leaving the 404 to the listener; without a listener the caller sees
				// an ordinary failure.
				if (pageNotFound != null) {
					pageNotFound.onPageNotFound();
					context.callback = null;
				}
			} else
			{
				// Any other status, e.g. 500, is logged and thrown; the throw is caught just
				// below, so the item ends with status 501 and the method returns "".
				String log = "";
				if (item.getMethod().equals(HTTPMETHOD_POST))
				{
					log = "Http response status code : " + String.valueOf(statusCode) + " Url : " + url + " Method : post. Content " + item.getRequestBody();
				}
				else 
				{
					log = "Http response status code :" + String.valueOf(statusCode) + " Url : " + url + " Method : get.";
				}
				Logger.error("HttpInvokeEngine", log);
				throw new ApplicationException(log);
			}
		}
		catch (Exception ex)
		{
			// Every exception, from a timeout to the throw above, is recorded as 501, replacing
			// whatever status the server sent.
			item.setStatusCode(501);
			Logger.error("HttpInvokeEngine", "Url=" + url + " Exception=" + ex.toString() + " result="+item.getResponseBody());
		}
			
		
		return result;
	}
	
	/**
	 * Builds a client with both timeouts; for https it uses a connection manager whose registry
	 * holds only the https scheme on port 443, with the browser-compatible hostname verifier.
	 */
	private final DefaultHttpClient createHttpClient(boolean https, HttpInvokeItem item) {
		DefaultHttpClient ret;
		// Default params come from a throwaway client, and this same params object is handed to
		// the returned client, so the timeouts set on it take effect.
		final HttpParams params = new DefaultHttpClient().getParams();
		HttpConnectionParams.setSoTimeout(params, _timeout_so);
		HttpConnectionParams.setConnectionTimeout(params, _timeout_connection);

		if (https) {
			HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SchemeRegistry schemeRegistry = new SchemeRegistry();

			SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			schemeRegistry.register(new Scheme("https", factory, 443));

			ClientConnectionManager connManager = new SingleClientConnManager(params, schemeRegistry); 
			ret = new DefaultHttpClient(connManager, params);

			// Also sets the process-wide default verifier for HttpsURLConnection, which affects
			// connections made outside this engine.
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		} else {
			ret = new DefaultHttpClient(params);
		}

		return ret;
	}
	
	/**
	 * Cache lookup on the calling thread: returns the item with body and result object filled from
	 * the cache, or null when the item cannot be cached or the cached value is null or empty;
	 * parse errors propagate.
	 */
	public HttpInvokeItem invokeCacheSynchronous(HttpInvokeItem item) throws Exception
	{
		if (item.canBeCached())
		{
			String cacheKey = item.getCacheKey(_rootUrl);
			String result = null;
			if (_cache != null)
			{
				result = _cache.getString(cacheKey);	
			}
			else
			{
				result = HttpCacheDb.query(cacheKey);
			}
			if (!TextUtils.isEmpty(result))
			{
				item.setResponseBody(result);
				item.deserializeResult();
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Synchronous call: only CACHE_OR_SERVER after a cache miss and SERVER_ONLY reach the network,
	 * and every other type returns the item untouched. Exceptions are logged and swallowed, so the
	 * caller checks the response body or status code.
	 */
	public HttpInvokeItem invoke(HttpInvokeItem item, int invokeType)
	{
		// No callback is attached, so a 404 listener clearing it changes nothing here.
		HttpInvokeContext context = new HttpInvokeContext(item, invokeType, true, null);
		try
		{
			// Computed before the switch because both the cache read and the write-back below use
			// it.
			String cacheKey = item.getCacheKey(_rootUrl);
			String result = null;
			switch (invokeType)
			{
				case HttpInvokeType.CACHE_AND_SERVER:
					return item; 	// return directly, not do http request
				case HttpInvokeType.CACHE_OR_SERVER:
                    if (_cache != null) {
                        result = _cache.getString(cacheKey);
                    } else {
                        result = HttpCacheDb.query(cacheKey);
                    }
					// A null or empty cached value counts as a miss and falls through to the
					// server.
					if (!TextUtils.isEmpty(result))
					{
						item.setResponseBody(result);
						item.deserializeResult();
						return item; // return directly, not do http request
					}
					break;
				case HttpInvokeType.CACHE_ONLY:
					return item; 	// return directly, not do http request
				case HttpInvokeType.SERVER_ONLY:
					break;
				case HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL:
					return item; 	// return directly, not do http request
				default:
					return item; 	// return directly, not do http request	
			}
			
			// The body is cached before it is parsed, so a body that fails to parse is still
			// stored even though the exception skips the rest.
			result = invokeInternal(context);
			if (!TextUtils.isEmpty(result))
			{
				if (_cache != null)
				{
					_cache.addOrUpdate(cacheKey, result);
				}
				else
				{
					HttpCacheDb.insertOrUpdate(cacheKey, result);
				}
				item.setResponseBody(result);
				item.deserializeResult();
			}
		}
		catch (Exception ex)
		{
			Logger.warning("GetHttpRequest", "failed : " +item.getRelativeUrl(), ex);
		}
		
		return item;
	}	
	
	/**
	 * Starts background tasks and returns at once. For the three types that read the cache first,
	 * nothing runs and no callback fires when the item cannot be cached.
	 */
	public void invokeAsync(HttpInvokeItem item, int invokeType, boolean isCallbackOnUIThread, HttpEngineCallback callback)
	{
		// Final copies let the anonymous callbacks below use these values after this method has
		// returned.
		final HttpEngineCallback the_callback = callback;
		final boolean the_isUI = isCallbackOnUIThread;
		final HttpInvokeContext context = new HttpInvokeContext(item, invokeType, isCallbackOnUIThread, callback);
		switch (invokeType)
		{
			case HttpInvokeType.CACHE_AND_SERVER:
				// Cache first, then always the server, so the callback can fire twice: first with
				// isCache true, then with isCache false.
				if (item.canBeCached())
				{
					ParallelAsyncTask.executeAsyncTask(new GetCacheTask(item, new HttpEngineCallback()
					{
						public void handleSuccess(HttpInvokeItem item, boolean isCache)
						{
							// The user callback runs before GetHttpRequest is built, because that
							// constructor resets the item's fromCache flag to false.
							the_callback.handleSuccess(item, isCache);
							ParallelAsyncTask.executeAsyncTask(new GetHttpRequest(context, the_callback, the_isUI, false));
						}
						
						
						public void handleFailure(HttpInvokeItem item, boolean isCache)
						{
							the_callback.handleFailure(item, isCache);
							ParallelAsyncTask.executeAsyncTask(new GetHttpRequest(context, the_callback, the_isUI, false));
						}
						
					}, _cache, isCallbackOnUIThread));
				}
				
				break;
			case HttpInvokeType.CACHE_OR_SERVER:
				// The server is contacted only on a cache miss; a hit ends the chain after one
				// callback.
				if (item.canBeCached())
				{
					ParallelAsyncTask.executeAsyncTask(new GetCacheTask(item, new HttpEngineCallback()
					{
						public void handleSuccess(HttpInvokeItem item, boolean isCache)
						{
							the_callback.handleSuccess(item, isCache);
						}
						public void handleFailure(HttpInvokeItem item, boolean isCache)
						{
							the_callback.handleFailure(item, isCache);
							ParallelAsyncTask.executeAsyncTask(new GetHttpRequest(context, the_callback, the_isUI, false));
						}
						
					}, _cache, isCallbackOnUIThread));
				}
				
				break;
			case HttpInvokeType.CACHE_ONLY:
				// Reports only the cached value; a miss ends in handleFailure with isCache true.
				if (item.canBeCached())
				{
					ParallelAsyncTask.executeAsyncTask(new GetCacheTask(item, callback, _cache, isCallbackOnUIThread));
				}
				else
				{
					Logger.error("HttpInvokeEngine", "The invoke requires the cached result. but the invoke item cannot be cached." + item.getRelativeUrl());
				}
				
				break;
			case HttpInvokeType.SERVER_ONLY:
				// Skips the cache read but still writes the server result to the cache.
				ParallelAsyncTask.executeAsyncTask(new GetHttpRequest(context, callback, isCallbackOnUIThread, false));
				break;
			case HttpInvokeType.CACHE_SERVER_SAME_RESULT_ONE_CALL:
				// Like CACHE_AND_SERVER, but the server task compares its body with the one the
				// cache task left on the item and skips its callback when they match, so an
				// unchanged body gives a single callback.
				if (item.canBeCached())
				{
					ParallelAsyncTask.executeAsyncTask(new GetCacheTask(item, new HttpEngineCallback()
					{
						public void handleSuccess(HttpInvokeItem item, boolean isCache)
						{
							the_callback.handleSuccess(item, isCache);
							ParallelAsyncTask.executeAsyncTask(new GetHttpRequest(context, the_callback, the_isUI, true));
						}
						
						
						public void handleFailure(HttpInvokeItem item, boolean isCache)
						{
							the_callback.handleFailure(item, isCache);
							ParallelAsyncTask.executeAsyncTask(new GetHttpRequest(context, the_callback, the_isUI, true));
						}
						
					}, _cache, isCallbackOnUIThread));
				}
				break;
			default:
				Logger.error("Start get requset", "Http invoke type error");
				break;
		}
	}
	
	

	/**
	 * Server request for invokeAsync: runs invokeInternal, caches and parses a non-empty body,
	 * then reports success or failure either in doInBackground or in onPostExecute, depending on
	 * the thread flag.
	 */
	private class GetHttpRequest extends BOAsyncTask<Void, Void, Void>
	{
		private HttpInvokeContext _context = null;
		private HttpInvokeItem _item = null;
		private HttpEngineCallback _callback= null; 
		private boolean _succeeded = false;
		private boolean _isCallbackOnUIThread = false;
		/**
		 * True only for CACHE_SERVER_SAME_RESULT_ONE_CALL.
		 */
		private boolean _compareResult = false;
		/**
		 * Set when the server body equals the body already on the item; suppresses every callback
		 * from this task.
		 */
		private boolean _callbackOnce = false;
		
		
		public GetHttpRequest(HttpInvokeContext context, HttpEngineCallback callback, 
				boolean isCallbackOnUIThread, boolean compareResult)
		{
			_context = context;
			_item = context.item;
			// Marks the item as server-sourced when the task is built, not when it runs.
			_item.setFromCache(false);
			_callback = callback;
			_isCallbackOnUIThread = isCallbackOnUIThread;
			_compareResult = compareResult;
		}


		@Override
		protected Void doInBackground(Void... params)
		{
			_succeeded = false;
			try
			{
				String result = invokeInternal(_context);
				// Re-read because the 404 branch or the authorization listener may have cleared or
				// replaced it during the call.
				_callback = _context.callback;
				if (!TextUtils.isEmpty(result))
				{
					if (_compareResult)
					{
						// After a cache hit the item holds the cached body, so a match means the
						// cache is already current and nothing is rewritten.
						if (result.equals(_item.getResponseBody()))
						{
							// get result the same as the last one, callback once
							_callbackOnce = true;
						}
						else
						{
							
							String cacheKey = _item.getCacheKey(_rootUrl);
							if (_cache != null)
							{
								_cache.addOrUpdate(cacheKey, result);
							}
							else
							{
								HttpCacheDb.insertOrUpdate(cacheKey, result);
							}
							_item.setResponseBody(result);
							_item.deserializeResult();
						}
					}
					else
					{
						String cacheKey = _item.getCacheKey(_rootUrl);
						if (_cache != null)
						{
							_cache.addOrUpdate(cacheKey, result);
						}
						else
						{
							HttpCacheDb.insertOrUpdate(cacheKey, result);
						}
						_item.setResponseBody(result);
						_item.deserializeResult();
					}
					
					// Success needs a non-empty body that parsed; a parse exception leaves this
					// false and reports failure even though the body was cached.
					_succeeded = true;
				}
			}
			catch (Exception ex)
			{
				Logger.warning("GetHttpRequest", "failed : " +_item.getRelativeUrl(), ex);
			}
			
			// Background delivery; here a failure with status 401 is still reported.
			if (!_isCallbackOnUIThread && _callback != null && !_callbackOnce)
			{
				if (_succeeded)
				{
					
						_callback.handleSuccess(_item, false);
				}
				else
				{
					_callback.handleFailure(_item, false);
				}
			}
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Delivery in onPostExecute; unlike the background path, a failure with status 401 is
			// not reported, leaving it to the authorization listener.
			if (_isCallbackOnUIThread && _callback != null && !_callbackOnce)
			{
				if (_succeeded)
					_callback.handleSuccess(_item, false);
				else if (_item.getStatusCode() != HttpStatus.SC_UNAUTHORIZED)
					_callback.handleFailure(_item, false);
			}
		}
	}
	
	/**
	 * Cache read for invokeAsync: loads and parses the cached body for the item, then reports
	 * success, or failure on a miss or error, always with isCache true.
	 */
	private class GetCacheTask extends BOAsyncTask<Void, Void, Void>
	{
		private HttpInvokeItem _item = null;
		private HttpEngineCallback _callback = null;
		/**
		 * Receives the engine's cache, which may be null; HttpCacheDb is read then.
		 */
		private BaseCache _cache= null;
		private boolean _succeeded = false;
		private boolean _isCallbackOnUIThread = false;
		
		public GetCacheTask(HttpInvokeItem item, HttpEngineCallback callback, BaseCache cache, 
				boolean isCallbackOnUIThread)
		{
			_item = item;
			// Set at construction, so callbacks see the item as cache-sourced until a server task
			// is built for it.
			_item.setFromCache(true);
			_callback = callback;
			_cache = cache;
			_isCallbackOnUIThread = isCallbackOnUIThread;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			_succeeded = false;
			try
			{
				String result = null;
				String cacheKey = _item.getCacheKey(_rootUrl);
				
				if (_cache != null)
				{
					result = _cache.getString(cacheKey);
				}
				else
				{
					result = HttpCacheDb.query(cacheKey);
				}
				// An empty string counts as a missing entry.
				if (!TextUtils.isEmpty(result))
				{
					_item.setResponseBody(result);
					_item.deserializeResult();
					_succeeded = true;
				}
			}
			catch (Exception e)
			{
				Logger.error("GetCacheTask", "failed : " +_item.getRelativeUrl(), e);
			}
			
			// Exactly one of the two delivery points fires, chosen by the thread flag.
			if (!_isCallbackOnUIThread && _callback != null)
			{
				if (_succeeded)
				{
					_callback.handleSuccess(_item, true);
				}
				else
				{
					_callback.handleFailure(_item, true);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (_isCallbackOnUIThread && _callback != null)
			{
				if (_succeeded)
				{
					_callback.handleSuccess(_item, true);
				}
				else
				{
					_callback.handleFailure(_item, true);
				}
			}
		}
		
	}
	
}
