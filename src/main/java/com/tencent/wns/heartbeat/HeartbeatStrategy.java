package com.tencent.wns.heartbeat;

/*
 * 
 * 心跳控制策略
 */
public abstract class HeartbeatStrategy {
		
	/***
	 * 能否在指定的场景发送心跳
	 * @return
	 */
	public abstract boolean canSendHB(byte scene);
	
	/**
	 * 能否重置心跳周期
	 * @return
	 */
	public abstract boolean enableResetHBPeriod(byte scene);
	
}
