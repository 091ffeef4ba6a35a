package com.tencent.wns.util;

/**
 * Text checks used by the network layer.
 */
public class TextUtil
{
	/**
	 * True for a dotted-quad IPv4 address such as "127.0.0.1".
	 */
	public static boolean isIpFormat(String ip)
	{
		if (ip == null)
		{
			return false;
		}
		return ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}
}
