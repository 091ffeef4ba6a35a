/*
 * A lazily created singleton holds a fixed table that maps thirteen long command names to short
 * codes. It offers lookups in both directions, and each lookup falls back to returning its input
 * unchanged.
 */
package com.tencent.wns.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class WnsCmdMap {	
	Map<String, String> WnsCmd = new HashMap<String, String>();
	
	private static WnsCmdMap mWnsCmdMap = null;

	private boolean mEnable = false;

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized WnsCmdMap instance() {
		if (null == mWnsCmdMap) {
			mWnsCmdMap = new WnsCmdMap();
		}

		return mWnsCmdMap;
	}

	private WnsCmdMap() {
		if (WnsCmd != null) {
			WnsCmd.put("wns.login", 				"$A1");
			WnsCmd.put("wns.deviceReport", 			"$A2");
			WnsCmd.put("wns.logoff", 				"$A3");
			WnsCmd.put("wns.deviceCut", 			"$A4");
			WnsCmd.put("wns.heartbeat", 			"$A5");
			WnsCmd.put("wns.serverlist", 			"$A7");
			WnsCmd.put("wns.speed4test", 			"$A8");
			WnsCmd.put("wns.push.register", 		"$A9");
			WnsCmd.put("wns.pushrsp", 				"$AA");
			WnsCmd.put("wns.logupload", 			"$AB");
			WnsCmd.put("wns.logcontrol", 			"$AC");
			WnsCmd.put("wns.forceReportLog", 		"$AD");
			WnsCmd.put("wns.getconfig", 			"$AE");
		}
	}

	/**
	 * Exact lookup: "wns.heartbeat" gives "$A5", while an unmapped or null name comes back as it
	 * was passed.
	 */
	public String getShortCommand(String longCommand) {
		if (null == WnsCmd || null == longCommand)
			return longCommand;

		String command = WnsCmd.get(longCommand);
		if (null == command)
			return longCommand;

		return command;
	}

	public String getLongCommand(String shortCommand) {
		if (null == WnsCmd)
			return shortCommand;

		String command;
		String shortcommand;

		// An input that is already a long name is returned as is. Otherwise the values are scanned
		// case-insensitively, so "$aa" gives "wns.pushrsp".
		if (WnsCmd.containsKey(shortCommand))
			return shortCommand;

		Iterator<Entry<String, String>> iter = WnsCmd.entrySet().iterator();

		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			command = entry.getKey();
			shortcommand = entry.getValue();

			if (null != shortcommand) {
				if (shortcommand.equalsIgnoreCase(shortCommand)) {
					if (null != command)
						return command;
					else
						return shortCommand;
				}
			}
		}
		return shortCommand;
	}

	/**
	 * The flag is only stored and returned; neither mapping method reads it.
	 */
	public void setEnableShortCommand(boolean enable) {
		mEnable = enable;
	}

	public boolean enableShortCommand() {
		return mEnable;
	}
}
