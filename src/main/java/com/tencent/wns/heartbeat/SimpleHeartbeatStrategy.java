/*
 * Decides heartbeats by fixed scene tables, and any scene not listed gets false from both methods.
 */
package com.tencent.wns.heartbeat;

/**
 * 简单心跳策略
 * 
 */
public class SimpleHeartbeatStrategy extends HeartbeatStrategy {

	private static final String TAG = "SimpleHeartbeatStrategy";

	@Override
	public boolean enableResetHBPeriod(byte scene) {
		boolean enableReset = false;
		// Scenes 1, 2 and 5 to 8 reset the period, while 3 and 4 do not; scene 3, the Heartbeat
		// default, sends but never resets.
		switch (scene) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		enableReset = true;
		break;
		
		case 3:
		case 4:
		enableReset = false;
		break;
		default:
		break;
		}
		
		return enableReset;
	}

	@Override
	public boolean canSendHB(byte scene) {
		boolean canSendHB = false;
		// Scenes 6 and 8 are refused here even though they would reset, so HeartbeatManager never
		// posts a heartbeat for them.
		switch (scene) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			canSendHB = true;
			break;
			case 6:
			case 8:
			canSendHB = false;
			break;
			default:
			break;
			}

		return canSendHB;
	}

	@Override
	public String toString() {
		return TAG;
	}
}
