package com.tencent.wns.session;

import java.io.Serializable;

/**
 * One access server to try: address, optional proxy, protocol (0 invalid, 1 TCP, 2 HTTP) and
 * server type (1 optimal, 2 redirect, 3 recent, 4 domain, 5 backup, 6 CDN, 7 debug, 8 score test,
 * 9 free flow). Two profiles are equal when address, proxy and protocol are; the type is ignored.
 */
public class ServerProfile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String mServerIP;
	private int mServerPort;
	private String mProxyIP;
	private int mProxyPort;
	private int mProtocol;
	private int mServerType;

	public ServerProfile(String serverIP, int serverPort, int protocol, int serverType)
	{
		this(serverIP, serverPort, null, 0, protocol, serverType);
	}

	public ServerProfile(String serverIP, int serverPort, String proxyIP, int proxyPort, int protocol, int serverType)
	{
		mServerIP = serverIP;
		mServerPort = serverPort;
		mProxyIP = proxyIP;
		mProxyPort = proxyPort;
		mProtocol = protocol;
		mServerType = serverType;
	}

	public String getServerIP()
	{
		return mServerIP;
	}

	public void setServerIP(String serverIP)
	{
		mServerIP = serverIP;
	}

	public int getServerPort()
	{
		return mServerPort;
	}

	public void setServerPort(int serverPort)
	{
		mServerPort = serverPort;
	}

	public String getProxyIP()
	{
		return mProxyIP;
	}

	public void setProxyIP(String proxyIP)
	{
		mProxyIP = proxyIP;
	}

	public int getPorxyPort()
	{
		return mProxyPort;
	}

	public void setPorxyPort(int proxyPort)
	{
		mProxyPort = proxyPort;
	}

	public int getProtocol()
	{
		return mProtocol;
	}

	public int getServerType()
	{
		return mServerType;
	}

	public void setServerType(int serverType)
	{
		mServerType = serverType;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof ServerProfile))
		{
			return false;
		}
		ServerProfile p = (ServerProfile) o;
		return mServerPort == p.mServerPort && mProxyPort == p.mProxyPort && mProtocol == p.mProtocol
				&& same(mServerIP, p.mServerIP) && same(mProxyIP, p.mProxyIP);
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode()
	{
		return (mServerIP == null ? 0 : mServerIP.hashCode()) * 31 + mServerPort * 7 + mProtocol;
	}

	@Override
	public String toString()
	{
		return "ServerProfile[ip=" + mServerIP + ",port=" + mServerPort + ",proxyIp=" + mProxyIP + ",proxyPort="
				+ mProxyPort + ",protocol=" + (mProtocol == 1 ? "TCP" : mProtocol == 2 ? "HTTP" : String.valueOf(mProtocol))
				+ ",serverType=" + mServerType + "]";
	}
}
