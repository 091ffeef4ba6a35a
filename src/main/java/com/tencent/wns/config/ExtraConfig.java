package com.tencent.wns.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;

/**
 * Persisted facts about the networks seen: the operator the access server reported for the last
 * network ("WIFI_OPERATOR") and, per Wi-Fi BSSID or APN, "operator:time".
 */
public class ExtraConfig
{
	private static final String PREFERENCES_NAME = "wns_extra_config";

	private static final String WIFI_OPERATOR = "WIFI_OPERATOR";

	private static SharedPreferences getPreferences()
	{
		return Global.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void writeConfig(String key, String value)
	{
		getPreferences().edit().putString(key, value).commit();
	}

	public static String readConfig(String key)
	{
		return getPreferences().getString(key, null);
	}

	/**
	 * The operator digit last written for "WIFI_OPERATOR", or null if none was written.
	 */
	public static String readOperator()
	{
		return readConfig(WIFI_OPERATOR);
	}
}
