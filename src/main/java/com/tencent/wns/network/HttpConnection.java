package com.tencent.wns.network;

/**
 * The TCP connection with every packet sent as an HTTP POST (keep-alive). Replies come back with an
 * HTTP header, which WupBuffer strips. Through a proxy the access server goes in x-online-host.
 */
public class HttpConnection extends TcpConnection
{
	public HttpConnection(IConnectionCallback callback)
	{
		super(callback);
	}

	@Override
	protected byte[] pack(byte[] buf)
	{
		StringBuilder build = new StringBuilder();
		build.append("POST ").append("/upload").append(" HTTP/1.1\r\n").append("User-Agent: Mozilla/4.0\r\n")
				.append("Connection:keep-alive\r\n").append("Host:");
		if (mProxyIP != null && mProxyIP.length() > 0 && mProxyPort > 0)
		{
			build.append(mProxyIP);
			build.append("\r\nx-online-host:").append(getServerIP()).append(":").append(getServerPort());
		}
		else
		{
			build.append(getServerIP());
		}
		build.append("\r\nContent-Length:").append(buf.length).append("\r\n\r\n");
		byte[] head = build.toString().getBytes();
		byte[] out = new byte[head.length + buf.length];
		System.arraycopy(head, 0, out, 0, head.length);
		System.arraycopy(buf, 0, out, head.length, buf.length);
		return out;
	}

	@Override
	public int getConnectionType()
	{
		return 2;
	}
}
