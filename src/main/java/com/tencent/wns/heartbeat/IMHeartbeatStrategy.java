/*
 * Uses the same reset table as SimpleHeartbeatStrategy, but allows sending for every scene from 1
 * to 8 and refuses only other values. Through HeartbeatManager, scenes 3 and 4 send a heartbeat
 * without resetting the period, while scenes 1, 2 and 5 to 8 send and reset.
 */
package com.tencent.wns.heartbeat;

public class IMHeartbeatStrategy extends HeartbeatStrategy{
	private static final String TAG ="IMHeartbeatStrategy";
	public IMHeartbeatStrategy(){
		
	}

	@Override
	public boolean enableResetHBPeriod(byte scene) {
		boolean ret = false;
		switch (scene) {
			case 1:
				ret = true;
				break;
			case 2:
				ret = true;
				break;
			case 5:
				ret = true;
				break;
			case 6:
				ret = true;
				break;
			case 7:
				ret = true;
				break;
			case 8:
				ret = true;
				break;

			case 3:
			case 4:
				ret = false;
				break;
	
			default:
				ret = false;
				break;
		}
		
		
		
		return ret;
	}

	/**
	 * Unlike SimpleHeartbeatStrategy, scenes 5, 6 and 8 may send, so their reset entries take
	 * effect here.
	 */
	@Override
	public boolean canSendHB(byte scene) {
		boolean ret = false;
		
		switch (scene) {
			case 1:
				ret = true;
				break;
			case 2:
				ret = true;
				break;
			case 3:
				ret = true;
				break;
			case 4:
				ret = true;
				break;
			case 5:
				ret = true;
				break;
			case 6:
				ret = true;
				break;
			case 7:
				ret = true;
				break;
			case 8:
				ret = true;
				break;
	
			default:
				ret = false;
				break;
		}
		
		return ret;
	}
	
	public String toString(){
		return "IMHeartbeatStrategy";
	}

}
