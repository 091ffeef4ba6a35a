/*
 * Sends a keep-alive ping as a fixed packet; a reply needs no handling, and a failure is logged
 * and forwarded to the callback with the response uin.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

public class PingRequest extends Request {
	private static final String TAG = "PingRequest";

	public PingRequest(long uin) {
		super(uin);
		setCommand("wns.ping");
	}

	@Override
	void requestSuccess(QmfDownstream stream) {

	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + String.format("[C:%s] ", getCommand()) + "requestFailed errCode = " + errCode + com.tencent.wns.data.Error.getErrorMessage(errCode));
		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() {
		return null;
	}

	@Override
	public byte[] executeRequest(long sessionId, boolean sessionIdChanged) {
		byte[] packageBuffer = {
				(byte)0x77, (byte)0x6e, (byte)0x73, 0, 0, 0, 0, 0x20,//'wns\0'
				2, 0, 0, 0, 1,
				0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
		};
		return packageBuffer;
	}
}
