package com.tencent.wns.client.data;

import java.util.HashMap;
import java.util.Map;

/**
 * WNS error codes as the client API reports them: a text for each code, which codes are worth one
 * more try, and the main code of a sub code.
 */
public final class WnsError
{
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	static
	{
		MESSAGES.put(0, "success");
		MESSAGES.put(515, "request dropped, the session was closed");
		MESSAGES.put(519, "no network");
		MESSAGES.put(520, "no secure channel to the server yet");
		MESSAGES.put(521, "domain resolution failed");
		MESSAGES.put(522, "invalid account");
		MESSAGES.put(525, "auth gave no result");
		MESSAGES.put(526, "connection to the server failed");
		MESSAGES.put(528, "request timed out");
		MESSAGES.put(532, "request sent but the network broke");
		MESSAGES.put(536, "invalid argument");
		MESSAGES.put(539, "success but no data");
		MESSAGES.put(554, "response decryption failed");
		MESSAGES.put(555, "response decompression failed");
		MESSAGES.put(556, "response decompression gave a wrong length");
		MESSAGES.put(580, "the Wi-Fi network needs authentication");
		MESSAGES.put(581, "account not found");
		MESSAGES.put(583, "request cancelled by logout");
		MESSAGES.put(584, "login token expired");
		MESSAGES.put(585, "ticket incomplete");
		MESSAGES.put(601, "login failed");
		MESSAGES.put(604, "oauth info missing");
		MESSAGES.put(605, "request could not be sent, try again later");
		MESSAGES.put(901, "not supported in quick verification mode");
	}

	private WnsError()
	{
	}

	public static String getErrorMessage(int code)
	{
		String msg = MESSAGES.get(code);
		return msg != null ? msg : "wns error " + code;
	}

	/**
	 * True for failures that a second try can get past: a timeout, a lost session or channel, a
	 * request that could not be sent.
	 */
	public static boolean canRetry(int code)
	{
		switch (code)
		{
			case 515:
			case 520:
			case 526:
			case 528:
			case 532:
			case 605:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The codes carry no finer sub codes here, so a sub code is its own main code.
	 */
	public static int convertToMainErrorCode(int subCode)
	{
		return subCode;
	}
}
