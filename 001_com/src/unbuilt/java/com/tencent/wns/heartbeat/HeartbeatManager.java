/*
 * Gates heartbeat requests through a replaceable HeartbeatStrategy and, when a scene is allowed,
 * runs the send on the caller's Handler. sendHeartbeat asks strategy.canSendHB for the scene.
 * sendHB takes a wake lock when the app is in the background and posts a Heartbeat runnable at the
 * front of the queue. The runnable makes sure the servant is logged in, sends the heartbeat
 * through SessionManager, may reset the period, and releases the wake lock sequence it was given.
 * Because run() reads the outer strategy field, a setStrategy call also affects runnables that are
 * already queued.
 */
package com.tencent.wns.heartbeat;

import android.os.Handler;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.service.biz.AbstractBizServant;
import com.tencent.wns.session.SessionManager;

public class HeartbeatManager {
	
	public static final String TAG = "HeartbeatManager";
	private HeartbeatStrategy strategy = StrategyFactory.getDefaultHeartbeatStrategy();
	
	private static HeartbeatManager instance = new HeartbeatManager();
	
	public static HeartbeatManager getInstance(){
		return instance;
	}
	
	public void setStrategy(HeartbeatStrategy strategy){
		this.strategy = strategy;
	}
	
	public boolean sendHeartbeat(final byte scene,final Handler env, final AbstractBizServant bizServant){
		if(strategy == null){
			// A strategy set to null makes every call throw instead of returning false.
			throw new IllegalStateException("must set strategy  first");
		}
		
		if(strategy.canSendHB(scene)){
			return sendHB(scene,env, bizServant);
		}else{
			WnsLog.i(TAG, "cant't send heartbeat scene=" + scene + ", strategy=" + strategy);
			return false;
		}
	}
	
	
	private boolean sendHB(final byte scene,final Handler env, final AbstractBizServant bizServant){
		// -1 marks that no wake lock was taken in the foreground; the runnable still passes it to
		// release.
		int wakelockSeq = -1;
		// 非前台环境时持有wakelock
		if(!WnsGlobal.isForeground()) {
			wakelockSeq = WakeLockManager.getInstance().acquire(Global.getApplicationContext());
		}
		
		// Posting at the front makes the heartbeat run before messages already waiting; true means
		// queued, not sent.
		env.postAtFrontOfQueue(new Heartbeat(scene, bizServant, wakelockSeq));
		
		return true;
	}
	
	public class Heartbeat implements Runnable {
		byte scene = 3;
		AbstractBizServant bizServant;
		int wakelockSeq;
		
		public Heartbeat(byte sc, AbstractBizServant bizServant, int wakelockSeq){
			this.scene = sc;
			this.bizServant = bizServant;
			this.wakelockSeq = wakelockSeq;
		}
		
		@Override
		public void run() {
			// Runs on the handler's thread, so login and send happen in that order there, not on
			// the caller's thread.
			bizServant.ensureB2Login();
			
			// 心跳发送
			SessionManager.Instance().sendHeartBeat(bizServant.getAccountUin(), scene);

			// The strategy is checked again at run time, so it may differ from the one that
			// approved sending.
			if (strategy.enableResetHBPeriod(scene)) {
				// 重置
				resetHBPeriod();
			}
			
			// 释放等待锁
			WakeLockManager.getInstance().release(wakelockSeq);
		}		
	}
	
	private void resetHBPeriod(){
		WnsLog.w(TAG, "reset heartbeat period");
	}
}
