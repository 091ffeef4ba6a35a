/*
 * Schedules heartbeats for accounts through a shared, replaceable strategy held by one static
 * instance. Each sendHeartbeat overload asks the strategy whether the scene may send; if it may,
 * it takes a wake lock when the app is in the background and posts a Heartbeat runnable at the
 * front of the caller's handler queue. The runnable makes sure the account is logged in and sends
 * the heartbeat through SessionManager. It then restarts WnsAlarm when the strategy allows a
 * period reset for that scene, and last releases the wake lock. Two servant types are supported,
 * one per overload and one per Heartbeat constructor.
 */
package com.tencent.wns.heartbeat;

import android.os.Handler;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.AbstractBizServant;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.service.WnsAlarm;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.session.SessionManager;

/**
 * 用于控制心跳的调度, 单例
 * 
 */
public class HeartbeatManager {
	public static final String TAG = "HeartbeatManager";

	/**
	 * Holds exactly one of two servants, set by whichever constructor ran; the other field stays
	 * null, and run checks widServant first.
	 */
	public class Heartbeat implements Runnable {
		byte scene = 0x03;
		AbstractBizServant bizServant = null;

		/**
		 * Stays -1 when the app was in the foreground and no lock was taken; run passes it to
		 * release either way.
		 */
		int wakelockSeq = -1; //唤醒锁序列号

		public Heartbeat(byte scene, AbstractBizServant bizServant, int wakelockSeq) {
			this.scene = scene;
			this.bizServant = bizServant;
			this.wakelockSeq = wakelockSeq;
		}

		com.tencent.wns.service.biz.AbstractBizServant widServant = null;

		public Heartbeat(byte scene, com.tencent.wns.service.biz.AbstractBizServant widServant, int wakelockSeq) {
			this.scene = scene;
			this.widServant = widServant;
			this.wakelockSeq = wakelockSeq;
		}

		public void run() {
			// 检查帐号登录状态, 如果离线, 做出处理
			// 发送心跳
			if (widServant != null) {
				// Login is ensured before sending so the heartbeat goes out under a logged-in
				// account.
				widServant.ensureB2Login();
				SessionManager.Instance().sendHeartBeat(widServant.getAccountUin(), scene);
			} else {
				bizServant.ensureB2Login();
				SessionManager.Instance().sendHeartBeat(bizServant.getAccountUin(), scene);
			}
			
			// 根据策略重置心跳周期
			if (strategy.enableResetHBPeriod(scene)) {
				resetHBPeriod();
			}

			// Released only after the send and the optional reset, so the background wake lock
			// covers the whole heartbeat.
			WakeLockManager.getInstance().release(wakelockSeq);
		}

	}

	private HeartbeatStrategy strategy = StrategyFactory.getDefaultHeartbeatStrategy();

	private static HeartbeatManager instance = new HeartbeatManager();

	public static HeartbeatManager getInstance() {
		return instance;
	}

	public void setStrategy(HeartbeatStrategy strategy) {
		this.strategy = strategy;
	}

	/**
	 * 真正发送心跳的接口, 在允许发送的场景下会触发发送心跳
	 * @param scene 心跳场景
	 * @param handler 执行心跳的线程
	 * @param bizServant 发送心跳的帐号
	 * @return 是否已投递心跳
	 */
	public boolean sendHeartbeat(byte scene, Handler handler, AbstractBizServant bizServant) {
		boolean ret = false;

		// The default strategy is set at construction, so this only fires after setStrategy(null).
		if (null == strategy) {
			throw new IllegalStateException("must set strategy  first");
		}

		if (strategy.canSendHB(scene)) {
			ret = sendHB(scene, handler, bizServant);
		} else {
			WnsLog.i(TAG, "cant't send heartbeat scene=" + scene + ", strategy=" + strategy);
		}

		return ret;
	}

	/**
	 * The same for the wid servant of service.biz.
	 */
	public boolean sendHeartbeat(byte scene, Handler handler, com.tencent.wns.service.biz.AbstractBizServant bizServant) {
		if (null == strategy) {
			throw new IllegalStateException("must set strategy  first");
		}

		if (strategy.canSendHB(scene)) {
			int wakelockSeq = -1;
			if (!WnsGlobal.isForeground()) {
				wakelockSeq = WakeLockManager.getInstance().acquire(Global.getApplicationContext());
			}
			// Posting at the front lets the heartbeat run before any messages already queued on
			// that handler.
			handler.postAtFrontOfQueue(new Heartbeat(scene, bizServant, wakelockSeq));
			return true;
		}
		WnsLog.i(TAG, "cant't send heartbeat scene=" + scene + ", strategy=" + strategy);
		return false;
	}

	/**
	 * Always returns true once posted; the false case is decided by the caller's strategy check.
	 */
	private boolean sendHB(byte scene, Handler handler, AbstractBizServant bizServant) {
		int wakelockSeq = -1;

		if (!WnsGlobal.isForeground()) {
			wakelockSeq = WakeLockManager.getInstance().acquire(Global.getApplicationContext());
		}

		handler.postAtFrontOfQueue(new Heartbeat(scene, bizServant, wakelockSeq));
		return true;
	}

	private void resetHBPeriod() {
		WnsLog.w(TAG, "reset heartbeat period");
		WnsAlarm.start();
	}

}
