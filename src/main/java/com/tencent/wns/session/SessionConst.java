package com.tencent.wns.session;

import com.tencent.base.os.info.NetworkDash;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Session numbering and the "first connection on a new network" check.
 */
public class SessionConst
{
	private static final AtomicInteger sessionNO = new AtomicInteger(0);

	private static String lastApnKey = null;

	public static int generateSessionNO()
	{
		return sessionNO.incrementAndGet();
	}

	/**
	 * True the first time it is asked on a network (APN name or Wi-Fi) that differs from the last
	 * one asked about.
	 */
	public static synchronized boolean isNewApn()
	{
		String key = NetworkDash.isWifi() ? "wifi" : String.valueOf(NetworkDash.getApnName());
		if (key.equals(lastApnKey))
		{
			return false;
		}
		lastApnKey = key;
		return true;
	}
}
