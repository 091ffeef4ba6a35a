package com.tencent.wns.stub;

import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;

import java.util.HashMap;
import java.util.Map;

/** Tests' setting: the service reports to the stand-in on this machine, never to a server the code names. */
public final class LocalReports
{
	private LocalReports()
	{
	}

	/** The reports go to the stand-in on port; further WNSSettting entries may follow as key, value pairs. */
	public static void pointAt(int port, String... settings)
	{
		Map<String, String> wnsSettings = new HashMap<String, String>();
		wnsSettings.put("ReportLogServer", "127.0.0.1:" + port);
		for (int i = 0; i + 1 < settings.length; i += 2)
		{
			wnsSettings.put(settings[i], settings[i + 1]);
		}
		Map<String, Map<String, String>> config = new HashMap<String, Map<String, String>>();
		config.put("WNSSettting", wnsSettings);
		ConfigManager.getInstance().onConfigUpdate(new mobile_get_config_rsp("", 0, config));
	}
}
