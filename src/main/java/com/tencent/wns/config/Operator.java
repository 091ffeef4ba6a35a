package com.tencent.wns.config;

import com.tencent.base.os.info.ServiceProvider;

/**
 * The network operator of the current connection. The codes go on the wire (SdkConnMgrInfo,
 * FreeProxyReq) and into IpInfo.operator: 1, 2, 3 are the carriers, 4 is Wi-Fi.
 */
public enum Operator
{
	Unknown((byte) 0),
	CMCC((byte) 1),
	Unicom((byte) 2),
	CMCT((byte) 3),
	WIFI((byte) 4);

	private final byte code;

	Operator(byte code)
	{
		this.code = code;
	}

	public byte operatorCode()
	{
		return code;
	}

	/**
	 * The code of a carrier by its ServiceProvider name; any other name is Unknown.
	 */
	public static byte getProviderCode(String providerName)
	{
		if (ServiceProvider.CHINA_MOBILE.getName().equals(providerName))
		{
			return CMCC.code;
		}
		if (ServiceProvider.CHINA_UNICOM.getName().equals(providerName))
		{
			return Unicom.code;
		}
		if (ServiceProvider.CHINA_TELECOM.getName().equals(providerName))
		{
			return CMCT.code;
		}
		return Unknown.code;
	}
}
