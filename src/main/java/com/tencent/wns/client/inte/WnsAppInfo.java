package com.tencent.wns.client.inte;

/**
 * What an app passes to WnsService.initAndStartWns: its appid, version, channel, the quick
 * verification mode, the DNS choice and an optional debug server.
 */
public class WnsAppInfo
{
	private int appId;
	private String appVersion;
	private String channelId;
	private boolean quickVerification;
	private int whichDns;
	private String debugIp;
	private int port;

	public int getAppId()
	{
		return appId;
	}

	public void setAppId(int appId)
	{
		this.appId = appId;
	}

	public String getAppVersion()
	{
		return appVersion;
	}

	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}

	public String getChannelId()
	{
		return channelId;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public boolean isQuickVerification()
	{
		return quickVerification;
	}

	public void setQuickVerification(boolean quickVerification)
	{
		this.quickVerification = quickVerification;
	}

	public int getWhichDns()
	{
		return whichDns;
	}

	public void setWhichDns(int whichDns)
	{
		this.whichDns = whichDns;
	}

	public String getDebugIp()
	{
		return debugIp;
	}

	public void setDebugIp(String debugIp)
	{
		this.debugIp = debugIp;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}
}
