/*
 * Keeps one process-wide table from long WNS command names to short codes and translates in both
 * directions, returning the input unchanged when no mapping exists. The instance is created lazily
 * under the class lock, and the private constructor fills the table.
 */
package com.tencent.wns.data;

import java.util.HashMap;
import java.util.Map;

/**
 * WNS Command 映射
 * 
 */
public class WnsCmdMap {
	// key:长指令，value:短指令
	Map<String, String> WnsCmd = new HashMap<String, String>();

	private static WnsCmdMap mWnsCmdMap = null;

	public static synchronized WnsCmdMap instance() {
		if (mWnsCmdMap == null) {
			mWnsCmdMap = new WnsCmdMap();
		}

		return mWnsCmdMap;
	}

	private boolean mEnable = false;

	public void setEnableShortCommand(boolean enable) {
	}

	public boolean enableShortCommand() {
		//已经不支持短指令方式
		return false;
	}
	
	private WnsCmdMap() {
		if (WnsCmd != null) {
			WnsCmd.put("wns.login", "$A1"); // B2
			WnsCmd.put("wns.deviceReport", "$A2");
			WnsCmd.put("wns.logoff", "$A3");
			WnsCmd.put("wns.deviceCut", "$A4");
			WnsCmd.put("wns.heartbeat", "$A5");
			WnsCmd.put("wns.serverlist", "$A7"); // 获取ip列表
			WnsCmd.put("wns.speed4test", "$A8"); // 测速
			WnsCmd.put("wns.push.register", "$A9");
			WnsCmd.put("wns.pushrsp", "$AA"); // push 应答
			WnsCmd.put("wns.logupload", "$AB"); // 终端日志上传
			WnsCmd.put("wns.logcontrol", "$AC");
			WnsCmd.put("wns.forceReportLog", "$AD");
			WnsCmd.put("wns.getconfig", "$AE");
		}
	}

	/**
	 * Exact, case-sensitive lookup: "wns.heartbeat" gives "$A5", while an unknown or null name
	 * comes back as given.
	 */
	public String getShortCommand(String cmd) {
		if (WnsCmd == null || cmd == null)
			return cmd;

		String scmd = WnsCmd.get(cmd);
		if (scmd != null)
			return scmd;
		return cmd;
	}

	/**
	 * Returns the argument if it is already a long name; otherwise scans the values
	 * case-insensitively, so "$a5" gives "wns.heartbeat", and returns the argument when nothing
	 * matches.
	 */
	public String getLongCommand(String scmd) {
		if (WnsCmd == null)
			return scmd;

		String cmd = scmd;
		if (WnsCmd.containsKey(cmd)) {
			return cmd;
		}

		for (Map.Entry<String, String> entry : WnsCmd.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();
			if (val == null)
				continue;

			if (val.equalsIgnoreCase(scmd)) {
				if (key != null)
					return key;
				else
					return cmd;
			}
		}

		return scmd;
	}
}
