package com.tencent.wns.session;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.speedtest.ThirdPartySpeedTest;

import java.util.ArrayList;

/**
 * Statistics of the session layer that are reported as a group.
 */
public class SessionStatstic
{
	private static final String TAG = "SessionStatstic";

	private static final SessionStatstic instance = new SessionStatstic();

	private SessionStatstic()
	{
	}

	public static SessionStatstic Instance()
	{
		return instance;
	}

	/**
	 * One record per probed URL (command, HTTP result, time cost, URL), sent at once.
	 */
	public void ThridPartySpeedStatisic(ArrayList<ThirdPartySpeedTest.SpeedTestResult> results)
	{
		if (results == null || results.isEmpty())
		{
			return;
		}
		AccessCollector collector = AccessCollector.getInstance();
		for (ThirdPartySpeedTest.SpeedTestResult result : results)
		{
			WnsLog.i(TAG, "third party speed test " + result);
			Statistic data = collector.create();
			data.setValue(Statistic.CommandId, result.getCmd());
			data.setValue(Statistic.ResultCode_i, result.getResult());
			data.setValue(Statistic.TimeCost, result.getTimeCost());
			data.setValue(Statistic.Detail, result.getUrl());
			collector.collect(data);
		}
		collector.forceDeliver();
		collector.flush();
	}
}
