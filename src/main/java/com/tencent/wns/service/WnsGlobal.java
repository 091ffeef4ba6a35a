/*
 * Process-wide static state: client info, domain list, startup time, and the foreground,
 * background or power-saving state. That state comes from BACKGROUND_BEGIN_TIME, zero meaning
 * foreground, and a 15-minute power-save threshold. checkRuntimeState runs every 10 s from a
 * SimpleClock, on each setBackground flip and on each accepted WnsAlarm tick. It reports the run
 * mode to AccessCollector, and on a change it sends RUNTIME_CHANGED and calls the listeners.
 * setGuestPrefix installs a statistics filter that appends ".qq" to listed commands.
 */
package com.tencent.wns.service;

import android.os.SystemClock;

import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.List;

public final class WnsGlobal {
	/*
	 * Client Information
	 */
	private static Client client = new Client(0, 0, "NO_APPID_ERROR", "12345",
			"AND_WNS_2.0", 0);
    
    /**
     * Until this is called, getClient returns the placeholder client built at class load.
     */
    public static final void setClient(Client client) {
		WnsGlobal.client = client;
	}
    
    public static final Client getClient() {
		return client;
	}
    
	private static ArrayList<String> domain = null;
	public static final void setDomain(ArrayList<String> domain) {
		WnsGlobal.domain = domain;
	}
	public static final ArrayList<String> getDomain() {
		return domain;
	}

	/**
	 * Uses elapsedRealtime, so wall-clock changes do not affect startupTimespan.
	 */
	public static long STARTUP_TIME = SystemClock.elapsedRealtime();

	public static final long startupTimespan() {
		long now = SystemClock.elapsedRealtime();
		return now - STARTUP_TIME;
	}
	/**
	 * 判断WNS运行在前台、后台还是省电模式
	 */
	public static enum RuntimeState {
		/** 正常前台 */
		Foreground,
		/** 正常后台 */
		Background,
		/** 省电模式 */
		PowerSaving
	}

	/** 后台时间 */
	private static volatile long BACKGROUND_BEGIN_TIME = 0;
	/** 省电时间 */
	private static long POWERSAVE_TIMESPAN = 15 * 60 * 1000;
	/** 上一次运行状态 */
	private static RuntimeState LAST_STATE = RuntimeState.Background;
	/** WNS是否运行在独立进程 */

	public static boolean wnsProcess = false;

	public static final boolean isWnsProcess() {

		return wnsProcess;
	}
	/**
	 * 是否WNS运行在前台
	 */
	public static final boolean isForeground() {
		// The static block sets the begin time to load time, so the process counts as background
		// until setBackground(false).
		return BACKGROUND_BEGIN_TIME < 1;
	}

	/**
	 * 是否WNS运行在后台
	 */
	public static final boolean isBackground() {
		// Begun at 1000000 ms, now 1899999 ms, gives 899999 ms elapsed: still background; at
		// 1900000 ms it reaches 900000 and isPowerSave takes over.
		return BACKGROUND_BEGIN_TIME > 0
				&& SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME < POWERSAVE_TIMESPAN;
	}

	/**
	 * 是否WNS运行在省电模式
	 */
	public static final boolean isPowerSave() {
		return BACKGROUND_BEGIN_TIME > 0
				&& SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME >= POWERSAVE_TIMESPAN;
	}

	public static long inBackgroundTime(){
		// Time since going to background, including power-save time; 0 in the foreground.
		return !isForeground() ? SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME : 0L;
	}

	/**
	 * WNS工作在后台或省电模式
	 */
	public static final boolean isBackgroundOrPowerSaving() {
		return BACKGROUND_BEGIN_TIME > 0;
	}

	/**
	 * WNS当前运作环境
	 */
	public static RuntimeState getRuntimeState() {
		// 判断前后台
		if (isForeground()) {
			return RuntimeState.Foreground;
		} else if (isBackground()) {
			return RuntimeState.Background;
		} else {
			return RuntimeState.PowerSaving;
		}
	}

	/**
	 * 程序状态，前后台切换
	 */
	public static void setBackground(boolean background) {
		synchronized (WnsGlobal.class) {
			boolean oldBackground = isBackgroundOrPowerSaving();
			// Only a real flip changes the begin time, so repeated setBackground(true) keeps the
			// original start and does not restart the power-save countdown.
			if (oldBackground != background) {
				BACKGROUND_BEGIN_TIME = background ? SystemClock
						.elapsedRealtime() : 0;
				checkRuntimeState(); // 检查状态
			}
		}
	}

