/*
 * Runs a throttled HTTP probe of third-party URLs and reports how each one answered and how long
 * it took. A caller invokes start() on the shared instance, which goes on only when no run is in
 * progress and isAllowTest() agrees. speedTest() then reads the URL list from the remote Settings,
 * marks the run as begun, persists its time and hands the requests to WnsThreadPool. The worker
 * sends one GET per URL in order and times each, then TestEnd() resets the state and passes the
 * results to SessionStatstic. The last run time is kept in SharedPreferences, so throttling
 * survives restarts.
 */
package com.tencent.wns.speedtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.Global;
import com.tencent.base.os.Http;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Settings;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.SessionStatstic;

import java.util.ArrayList;

public class ThirdPartySpeedTest {
	String TAG = ThirdPartySpeedTest.class.getName();

	/**
	 * One probe outcome: the full URL, the URL without its query string (cmd), the code returned
	 * by the HTTP request and the elapsed milliseconds.
	 */
	public class SpeedTestResult {
		private String url;
		private String cmd;
		private int result = 0;
		private long timeCost = 0;

		SpeedTestResult() {
		}

		public String getCmd() {
			return cmd;
		}

		public void setCmd(String cmd) {
			this.cmd = cmd;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public long getTimeCost() {
			return timeCost;
		}

		public void setTimeCost(long timeCost) {
			this.timeCost = timeCost;
		}

		@Override
		public String toString() {
			return String.format("result = %d, timecost = %d, cmd = %s, url = %s",
					getResult(), getTimeCost(), getCmd(), getUrl());
		}
	}

	enum ThirdPartyTestState{
		Done, InProgress
	}

	/**
	 * Volatile because the pool thread writes Done in TestEnd() while start() reads it on the
	 * caller's thread.
	 */
	private volatile ThirdPartyTestState mState = ThirdPartyTestState.Done;
	/**
	 * Equals 86,400,000 ms and is also the floor for the configured interval in isAllowTest().
	 */
	private long ONE_DAY = 24 * 3600 * 1000;
	String speedTest = "third_party_speed_test";
	String speedTestDate = "speed_test_date"; 

	//上次测速日期
	private long theLastTestTime = 0;
	private static ThirdPartySpeedTest sTest = null;

	/**
	 * Loads the last run time, which is 0 when nothing was stored yet, so the interval check
	 * passes on the first eligible call.
	 */
	public ThirdPartySpeedTest() {
		SharedPreferences prefs = Global.getContext().getSharedPreferences(
				speedTest, Context.MODE_PRIVATE);
		theLastTestTime = prefs.getLong(speedTestDate, 0);
	}

	/**
	 * Lazily creates the shared instance under the class lock.
	 */
	public synchronized static ThirdPartySpeedTest getInstance() {
		if (null == sTest) {
			sTest = new ThirdPartySpeedTest();
		}
		return sTest;
	}

	/**
	 * 开始三方测速
	 */
	public synchronized void start() {
		// While a run is in progress, further calls are only logged and are not queued.
		if (mState == ThirdPartyTestState.InProgress) {
			WnsLog.i(TAG, "third party speed testing..");
		} else {
			if (!isAllowTest()) {
				mState = ThirdPartyTestState.Done;
				WnsLog.i(TAG, "ignore third party speed test.");
			}else{
				speedTest();
			}
		}
	}

