package com.tencent.wns.session;

import com.tencent.wns.data.protocol.Request;

/**
 * One TLV chunk of a response, handed from RequestManager to SessionManager.onDataResponse(.., 1).
 */
public class TlvResponse
{
	private Request request;
	private boolean isLast;
	private byte[] data;

	public TlvResponse(Request request, boolean isLast, byte[] data)
	{
		this.request = request;
		this.isLast = isLast;
		this.data = data;
	}

	public Request getRequest()
	{
		return request;
	}

	public boolean isLast()
	{
		return isLast;
	}

	public byte[] getData()
	{
		return data;
	}
}
