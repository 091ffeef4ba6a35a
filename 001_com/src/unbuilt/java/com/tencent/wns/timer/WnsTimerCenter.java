/*
 * Keeps a process-wide table of named time windows, each with a start, an end and a Wi-Fi-only
 * flag, and stores it through Option so it is reloaded when the class is next loaded. The single
 * instance reads the table once at construction, and setTimer and the removal methods rewrite the
 * stored string after each change. triggerTimer is polled with a listener: it reports windows that
 * are open now, and drops and reports those whose end has passed. An id ending in '*' is treated
 * as a prefix by removeTimer and checkTimer.
 */
package com.tencent.wns.timer;

import android.text.TextUtils;

import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;
import com.tencent.wns.client.data.Option;
import com.tencent.wns.debug.WnsLog;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WnsTimerCenter
{

	public static final String WNS_TIMER_CENTER = "WnsTimerCenter";

	public static final String TAG = "WnsTimerCenter";

	private static WnsTimerCenter instance = new WnsTimerCenter();

	public static WnsTimerCenter getInstance()
	{
		return instance;
	}

	public static interface TimerListener
	{
		/**
		 * 通知时间到了
		 * 
		 * @param id
		 * @param isExpired
		 *            是否已超过 end 时间
		 * @param onlyWifi
		 */
		void onTime(String id, boolean isExpired, boolean onlyWifi);
	}

	private ConcurrentHashMap<String, WnsTimer> timers = new ConcurrentHashMap<String, WnsTimer>();

	private WnsTimerCenter()
	{
		init();
	}

	private void init()
	{
		String str = Option.getString(WNS_TIMER_CENTER, "");
		if (!TextUtils.isEmpty(str))
		{
			fromStr(str);
		}
	}

	private void save()
	{
		String str = formatStr();
		// An empty table makes formatStr return null, so the stored key is deleted rather than
		// written empty.
		if (!TextUtils.isEmpty(str))
		{
			Option.putString(WNS_TIMER_CENTER, str).commit();
		} else
		{
			Option.remove(WNS_TIMER_CENTER).commit();
		}
	}

	private String formatStr()
	{
		if (timers.isEmpty())
			return null;

		try
		{
			byte[] arr = DataUtils.toBytes(timers);
			if (arr == null)
				return null;

			return Convert.bytesToHexStr(arr);
		} catch (IOException e)
		{
			WnsLog.e(TAG, "", e);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private void fromStr(String str)
	{
		try
		{
			byte[] arr = Convert.hexStrToBytes(str);
			if (arr != null)
			{
				ConcurrentHashMap<String, WnsTimer> map = (ConcurrentHashMap<String, WnsTimer>) DataUtils.fromBytes(arr);
				// A decoded empty map is ignored, and any decoding error is only logged, so in
				// both cases the table stays empty.
				if (map != null && map.size() > 0)
					timers = map;
			}
		} catch (OptionalDataException e)
		{
			WnsLog.e(TAG, "", e);

		} catch (ClassNotFoundException e)
		{
			WnsLog.e(TAG, "", e);

		} catch (IOException e)
		{
			WnsLog.e(TAG, "", e);
		}
	}

	public synchronized int setTimer(String id, long start, long end, boolean wifi_only)
	{
		if (TextUtils.isEmpty(id))
			return -1;

		// Start 100 with end 100 returns -1, as does any end at or before now; a start still in
		// the future is accepted, and a reused id replaces the earlier timer.
		if (start >= end)
		{
			return -1;
		}

		if (end <= System.currentTimeMillis())
		{
			return -1;
		}

		WnsTimer item = new WnsTimer(id, start, end, wifi_only);

		timers.put(id, item);
		save();

		return 0;
	}

	public synchronized int removeTimer(String id)
	{
		if (TextUtils.isEmpty(id))
			return 0;

		if (id.endsWith("*"))
		{
			// Passing just "*" strips to an empty prefix, which removeTimerByPrefix treats as
			// matching nothing, returning 0.
			return removeTimerByPrefix(id.substring(0, id.length() - 1));
		} else
		{
			WnsTimer current = timers.remove(id);
			if (current != null)
				save();

			return current == null ? -1 : 0;
		}
	}

	public synchronized int removeTimerByPrefix(String id)
	{
		if (TextUtils.isEmpty(id))
			return 0;

		int count = 0;
		Set<String> keySet = timers.keySet();
		// A ConcurrentHashMap key set allows removal during iteration, so entries can be dropped
		// inside the loop.
		for (String str : keySet)
		{
			if (str.startsWith(id))
			{
				if (null != timers.remove(str))
					count++;
			}
		}

		if (count > 0)
		{
			save();
		}

		return count;
	}

	public synchronized int triggerTimer(TimerListener l)
	{
		if (l == null)
			return -1;

		int count = 0;
		long time = System.currentTimeMillis();

		boolean needSave = false;

		Collection<WnsTimer> values = timers.values();
		for (WnsTimer item : values)
		{
			// Windows not yet started match neither branch, so they are neither reported nor
			// removed.
			if (time >= item.start && time <= item.end)
			{
				l.onTime(item.id, false, item.wifiOnly);
				count++;
			} else if (time > item.end)
			{
				timers.remove(item.id);
				l.onTime(item.id, true, item.wifiOnly);
				count++;
				needSave = true;
			}
		}

		if (needSave)
		{
			save();
		}

		return count;
	}

	public synchronized boolean checkTimer(String id)
	{
		if (TextUtils.isEmpty(id))
			return false;

		if (id.endsWith("*"))
		{
			return checkTimerByPrefix(id.substring(0, id.length() - 1));
		} else
		{
			return checkTimerById(id);
		}
	}

	private boolean checkTimerByPrefix(String idPrefix)
	{
		Set<String> keySet = timers.keySet();
		for (String str : keySet)
		{
			if (str.startsWith(idPrefix))
				return true;
		}

		return false;
	}

	private boolean checkTimerById(String id)
	{
		return timers.containsKey(id);
	}
}
