package com.tencent.wns.config;

import com.tencent.base.util.CaseInsensitiveHashMap;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the service's configuration: the Settings and the IpInfoManager, and the config cookies
 * that each get-config request (and each heartbeat) sends back so the server only answers with
 * what changed. onConfigUpdate applies a server reply to all of them.
 */
public class ConfigManager
{
	private static final String TAG = "ConfigManager";

	private static final ConfigManager instance = new ConfigManager();

	private final Settings settings = new Settings();

	private final IpInfoManager ipInfoManager = new IpInfoManager();

	private volatile String configCookies = "";

	private volatile int configCookiesSceneFlag = 0;

	/**
	 * The last WNSSettting section the server sent, read by getWnsSettingCfg.
	 */
	private volatile Map<String, Object> wnsSettings = new HashMap<String, Object>();

	private ConfigManager()
	{
	}

	public static ConfigManager getInstance()
	{
		return instance;
	}

	public Settings getSetting()
	{
		return settings;
	}

	public IpInfoManager getIpInfoManager()
	{
		return ipInfoManager;
	}

	public String getConfigCookies()
	{
		return configCookies;
	}

	/**
	 * Bits 1, 2, 4, 8, 16: the heartbeat scenes 1 to 5 that send no cookies.
	 */
	public int getConfigCookiesSceneFlag()
	{
		return configCookiesSceneFlag;
	}

	/**
	 * A number of the server's WNSSettting section, or defValue while the server has sent none
	 * (or no number) for the key.
	 */
	public long getWnsSettingCfg(String key, long defValue)
	{
		Object value = wnsSettings.get(key);
		if (value == null)
		{
			return defValue;
		}
		try
		{
			return Long.parseLong(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			WnsLog.e(TAG, "getWnsSettingCfg " + key + " not a number: " + value);
			return defValue;
		}
	}

	/**
	 * Applies a get-config reply (from "wns.getconfig" or a heartbeat): keeps its cookies and scene
	 * flag, and passes its sections to Settings and IpInfoManager. Returns the sections as applied,
	 * so that they can go on to the client, or null if the reply carried none.
	 */
	public Map<String, Map<String, Object>> onConfigUpdate(mobile_get_config_rsp rsp)
	{
		if (rsp == null)
		{
			return null;
		}

		if (rsp.cookies != null)
		{
			configCookies = rsp.cookies;
		}
		configCookiesSceneFlag = rsp.cookies_scene_flag;

		if (rsp.config == null || rsp.config.isEmpty())
		{
			WnsLog.i(TAG, "config reply without sections, cookies = " + configCookies);
			return null;
		}

		Map<String, Map<String, Object>> configMap = new HashMap<String, Map<String, Object>>();
		for (Map.Entry<String, Map<String, String>> section : rsp.config.entrySet())
		{
			Map<String, Object> values = new HashMap<String, Object>();
			if (section.getValue() != null)
			{
				values.putAll(section.getValue());
			}
			configMap.put(section.getKey(), values);
		}
		configMap = CaseInsensitiveHashMap.transform(configMap);

		WnsLog.i(TAG, "config update " + configMap + ", cookies = " + configCookies);

		Map<String, Object> wnsSection = configMap.get(Settings.WNS_SETTINGS);
		if (wnsSection != null)
		{
			wnsSettings = wnsSection;
		}
		settings.onConfigUpdate(configMap);
		ipInfoManager.onConfigUpdate(configMap);
		return configMap;
	}
}
