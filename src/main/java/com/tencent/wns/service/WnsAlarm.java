/*
 * Drives a periodic heartbeat from two possible timers and collapses their ticks into one
 * throttled notification. The system alarm is always registered. A SimpleClock is added when that
 * registration fails or when the device maker appears in the "HeartbeatHandlerManu" setting. Every
 * tick passes through notifyAlarmTime. It drops ticks that come too soon after the last accepted
 * one, refreshes WnsGlobal's runtime state, then calls the registered listeners. setInteval
 * changes both the throttle threshold and the timers' periods together.
 */
package com.tencent.wns.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.base.os.clock.AlarmClock;
import com.tencent.base.os.clock.AlarmClockService;
import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsTracer;

import java.util.ArrayList;
import java.util.List;

public class WnsAlarm {

	/**
	 * Default period is 3 minutes; stop rebuilds a broadcast PendingIntent from this clock's name
	 * prefix to cancel it in AlarmManager.
	 */
	public static final AlarmClock SYSTEM_ALARM = new AlarmClock(
			"wns.heartbeat", 3 * 60 * 1000, new OnClockListener() {
				@Override
				public boolean onClockArrived(Clock sender) {
					notifyAlarmTime("SYSTEM");
					return true;
				}
			});

	private static final OnClockListener FOREGROUND_ALARM_LISTENER = new OnClockListener() {
		@Override
		public boolean onClockArrived(Clock sender) {
			notifyAlarmTime("FOREGROUND");
			return true;
		}
	};

	/**
	 * Set at class load, so any tick within NEXT_INTERVAL minus 30 s of loading is denied.
	 */
	private static volatile long LAST_ALARM_TIME = System.currentTimeMillis();

	private static volatile long NEXT_INTERVAL = 3 * 60 * 1000;

	/**
	 * 防止高频定时Bug(wns采用双定时机制，防止高频引入)，限定两次定时间隔>=NEXT_INTERVAL-30Sec
	 */
	private static void notifyAlarmTime(String from) {

		WnsTracer.autoTrace(WnsTracer.VERBOSE, "WnsAlarm",
				"Alarm Notify From " + from, null);

		synchronized (WnsAlarm.class) {
			// 跳空处理
			long timeSpan = System.currentTimeMillis() - LAST_ALARM_TIME;
			// With the default 180000 ms interval the threshold is 150000 ms: a tick 120000 ms
			// after the last accepted one is denied, one 160000 ms after passes. This is what
			// keeps the two timers from doubling the heartbeat.
			if (timeSpan <= NEXT_INTERVAL - 30 * 1000) {
				WnsTracer.autoTrace(WnsTracer.DEBUG, "WnsAlarm",
						"Alarm Denied From " + from, null);
				return;
			}
		}

		// 更新前台/后台/省电状态
		LAST_ALARM_TIME = System.currentTimeMillis();
		WnsGlobal.checkRuntimeState();

		notifyListeners();
	}

	private static SimpleClock simpleClock;

	public static void start() {

		// Cancelling first means calling start again does not stack a second system alarm or
		// SimpleClock.
		stop();

		boolean re = AlarmClockService.set(SYSTEM_ALARM);

		// 配置下发白名单模式
		String hbUseHandlerManu = (String) ConfigManager.getInstance()
				.getSetting()
				.getObject("HeartbeatHandlerManu", "");
		// The fallback clock is used if AlarmClockService.set fails, or if the lowercased
		// manufacturer is a substring of the setting. For example, "abc,xyz" matches maker "XYZ"
		// but not "ab". In the second case both timers run, and the throttle merges them.
		if (!re
				|| (!TextUtils.isEmpty(hbUseHandlerManu) && hbUseHandlerManu
						.contains(Build.MANUFACTURER.toLowerCase()))) {
			String log = "alarmManager failed use SimpleClock ,manu="
					+ Build.MANUFACTURER + ",hbUseHandlerManu="
					+ hbUseHandlerManu + ",amarlMgr re=" + re;
			WnsTracer.autoTrace(WnsTracer.VERBOSE, "WnsAlarm", log, null);
			// Starts with a fixed 3-minute delay and period, whatever interval setInteval last
			// stored.
			simpleClock = SimpleClock.set(3 * 60 * 1000, 3 * 60 * 1000,
					FOREGROUND_ALARM_LISTENER);
		}

		WnsTracer.autoTrace(WnsTracer.INFO, "WnsAlarm",
				"Heartbeat Alarm Enabled :)", null);
	}

	public static void stop() {

		AlarmManager alarmMan = (AlarmManager) Global
				.getSystemService(Context.ALARM_SERVICE);

		// Request code 0 and an intent with the alarm's action match the registered broadcast, so
		// AlarmManager.cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				Global.getContext(), 0, new Intent(
						SYSTEM_ALARM.getNamePrefix()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		alarmMan.cancel(pendingIntent);

		SYSTEM_ALARM.cancel();
		SimpleClock.cancel(simpleClock);
	}

	public static void setInteval(long interval) {

		// Held under the same lock notifyAlarmTime reads from, so the throttle uses the new
		// interval from the next tick on.
		synchronized (WnsAlarm.class) {
			NEXT_INTERVAL = interval;
		}

		SYSTEM_ALARM.setInterval(interval);
		if (simpleClock != null)
			simpleClock.setInterval(interval);
	}

	public static long getInterval() {
		return NEXT_INTERVAL;
	}

	/*
	 * Handle Listeners
	 */
	public static interface WnsAlarmListener {
		void onAlarmArrived();
	}

	private static List<WnsAlarmListener> SYSTEM_ALARM_LISTENERS = new ArrayList<WnsAlarmListener>();

	/**
	 * Listeners are copied under the lock and called outside it, so a listener may add or remove
	 * listeners during its callback.
	 */
	private static void notifyListeners() {

		Object[] listeners = null;
		synchronized (SYSTEM_ALARM_LISTENERS) {
			listeners = SYSTEM_ALARM_LISTENERS.toArray();
		}

		for (Object listenerObject : listeners) {
			WnsAlarmListener listener = (WnsAlarmListener) listenerObject;
			listener.onAlarmArrived();
		}
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice per tick; removeListener
	 * drops one occurrence.
	 */
	public static void addListener(WnsAlarmListener listener) {
		synchronized (SYSTEM_ALARM_LISTENERS) {
			SYSTEM_ALARM_LISTENERS.add(listener);
		}
	}

	public static void removeListener(WnsAlarmListener listener) {
		synchronized (SYSTEM_ALARM_LISTENERS) {
			SYSTEM_ALARM_LISTENERS.remove(listener);
		}
	}
}