	/**
	 * 运行环境监听器
	 * 
	 */
	public static interface RuntimeStateListener {
		void onRuntimeStateListener(RuntimeState oldState, RuntimeState newState);
	}

	private static final List<RuntimeStateListener> RUNTIME_STATE_LISTENERS = new ArrayList<RuntimeStateListener>();

	private static final OnClockListener RUNTIME_STATE_CLOCK = new OnClockListener() {
		@Override
		public boolean onClockArrived(Clock sender) {
			checkRuntimeState();
			return true;
		}
	};

	/*
	 * Initialise
	 */
	static {
		// The 10 s poll is what notices Background becoming PowerSaving, which nothing else
		// signals; the switch shows up within about 10 s.
		SimpleClock.set(10000, 10000, RUNTIME_STATE_CLOCK);
		BACKGROUND_BEGIN_TIME = SystemClock.elapsedRealtime();
		// An empty list makes needGuestPrefix return false until setGuestPrefix is called.
		guestPrefixList = new String[] {};
	}

	public static void addRuntimeStateListener(RuntimeStateListener listener) {
		synchronized(RUNTIME_STATE_LISTENERS){
			RUNTIME_STATE_LISTENERS.add(listener);
		}
	}

	public static void removeRuntimeStateListener(RuntimeStateListener listener) {
		synchronized(RUNTIME_STATE_LISTENERS){
			RUNTIME_STATE_LISTENERS.remove(listener);
		}
	}

	public static void checkRuntimeState() {

		RuntimeState nowState, lastState;
		// Reading and replacing LAST_STATE under one lock means two concurrent callers report one
		// transition once; the second sees no change.
		synchronized (WnsGlobal.class) {
			nowState = getRuntimeState();
			lastState = LAST_STATE;
			LAST_STATE = nowState;
		}
		//运行状态统计：0前台，1后台，2省电模式
		int runModeStat = nowState.equals(RuntimeState.Foreground) ? 0
				: (nowState.equals(RuntimeState.Background) ? 1 : 2);
		// Reported on every call, even when the state is unchanged.
		AccessCollector.getInstance().setRunMode(runModeStat);
		// 运行状态是否发生了变化
		if (nowState != lastState) {
			// 通知接入up统计运行状态
			WnsNotify.sendEvent(Const.Event.RUNTIME_CHANGED, runModeStat);

			WnsLog.w("WnsMain", "Runtime State Changed from " + lastState
					+ " → " + nowState);

			Object[] listeners = null;

			synchronized (RUNTIME_STATE_LISTENERS) {
				listeners = RUNTIME_STATE_LISTENERS.toArray();
			}

			if (listeners != null) {
				for (Object listenerObject : listeners) {
					RuntimeStateListener listener = (RuntimeStateListener) listenerObject;
					if (listener != null)
						listener.onRuntimeStateListener(lastState, nowState);
				}
			}
		}
	}

	// Commands whose collected statistics get a ".qq" suffix
	private static String[] guestPrefixList;
	/**
	 * "a;b" gives ["a","b"]. A null argument makes split throw, which leaves the list null, so no
	 * command gets the suffix.
	 */
	public static void setGuestPrefix(String pf) {
		String[] pfList;
		try{
			pfList = pf.split(";");
		}catch (Exception e){
			pfList = null;
		}
		guestPrefixList = pfList;

		AccessCollector.getInstance().setCollectFilter(new AccessCollector.Filter() {
			@Override
			public Statistic onStatisticCollect(Statistic report) {
				// field 10: command
				final String cmd = report.getValue(Statistic.CommandId);
				if (needGuestPrefix(cmd)) {
					// With "a" listed, command "a" is recorded as "a.qq".
					report.setValue(Statistic.CommandId, cmd + ".qq");
				}
				return report;
			}
		});
	}

	public static boolean needGuestPrefix(String cmd){
		if (guestPrefixList == null) return false;

		for (String cmdInList : guestPrefixList){
			// Exact, case-sensitive match; a null cmd never matches.
			if (cmdInList.equals(cmd)) return true;
		}
		return false;
	}
}
