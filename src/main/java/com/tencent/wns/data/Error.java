package com.tencent.wns.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts for the WNS error codes that the service reports: client-side codes (5xx, 6xx) and the
 * server's WnsCode values; getLoginMessage words the codes that end an authentication.
 */
public final class Error
{
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	private static final Map<Integer, String> LOGIN_MESSAGES = new HashMap<Integer, String>();

	static
	{
		MESSAGES.put(0, "success");
		MESSAGES.put(514, "connection closed");
		MESSAGES.put(515, "read timed out");
		MESSAGES.put(516, "connection failed");
		MESSAGES.put(517, "bad packet from the server");
		MESSAGES.put(519, "no network");
		MESSAGES.put(520, "request queue full");
		MESSAGES.put(522, "invalid account");
		MESSAGES.put(526, "request could not be packed");
		MESSAGES.put(527, "read timed out");
		MESSAGES.put(528, "request timed out");
		MESSAGES.put(530, "partial packet");
		MESSAGES.put(532, "request sent but the network broke");
		MESSAGES.put(539, "success but no data");
		MESSAGES.put(554, "response decryption failed");
		MESSAGES.put(555, "response decompression failed");
		MESSAGES.put(556, "response decompression gave a wrong length");
		MESSAGES.put(562, "session start failed");
		MESSAGES.put(563, "short commands not supported");
		MESSAGES.put(581, "account not found");
		MESSAGES.put(585, "server login authentication failed");
		MESSAGES.put(601, "response decode failed");
		MESSAGES.put(605, "request could not be sent, try again later");
		MESSAGES.put(606, "access token expired");
		MESSAGES.put(521, "domain resolution failed");
		MESSAGES.put(525, "auth gave no result");
		MESSAGES.put(536, "invalid argument");
		MESSAGES.put(580, "the Wi-Fi network needs authentication");
		MESSAGES.put(583, "request cancelled by logout");
		MESSAGES.put(584, "login token expired");
		MESSAGES.put(604, "oauth info missing");
		MESSAGES.put(901, "not supported in quick verification mode");
		MESSAGES.put(1053, "session id invalid");
		MESSAGES.put(1062, "session invalid, reconnect");
		MESSAGES.put(1065, "ticket invalid");
		MESSAGES.put(1915, "client version no longer supported");

		LOGIN_MESSAGES.put(0, "login succeeded");
		LOGIN_MESSAGES.put(519, "no network, login failed");
		LOGIN_MESSAGES.put(522, "invalid account, login failed");
		LOGIN_MESSAGES.put(581, "account not found, login failed");
		LOGIN_MESSAGES.put(585, "login authentication failed");
		LOGIN_MESSAGES.put(601, "login failed");
		LOGIN_MESSAGES.put(606, "login expired, please log in again");
	}

	private Error()
	{
	}

	public static String getErrorMessage(int code)
	{
		String msg = MESSAGES.get(code);
		return msg != null ? msg : "wns error " + code;
	}

	/**
	 * The text shown for a failed login; codes without a login wording get getErrorMessage's text.
	 */
	public static String getLoginMessage(int code)
	{
		String msg = LOGIN_MESSAGES.get(code);
		return msg != null ? msg : getErrorMessage(code);
	}
}
