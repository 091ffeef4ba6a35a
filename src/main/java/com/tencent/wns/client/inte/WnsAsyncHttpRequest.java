/*
 * Contract for an asynchronous HTTP request. The caller sets the timeout, headers, params and body
 * stream, then calls execute with a Listener that later receives a WnsAsyncHttpResponse.
 */
package com.tencent.wns.client.inte;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 异步Http请求
 *
 */

public interface WnsAsyncHttpRequest
{
	/**
	 * Integer codes for the GET and POST methods.
	 */
	public interface Method
	{
		public static final int GET = 0;
		public static final int POST = 1;
	}
	
	public void setTimeout(int timeoutMillis);

	public void addRequestProperty(String key, String value);
	
	public String getRequestProperty(String key);
	public int getRequestMethod();
	
	public OutputStream getOutputStream() throws IOException;
	
	/**
	 * 指定Http请求参数
	 */
	public void setParams(String name, String val);
	
	/**
	 * 异步Http请求，有响应时通过listener通知请求者
	 */
	public int execute(Listener listener) throws IOException;
	
	public interface Listener
	{
		public void onResponse(WnsAsyncHttpResponse response);
	}
}
