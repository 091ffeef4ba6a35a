package com.tencent.wns.util;

import com.tencent.wns.data.protocol.Stream;

/**
 * Header checks on received bytes (WupBuffer).
 */
public class BufferUtil
{
	private static final byte[] HTTP_HEAD = { 'H', 'T', 'T', 'P' };

	private static final byte[] HTTP_HEADER_END = { '\r', '\n', '\r', '\n' };

	public static boolean isHttpHead(byte[] buf)
	{
		return startsWith(buf, HTTP_HEAD);
	}

	public static boolean isWNSHead(byte[] buf)
	{
		return startsWith(buf, Stream.WNS);
	}

	/**
	 * The length of the HTTP header including its blank line, plus one; 0 if the header end is not
	 * in the buffer.
	 */
	public static int findHttpHeaderEndFromByte(byte[] buf)
	{
		if (buf == null)
		{
			return 0;
		}
		for (int i = 0; i + HTTP_HEADER_END.length <= buf.length; i++)
		{
			boolean found = true;
			for (int j = 0; j < HTTP_HEADER_END.length; j++)
			{
				if (buf[i + j] != HTTP_HEADER_END[j])
				{
					found = false;
					break;
				}
			}
			if (found)
			{
				return i + HTTP_HEADER_END.length + 1;
			}
		}
		return 0;
	}

	private static boolean startsWith(byte[] buf, byte[] head)
	{
		if (buf == null || buf.length < head.length)
		{
			return false;
		}
		for (int i = 0; i < head.length; i++)
		{
			if (buf[i] != head[i])
			{
				return false;
			}
		}
		return true;
	}
}
