package com.tencent.wns.service;

import android.content.Context;
import android.os.PowerManager;

import com.tencent.wns.debug.WnsLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 唤醒锁管理：每次acquire取一个序号，对应一个PARTIAL_WAKE_LOCK，超过寿命自动释放
 */
public class WakeLockManager {
	private static final String TAG = "WakeLockManager";

	/** 默认寿命：1秒 */
	private static final long DEFAULT_LIFE = 1000L;

	private static final WakeLockManager instance = new WakeLockManager();

	private final AtomicInteger seqGen = new AtomicInteger(0);

	private final ConcurrentHashMap<Integer, PowerManager.WakeLock> wakeLocks = new ConcurrentHashMap<Integer, PowerManager.WakeLock>();

	public static WakeLockManager getInstance() {
		return instance;
	}

	public int acquire(Context context) {
		return acquire(context, DEFAULT_LIFE);
	}

	/**
	 * @return 唤醒锁序号，失败时为-1
	 */
	public int acquire(Context context, long lifeMs) {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wns:" + TAG);
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(lifeMs);
			int seq = seqGen.incrementAndGet();
			wakeLocks.put(seq, wakeLock);
			return seq;
		} catch (Exception e) {
			WnsLog.e(TAG, "acquire wakelock failed", e);
			return -1;
		}
	}

	/**
	 * -1 或已释放的序号不做任何事
	 */
	public void release(int seq) {
		PowerManager.WakeLock wakeLock = wakeLocks.remove(seq);
		if (wakeLock != null) {
			try {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			} catch (Exception e) {
				WnsLog.e(TAG, "release wakelock failed", e);
			}
		}
	}
}
