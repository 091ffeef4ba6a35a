/*
 * Keeps a set of named time windows, persists them and reports which ones are open or have ended.
 * Timers live in a ConcurrentHashMap keyed by id. The constructor restores that map from Option,
 * where it is stored as the hex form of the serialized map, and each method that changes the map
 * rewrites the stored copy through save(). triggerTimer() compares the current time against each
 * window, notifies the listener and drops windows that have ended. Ids ending in '*' act as
 * prefixes in removeTimer and checkTimer.
 */
package com.tencent.wns.timer;

import android.text.TextUtils;

import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;
import com.tencent.wns.data.Option;
import com.tencent.wns.debug.WnsLog;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.concurrent.ConcurrentHashMap;

public class WnsTimerCenter {
	public static final String TAG = "WnsTimerCenter";
	public static final String WNS_TIMER_CENTER = "WnsTimerCenter";

	/**
	 * Replaced as a whole by fromStr() when stored data is read, and later writes go to the
	 * restored map.
	 */
	private ConcurrentHashMap<String, WnsTimer> timers = new ConcurrentHashMap<String, WnsTimer>();

	private static WnsTimerCenter instance = new WnsTimerCenter();

	public static WnsTimerCenter getInstance() {
		return instance;
	}

	private WnsTimerCenter() {
		init();
	}

	private void init() {
		String saved = Option.getString(WNS_TIMER_CENTER, "");
		if (!TextUtils.isEmpty(saved)) {
			fromStr(saved);
		}
	}

	/**
	 * An empty map removes the stored key instead of writing an empty value, so init() then finds
	 * nothing to restore.
	 */
	private void save() {
		String str = formatStr();
		if (!TextUtils.isEmpty(str)) {
			Option.putString(WNS_TIMER_CENTER, str).commit();
		} else {
			Option.remove(WNS_TIMER_CENTER).commit();
		}
	}

	/**
	 * Returns null for an empty map, on a serialization error, or when DataUtils yields no bytes,
	 * and save() treats each of these as nothing to store.
	 */
	private String formatStr() {
		if (timers.isEmpty()) {
			return null;
		}
		try {
			byte[] arr = DataUtils.toBytes(timers);
			if (arr == null) {
				return null;
			}
			return Convert.bytesToHexStr(arr);
		} catch (IOException e) {
			WnsLog.e(TAG, "", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void fromStr(String str) {
		try {
			byte[] arr = Convert.hexStrToBytes(str);
			if (arr != null) {
				ConcurrentHashMap<String, WnsTimer> obj = (ConcurrentHashMap<String, WnsTimer>) DataUtils
						.fromBytes(arr);
				if (obj != null && obj.size() > 0) {
					this.timers = obj;
				}
			}
		} catch (OptionalDataException e) {
			WnsLog.e(TAG, "", e);
		} catch (ClassNotFoundException e) {
			WnsLog.e(TAG, "", e);
		} catch (IOException e) {
			WnsLog.e(TAG, "", e);
		}
	}

	/**
	 * 设置时间
	 * 
	 * @param id
	 *            id标志,不能为空
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @param wifiOnly
	 *            只在wifi只运行
	 * @return 如果id为空,或者start不小于end,或者结束小于当前时间,返回-1, 其他情况成功返回0
	 */
	public synchronized int setTimer(String id, long start, long end,
			boolean wifiOnly) {
		if (TextUtils.isEmpty(id)) {
			return -1;
		}
		if (start >= end) {
			return -1;
		}
		// An end time already reached is rejected, but a start in the past is accepted, so the
		// window may already be open.
		if (end <= System.currentTimeMillis()) {
			return -1;
		}
		WnsTimer timer = new WnsTimer(id, start, end, wifiOnly);
		// A timer with the same id is overwritten.
		timers.put(id, timer);
		save();
		return 0;
	}

	/**
	 * 移除定时器
	 * 
	 * @param id
	 *            定时器id标志
	 * @return 如果id为空,返回0,否则移除成功,返回0,移除不成功,返回-1
	 */
	public synchronized int removeTimer(String id) {
		if (TextUtils.isEmpty(id)) {
			return 0;
		}
		// '*' alone becomes an empty prefix, for which removeTimerByPrefix returns 0 without
		// removing anything. Otherwise the count removed is returned rather than 0 or -1, so 'a*'
		// with timers a1 and a2 returns 2.
		if (id.endsWith("*")) {
			return removeTimerByPrefix(id.substring(0, id.length() - 1));
		}
		WnsTimer re = timers.remove(id);
		if (re != null) {
			save();
		}
		return re == null ? -1 : 0;
	}

	public synchronized int removeTimerByPrefix(String idPrefix) {
		if (TextUtils.isEmpty(idPrefix)) {
			return 0;
		}
		int count = 0;
		// Removing keys while iterating keySet() is permitted by ConcurrentHashMap's weakly
		// consistent iterators.
		for (String key : timers.keySet()) {
			if (key.startsWith(idPrefix)) {
				if (null != timers.remove(key)) {
					++count;
				}
			}
		}
		if (count > 0) {
			save();
		}
		return count;
	}

	/**
	 * 触发定时器
	 * 
	 * @param lis
	 * @return lis为空,返回-1, 其他情况返回触发定时器的数量,可以为0
	 */
	public synchronized int triggerTimer(TimerListener lis) {
		if (lis == null) {
			return -1;
		}
		long time = System.currentTimeMillis();
		int count = 0;
		boolean updated = false;
		// Windows not yet started are skipped and not counted. Open ones fire with expired=false
		// and stay; ended ones are removed, then fire with expired=true. For example, now = 50
		// with windows [10,40], [40,60] and [70,90] fires two and leaves two.
		for (WnsTimer timer : timers.values()) {
			if (time >= timer.start && time <= timer.end) {
				lis.onTime(timer.id, false, timer.wifiOnly);
				++count;
			} else if (time > timer.end) {
				timers.remove(timer.id);
				lis.onTime(timer.id, true, timer.wifiOnly);
				++count;
				updated = true;
			}
		}
		if (updated) {
			save();
		}
		return count++;
	}

	/**
	 * 查询一个定时器 id
	 * 
	 * @return 如果id为空，false,有这定制器返回true，没有返回false
	 */
	public synchronized boolean checkTimer(String id) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		if (id.endsWith("*")) {
			// Unlike removeTimer, '*' alone gives an empty prefix that matches every key, so it
			// returns true whenever any timer exists.
			return checkTimerByPrefix(id.substring(0, id.length() - 1));
		} else {
			return checkTimerById(id);
		}
	}

	private boolean checkTimerByPrefix(String idPrefix) {
		for (String key : timers.keySet()) {
			if (key.startsWith(idPrefix)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkTimerById(String id) {
		return timers.containsKey(id);
	}

	public interface TimerListener {
		public void onTime(String id, boolean expired, boolean wifiOnly);
	}
}
