/*
 * Result passed to WnsAsyncHttpRequest.Listener: WNS-level code, sub-code and message alongside
 * the HTTP status, headers and body bytes.
 */
package com.tencent.wns.client.inte;

import java.util.List;
import java.util.Map;

/**
 * 异步Http与wns服务的交互后的结果
 * 
 */
public interface WnsAsyncHttpResponse
{
	public int getWnsCode();
	public int getWnsSubCode();
	public String getWnsMessage();
	
	public int getHttpResponseCode();
	public int getContentLength();
	
	public byte[] getContent();

	public String getHeaderField(String key);
	public Map<String, List<String>> getHeaderFields();
}
