package com.tencent.wns.access;

import com.tencent.base.os.Http;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.util.DeviceInfos;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Collects the access statistics (Statistic records) of the process and reports them in batches
 * with an HTTP POST to the report server (setting "ReportLogServer"), or to the backup report
 * server when that fails. A batch leaves when it holds maxCount records, when maxInterval has
 * passed since the last one, or when forceDeliver() and flush() ask for it. Successful records are
 * sampled one in sampleRate, failed ones one in "AccErrorReportSamples".
 */
public class AccessCollector
{
	private static final String TAG = "AccessCollector";

	private static final AccessCollector instance = new AccessCollector();

	private static volatile String backupIP = null;

	private static volatile long maxInterval = 10 * 60 * 1000L;

	private static volatile int sampleRate = 10;

	private static volatile int maxCount = 50;

	private final Random random = new Random();

	/** Collected, waiting for a batch to be due. */
	private final List<Statistic> pending = new ArrayList<Statistic>();

	/** Due, waiting for flush() to send them. */
	private final List<Statistic> outbox = new ArrayList<Statistic>();

	private long lastDeliverTime = System.currentTimeMillis();

	private volatile Client client = null;

	private volatile String clientIP = null;

	private volatile int runMode = 0;

	private volatile Filter collectFilter = null;

	/**
	 * Sees (and may change or replace) each record before it is kept; a null result drops it.
	 */
	public interface Filter
	{
		Statistic onStatisticCollect(Statistic statistic);
	}

	private AccessCollector()
	{
	}

	public static AccessCollector getInstance()
	{
		return instance;
	}

	/**
	 * The backup report server as "ip:port".
	 */
	public static void setBackupIP(String ipAndPort)
	{
		backupIP = ipAndPort;
	}

	public static void setMaxInterval(long intervalMs)
	{
		maxInterval = intervalMs;
	}

	public static void setSampleRate(int rate)
	{
		sampleRate = rate;
	}

	public static void setMaxCount(int count)
	{
		maxCount = count;
	}

	public void setClient(Client client)
	{
		this.client = client;
	}

	public void setClientIP(String clientIP)
	{
		this.clientIP = clientIP;
	}

	/**
	 * 0 foreground, 1 background, 2 power saving.
	 */
	public void setRunMode(int runMode)
	{
		this.runMode = runMode;
	}

	public void setCollectFilter(Filter filter)
	{
		this.collectFilter = filter;
	}

	/**
	 * A record with the fields that every report carries (network, time, app, run mode, client IP)
	 * already set.
	 */
	public Statistic create()
	{
		Statistic statistic = Statistic.obtain();
		statistic.setValue(Statistic.APN, NetworkDash.getApnNameOrWifiOrEthernet());
		statistic.setValue(Statistic.Timestamp, System.currentTimeMillis() / 1000);
		Client app = client != null ? client : WnsGlobal.getClient();
		if (app != null)
		{
			statistic.setValue(Statistic.AppId, app.getAppId());
			statistic.setValue(Statistic.ReleaseVersion, app.getRelease());
			statistic.setValue(Statistic.Build, app.getBuild());
			statistic.setValue(Statistic.Qua, app.getQUA());
		}
		statistic.setValue(Statistic.RunMode, runMode);
		statistic.setValue(Statistic.ClientIP, clientIP);
		return statistic;
	}

	/**
	 * Keeps the record if the filter and the sampling let it through; sends the batch when it is
	 * due.
	 */
	public void collect(Statistic statistic)
	{
		collect(statistic, false);
	}

	private void collect(Statistic statistic, boolean force)
	{
		if (statistic == null)
		{
			return;
		}
		Filter filter = collectFilter;
		if (filter != null)
		{
			statistic = filter.onStatisticCollect(statistic);
			if (statistic == null)
			{
				return;
			}
		}
		if (!force && !sampled(statistic))
		{
			statistic.recycle();
			return;
		}

		boolean due;
		synchronized (this)
		{
			pending.add(statistic);
			due = pending.size() >= maxCount || System.currentTimeMillis() - lastDeliverTime >= maxInterval;
		}
		if (due)
		{
			forceDeliver();
			flush();
		}
	}

	private boolean sampled(Statistic statistic)
	{
		boolean success = "0".equals(statistic.getValue(Statistic.ResultCode_i));
		int samples = success ? sampleRate
				: (int) ConfigManager.getInstance().getSetting().getLong("AccErrorReportSamples", 1);
		return samples <= 1 || random.nextInt(samples) == 0;
	}

	/**
	 * Makes every record collected so far due, whatever the count and interval.
	 */
	public synchronized void forceDeliver()
	{
		outbox.addAll(pending);
		pending.clear();
		lastDeliverTime = System.currentTimeMillis();
	}

	/**
	 * Sends the due records now, off the calling thread.
	 */
	public void flush()
	{
		final List<Statistic> batch;
		synchronized (this)
		{
			if (outbox.isEmpty())
			{
				return;
			}
			batch = new ArrayList<Statistic>(outbox);
			outbox.clear();
		}
		WnsThreadPool.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				deliver(batch);
			}
		});
	}

	/**
	 * One record for cmd; force skips the sampling and sends it at once.
	 */
	public void report(String cmd, long uin, int resultCode, int timeCost, boolean force)
	{
		Statistic statistic = create();
		statistic.setValue(Statistic.ToUIN, uin);
		statistic.setValue(Statistic.CommandId, cmd);
		statistic.setValue(Statistic.ResultCode_i, resultCode);
		statistic.setValue(Statistic.TimeCost, timeCost);
		collect(statistic, force);
		if (force)
		{
			forceDeliver();
			flush();
		}
	}

	public void reportForce(String cmd, long uin, int resultCode, int timeCost)
	{
		report(cmd, uin, resultCode, timeCost, true);
	}

	private void deliver(List<Statistic> batch)
	{
		try
		{
			StringBuilder body = new StringBuilder();
			body.append(Statistic.KEY_Device).append('=').append(Statistic.utf8encode(android.os.Build.MODEL));
			body.append('&').append(Statistic.KEY_SDKVersion).append('=').append(Statistic.utf8encode(Const.Build.Version));
			body.append('&').append(Statistic.KEY_DeviceInfo).append('=')
					.append(Statistic.utf8encode(DeviceInfos.getInstance().getSimpleDeviceInfos(false)));
			body.append('&').append(Statistic.KEY_Frequency).append('=').append(sampleRate);
			String text = Statistic.format(body, batch);
			if (text == null)
			{
				return;
			}
			byte[] data = text.getBytes("UTF-8");

			String server = (String) ConfigManager.getInstance().getSetting()
					.getObject("ReportLogServer", Const.Debug.REPORT_DEFAULT_SVR);
			boolean sent = Http.isSuccess(Http.doRequest("http://" + server + "/", "POST", data, false, null,
					30 * 1000, 30 * 1000, null));
			String backup = backupIP;
			if (!sent && backup != null && !backup.startsWith(":"))
			{
				sent = Http.isSuccess(Http.doRequest("http://" + backup + "/", "POST", data, false, null,
						30 * 1000, 30 * 1000, null));
			}
			WnsLog.i(TAG, "report " + batch.size() + " records, sent = " + sent);
		}
		catch (Exception e)
		{
			WnsLog.e(TAG, "report failed", e);
		}
		finally
		{
			for (Statistic statistic : batch)
			{
				statistic.recycle();
			}
		}
	}
}