	/**
	 * Does not consult isAllowTest() itself and relies on start() for throttling. URLs come from
	 * keys ThirdPartySpeedTestUrlUrl0 to ThirdPartySpeedTestUrlUrl(n-1), where n is
	 * ThirdPartySpeedTestUrlNum; empty entries are logged and skipped, so n = 3 with key 1 empty
	 * yields two URLs.
	 */
	public synchronized void speedTest() {
		final ArrayList<String> urlList = new ArrayList<String>();

		Settings settings = ConfigManager.getInstance().getSetting();
		if (null != settings) {
			Long urlCount = settings.getLong("ThirdPartySpeedTestUrlNum", 0);
			for (int i = 0; i < urlCount; i++) {
				String urlKey = "ThirdPartySpeedTestUrlUrl" + i;
				String url = (String) settings.getObject(urlKey, null);
				if (!TextUtils.isEmpty(url)) {
					urlList.add(url);
				} else {
					WnsLog.e(TAG,
							String.format("get settings key[%s] is empty",
									urlKey));
				}
			}
		}

		// With no usable URL nothing is persisted, so the last run time stays unchanged and the
		// next start() may try again at once.
		if (urlList.isEmpty()) {
			WnsLog.e(TAG, "urls is empty.");
			mState = ThirdPartyTestState.Done;
		} else {
			// The time is recorded before any request is sent, so a run whose requests all throw
			// still counts toward the interval.
			TestBegin();
			WnsThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread while the caller returns at once; the captured list is
					// cleared once the loop ends.
					Log.i(TAG, "third party speed test begin size = " + urlList.size());
					ArrayList<SpeedTestResult> testResult = new ArrayList<SpeedTestResult>(); 
					for (String url : urlList) {
						// An exception from one URL drops only that URL's result, and the loop
						// goes on to the next.
						try {
							if (TextUtils.isEmpty(url))
								continue;
							long beginTime = System.currentTimeMillis();
							int resultCode = testServer(url);

							SpeedTestResult result = new SpeedTestResult();
							result.setUrl(url);
							result.setCmd(analysisCMD(url));
							result.setResult(resultCode);
							result.setTimeCost(System.currentTimeMillis()
									- beginTime);
							WnsLog.i(TAG, result.toString());
							testResult.add(result);
						} catch (Exception e) {
							WnsLog.d(TAG, "speed test one service fail");
						}
					}
					TestEnd(testResult);
					urlList.clear();
				}
			});

		}
	}

	private void TestBegin() {
		mState = ThirdPartyTestState.InProgress;
		SharedPreferences prefs = Global.getContext().getSharedPreferences(
				speedTest, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		theLastTestTime = System.currentTimeMillis();
		editor.putLong(speedTestDate, theLastTestTime); 
		editor.commit();
	}
	
	private void TestEnd(ArrayList<SpeedTestResult> results) {
		mState = ThirdPartyTestState.Done;
		// Reports the whole list once, which is empty when every URL threw.
		SessionStatstic.Instance().ThridPartySpeedStatisic(results);
	}

	/**
	 * On a WAP connection requests go through Http.HttpProxy.Default; otherwise null is passed as
	 * the proxy.
	 */
	private Http.HttpProxy getProxyInfo() {
		if (NetworkDash.isWap()) {
			return Http.HttpProxy.Default;
		} else {
			return null;
		}
	}

	/**
	 * 测试给定的url url 请求url return 测试结果
	 */
	private int testServer(String url) {
		WnsLog.d(TAG, "start test url=" + url);
		return Http.doRequest(url, "GET", "", false, getProxyInfo());
	}

	/**
	 * 是否允许测速
	 */
	private boolean isAllowTest() {
		long speedTestInterval = ONE_DAY;
		long speedTestExpire = 0;
		Settings settings = ConfigManager.getInstance().getSetting();
		if (null != settings) {
			speedTestInterval = settings.getLong("ThirdPartySpeedTestInterval",
					ONE_DAY);
			// Values below one day are raised to one day, so a configured 3,600,000 ms becomes
			// 86,400,000 ms.
			if (speedTestInterval < ONE_DAY) {
				speedTestInterval = ONE_DAY;
			}
			// Expire defaults to 0, so without a configured future timestamp the next check
			// rejects every run.
			speedTestExpire = settings.getLong("ThirdPartySpeedTestExpire", 0);
		}

		WnsLog.i(TAG, "Expire = " + speedTestExpire + ",InterVal = "
				+ speedTestInterval + ", theLastTestTime = " + theLastTestTime);

		long currentTS = System.currentTimeMillis();
		if (currentTS >= speedTestExpire) {
			return false;
		}
		// Math.abs measures distance in either direction: with a one-day interval, a stored time
		// two days ahead of now also passes.
		if (Math.abs(currentTS - theLastTestTime) > speedTestInterval) {
			return true;
		}
		return false;
	}

	/**
	 * 解析命令：去掉url中"?"之后的查询参数
	 */
	private String analysisCMD(String url) {
		if (TextUtils.isEmpty(url))
			return url;
		int pos = url.indexOf("?", 1);
		if (pos > 1) {
			return url.substring(0, pos);
		}
		return url;
	}
}
