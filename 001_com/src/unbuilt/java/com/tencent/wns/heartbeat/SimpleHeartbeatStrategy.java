/*
 * A fixed table strategy: sending is allowed for scenes 1, 2, 3, 4 and 7 and refused for 5, 6, 8
 * and any other value, while a period reset is enabled for 1, 2, 5, 6, 7 and 8 but not for 3 or 4.
 */
package com.tencent.wns.heartbeat;

public class SimpleHeartbeatStrategy extends HeartbeatStrategy {

	private static final String TAG = "SimpleHeartbeatStrategy";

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
			ret = false;
			break;
		case 6:
			ret = false;
			break;
		case 7:
			ret = true;
			break;
		case 8:
			ret = false;
			break;

		default:
			ret = false;
			break;
		}

		return ret;
	}

	/**
	 * Scenes 5, 6 and 8 enable a reset although canSendHB refuses them, so through
	 * HeartbeatManager only 1, 2 and 7 lead to a reset.
	 */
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
	
	public String toString(){
		return "SimpleHeartbeatStrategy";
	}

}
