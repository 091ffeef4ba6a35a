/*
 * Base class for login authorization helpers: each subclass implements auth, and all of them share
 * a hash-based code id generator and a sampled upload of the last day's trace logs after a login
 * failure.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.service.upload.WnsTraceUpload;

import java.util.Random;

/**
 * 登录授权执行器
 */
public abstract class AuthHelper {

    public static final String TAG = "AuthHelper";

	private Random rm = new Random(System.currentTimeMillis());

	/**
	 * 根据授权码的hash生成Id，小于20000时加上20000
	 */
	public static long generateCodeId(String code)
	{
		// A null code maps to 0, which becomes 20000. As examples, a hash of 150 gives 20150,
		// while a hash of 25000 stays 25000.
		int codeId = Math.abs(code == null ? 0 : code.hashCode());
		if (codeId < 20000) codeId = 20000 + codeId;
		return codeId;
	}

	/**
	 * 执行授权流程
	 */
	public abstract int auth(IWnsCallback.WnsLoginCallback callback, WnsLoginService.IBizFunction bizFunc);

	protected void uploadFailLog(long uin) {
		// 按十万分之一的概率上报最近一天的日志
		if (rm.nextInt(100000) == 0) {
			long now = System.currentTimeMillis();
			long startTime = now - 24 * 60 * 60 * 1000;
			// The host comes from the ReportLogServer setting, with the built-in default as
			// fallback, and is addressed as plain HTTP on port 80.
			String wnsReportLogServer = (String) ConfigManager.getInstance().getSetting().getObject("ReportLogServer", "203.0.113.10");
			String logServer = "http://"+wnsReportLogServer+":80";

			WnsTraceUpload.send(uin, logServer, null, now, startTime, 0, "", "", 0, "wns-login-fail", 0, "", null);
		}
	}
}
