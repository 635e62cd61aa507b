package com.obrevan.shiju.httpInvokeItem;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpInvokeWrapper extends HttpInvokeItem {
	protected static final String POST = "POST";
	protected static final String GET = "GET";
	public static final int SUCCESS = 0;
	
	public HttpInvokeWrapper(String method, String pattern) {
		super();
		setRelativeUrl(pattern);
		setMethod(method);
	}

	public HttpInvokeWrapper(String method, String pattern,Object... params) {
		super();
		String url = pattern;
		if (params != null) {
			url = UrlUtility.format(pattern, params);
		}
		setRelativeUrl(url);
		setMethod(method);
	}

	public Result getOutput() {
		return (Result) getResultObject();
	}

	@Override
	protected Object deserializeResult(String responseBody) throws Exception {
		Result result = new Result();
		return parseResponseBody(result, responseBody);
	}

	public abstract com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result parseResponseBody(Result result, String responseBody);
	
	/** 返回结果 */
	public class Result extends HttpInvokeItemStandardOutput {
		private Map<String, Object> resultMap = new HashMap<String, Object>();

		public Map<String, Object> getResultMap() {
			return resultMap;
		}

		public void setResultMap(Map<String, Object> resultMap) {
			this.resultMap = resultMap;
		}
		public void add(String key, Object value) {
			resultMap.put(key, value);
		}
		public Object get(String key) {
			return resultMap.get(key);
		}
	}
}
