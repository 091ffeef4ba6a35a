package com.tencent.wns.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.base.Global;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;
import com.tencent.wns.util.WupTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A get-config reply, as it comes off the wire, is applied to Settings and keeps the cookies that
 * the next get-config and heartbeat send back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest
{
	@Test
	public void configReplyIsAppliedToSettingsAndCookies()
	{
		Global.init(RuntimeEnvironment.getApplication());
		ConfigManager manager = ConfigManager.getInstance();
		// A reply without sections only renews the cookies.
		assertNull(manager.onConfigUpdate(new mobile_get_config_rsp("cookie-0", 0, null)));
		assertEquals("cookie-0", manager.getConfigCookies());

		Map<String, String> wns = new HashMap<String, String>();
		wns.put("RequestTimeout", "30");
		wns.put("accPort", "8080");
		wns.put("AccReportSamples", "5");
		Map<String, Map<String, String>> config = new HashMap<String, Map<String, String>>();
		config.put("wnssettting", wns);
		mobile_get_config_rsp rsp = WupTool.decodeWup(mobile_get_config_rsp.class,
				WupTool.encodeWup(new mobile_get_config_rsp("cookie-1", 0x04, config)));

		manager.onConfigUpdate(rsp);

		// Sections and keys match whatever their case; seconds become milliseconds.
		assertEquals(30 * 1000L, manager.getSetting().getLong(Settings.REQUEST_TIMEOUT, 0));
		assertEquals("8080", manager.getSetting().getObject(Settings.ACC_PORT, null));
		assertEquals(5L, manager.getWnsSettingCfg("AccReportSamples", 20L));
		// A key the server did not send keeps the caller's default.
		assertEquals(15000L, manager.getWnsSettingCfg("WtloginTimeout", 15000L));
		assertEquals("cookie-1", manager.getConfigCookies());
		assertEquals(0x04, manager.getConfigCookiesSceneFlag());
	}

	@Test
	public void traceLogWithoutLogLevelKeepsTheLevelAndTheRestIsApplied()
	{
		Global.init(RuntimeEnvironment.getApplication());
		ConfigManager manager = ConfigManager.getInstance();
		Map<String, String> trace = new HashMap<String, String>();
		trace.put("EnableLog", "1");
		Map<String, String> report = new HashMap<String, String>();
		report.put("TraceSucReportInterval", "3600");
		Map<String, Map<String, String>> config = new HashMap<String, Map<String, String>>();
		config.put("TraceLog", trace);
		config.put("ReportSetting", report);

		manager.onConfigUpdate(new mobile_get_config_rsp("cookie-2", 0, config));

		assertEquals(3L, manager.getSetting().getLong(Settings.LOG_LEVEL, -1));
		assertEquals(3600 * 1000L, manager.getSetting().getLong(Settings.SPEED_TEST_SUCCESS_INTERVAL, 0));
	}
}
