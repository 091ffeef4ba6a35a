package com.tencent.wns.config;

import com.tencent.base.data.Convert;

import java.io.Serializable;

/**
 * An access server address from the config lists (IpInfoManager).
 */
public class IpInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String ip = "";
	public int port = 0;
	public int operator = 0;
	public int type = 0;
	public String remark = "";

	public IpInfo()
	{
	}

	public IpInfo(byte[] ipv4, int port, int type, int operator)
	{
		this.ip = (ipv4 == null || ipv4.length != 4) ? "" : Convert.IPv4ToStr(ipv4);
		this.port = port;
		this.type = type;
		this.operator = operator;
	}

	public String getIp()
	{
		return ip;
	}

	public int getPort()
	{
		return port;
	}

	@Override
	public String toString()
	{
		return "IpInfo[ip=" + ip + ",port=" + port + ",operator=" + operator + ",type=" + type + ",remark=" + remark + "]";
	}
}
