/*
 * Decodes push intents and dispatches them to an IPushClient. Business pushes pass two duplicate
 * filters in turn. The first is a per-uin last push time kept in Option, the second a per-key add
 * time kept in PushFilter. The client then gets the pushes that remain, and on acceptance both
 * watermarks advance and the push time is acked to WNS. Timer and reborn intents are forwarded as
 * callbacks. asyncProcessPushIntent lazily builds one shared handler on the first client's push
 * thread and queues intents there, so processing is serialized on that thread.
 */
package com.tencent.wns.ipc;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.PushData;
import com.tencent.wns.data.push.PushFilter;
import com.tencent.wns.debug.WnsTracer;

import java.util.ArrayList;
import java.util.List;

public class PushUtil {

	private static final String TAG = "PushUtil";

	private static volatile PushHandler handler;

	private static final String LAST_PUSH_TIME = "last_push_time";

	private static final String MAIN_SHARE = "mainShare";

	/**
	 * Bit 0x1 of the flag marks a broadcast push; broadcast pushes bypass both filters and are
	 * left out of the max times.
	 */
	public static boolean isBroadcastPush(PushData pd) {
		// 标志位 0x1 表示广播推送
		return pd != null && (pd.getFlag() & 1) != 0;
	}

	/**
	 * Returns -1 when the array is empty or all broadcast; for times 5 and 9 plus a broadcast at
	 * 20 it returns 9.
	 */
	public static long getMaxTime(PushData[] data) {
		long time = -1;
		for (PushData d : data) {
			if (!isBroadcastPush(d)) {
				time = time >= d.getTime() ? time : d.getTime();
			}
		}
		return time;
	}

	public static long getMaxAddTime(PushData[] data) {
		long time = -1;
		for (PushData d : data) {
			if (!isBroadcastPush(d)) {
				time = time >= d.getAddTime() ? time : d.getAddTime();
			}
		}
		return time;
	}

	/**
	 * Keeps only pushes strictly newer than the stored time, so with lastTime 100 a push at 100 is
	 * dropped and one at 101 is kept; a uin never stored reads as 0.
	 */
	public static PushData[] filterByCacheTime(PushData[] data, long uin) {
		long lastTime = getLastPushTime(uin);
		List<PushData> list = new ArrayList<PushData>();
		for (int i = 0; i < data.length; i++) {
			if (isBroadcastPush(data[i]) || data[i].getTime() > lastTime) {
				list.add(data[i]);
			} else {
				WnsClientLog.i(TAG, "filterByCacheTime push.time =" + data[i].getTime() + ",lastTime=" + lastTime);
			}
		}
		return list.toArray(new PushData[]{});
	}

	/**
	 * Same rule as filterByCacheTime but on add time, read from PushFilter under a string key, and
	 * each dropped push sends one report to the client.
	 */
	public static PushData[] filterByAddTime(PushData[] data, String uin, IPushClient client) {
		long lastTime = PushFilter.getInstance().getPushTime(uin);
		List<PushData> list = new ArrayList<PushData>();
		for (int i = 0; i < data.length; i++) {
			if (isBroadcastPush(data[i]) || data[i].getAddTime() > lastTime) {
				list.add(data[i]);
			} else {
				WnsClientLog.i(TAG, "filterByAddTime push.time =" + data[i].getAddTime() + ",lastTime=" + lastTime);
				client.report("push.filter.addtime", "ret", "0");
			}
		}
		return list.toArray(new PushData[]{});
	}

	/**
	 * Only raises the stored time, so an ack carrying an older time never moves the watermark
	 * back.
	 */
	public static void updateLastPushTime(long newTime, long uin) {
		long lastTime = getLastPushTime(uin);
		if (lastTime < newTime) {
			setLastPushTime(uin, newTime);
		}
	}

	/**
	 * Only raises the value, so a -1 from getMaxAddTime on an empty array leaves the stored time
	 * as it was.
	 */
	public static void updateLastPushAddTime(long newTime, String uin) {
		long lastTime = PushFilter.getInstance().getPushTime(uin);
		if (lastTime < newTime) {
			PushFilter.getInstance().setPushTime(uin, newTime);
		}
	}

	public static void processPushIntent(IPushClient client, Intent intent) {
		// Null intents and intents with any other action are logged and ignored.
		if (intent == null || !IPushClient.PUSH_ACTION.equals(intent.getAction())) {
			WnsTracer.autoTrace(WnsTracer.INFO, TAG, "recv unknown intent = " + intent, null);
			return;
		}

		try {
			int type = intent.getIntExtra("push.type", 0);
			if (type == Const.Push.TYPE_BIZ_PUSH) {
				// 推送数据
				final long uin = intent.getLongExtra("uin", 0L);
				PushData[] pushes = PushData.fromIntent(intent);
				// The max time is taken before filtering, so the ack also covers pushes that were
				// dropped as duplicates.
				long time = PushUtil.getMaxTime(pushes);
				// dupCount holds the count before each filter, so each log line shows how many
				// pushes that filter removed.
				int dupCount = pushes.length;
				pushes = PushUtil.filterByCacheTime(pushes, uin);
				WnsTracer.autoTrace(WnsTracer.INFO, TAG, "cache filterByCacheTime dupcount = " + dupCount + ", push count=" +
						(dupCount-pushes.length), null);

				dupCount = pushes.length;
				// The add-time key is the uin followed by "mainShare".
				pushes = PushUtil.filterByAddTime(pushes, uin + MAIN_SHARE, client);
				WnsTracer.autoTrace(WnsTracer.INFO, TAG, "filterByAddTime push count=" +
						(dupCount - pushes.length), null);
				boolean ack = client.onPushReceived(pushes);
				// Acks when the client accepted the pushes or when the filters removed them all,
				// so a pure duplicate batch is still acked; if the client declines a non-empty
				// batch, neither watermark moves and the same pushes pass the filters again.
				if (time > 0 && (ack || pushes.length == 0)) {
					PushUtil.updateLastPushTime(time, uin);
					// The add time comes from the filtered pushes; when none remain it is -1, and
					// updateLastPushAddTime then changes nothing.
					PushUtil.updateLastPushAddTime(PushUtil.getMaxAddTime(pushes), uin + MAIN_SHARE);

					WnsTracer.autoTrace(WnsTracer.INFO, TAG, "acking push time = " + time + ",uin=" + uin, null);
					client.getWnsClient().ackPush(time, uin);
				} else {
					WnsTracer.autoTrace(WnsTracer.INFO, TAG, "didn't send ack to wns, ack=" +
							ack + ",pushes.len=" + pushes.length + ", time = " + time, null);
				}
			} else if (type == Const.Push.TYPE_TIMER) {
				// 定时器
				boolean expired = intent.getBooleanExtra("push.expired", false);
				String id = intent.getStringExtra("push.data");
				client.onWnsTimer(id, expired);
			} else if (type == Const.Push.TYPE_REBORN) {
				client.onRebornTime();
			}
		} catch (Throwable e) {
			// Any Throwable, including one from client callbacks, is logged so that one bad intent
			// does not end processing.
			WnsTracer.autoTrace(WnsTracer.ERROR, TAG, "", e);
		}
	}

	private static long getLastPushTime(long uin) {
		// Stored under "last_push_time" followed by the uin, with 0 as the default.
		return Option.getLong(LAST_PUSH_TIME + uin, 0L);
	}

	private static void setLastPushTime(long uin, long time) {
		// commit writes the new time through so later reads see it.
		Option.putLong(LAST_PUSH_TIME + uin, time).commit();
	}

	private static final int MSG_ASYNC_PROC_PUSH = 0x0;

	public static void asyncProcessPushIntent(IPushClient client, Intent intent) {
		// The handler is created only once, so every later call reuses the first client's looper,
		// whichever client is passed.
		if (handler == null) {
			HandlerThread t = client.getPushHandleThread();
			if (t == null) {
				throw new IllegalArgumentException("please implement IPushClient.getPushHandleThread() with non-null return");
			}
			handler = new PushHandler(t.getLooper());
		}
		final Message msg = handler.obtainMessage(MSG_ASYNC_PROC_PUSH);
		// The Pair carries both the client and the intent over to the handler thread in a single
		// message.
		msg.obj = new Pair<IPushClient, Intent>(client, intent);
		msg.sendToTarget();
	}

	private static final class PushHandler extends Handler {

		public PushHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ASYNC_PROC_PUSH:
					@SuppressWarnings("unchecked")
					Pair<IPushClient, Intent> pair = (Pair<IPushClient, Intent>) msg.obj;
					processPushIntent(pair.first, pair.second);
					break;
				default:
					// Messages with any other what value go to the default Handler handling.
					super.handleMessage(msg);
			}
		}
	}

}
