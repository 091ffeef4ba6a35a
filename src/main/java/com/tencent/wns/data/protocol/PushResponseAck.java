/*
 * Acknowledges a received push to the server without waiting for an answer, since it is marked as
 * needing no response. The ack carries the device UID from TicketDB, the push time and mark from
 * PushRspData, and a power-saving flag; success and failure are only logged.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.PUSHAPI.PushRsp;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;

public class PushResponseAck extends Request {
	private static final String TAG = "PushResponseAck";

	/**
	 * Holds the push time and mark echoed back in the ack; the outer class reads its private
	 * fields directly.
	 */
	public static class PushRspData {
		private long pushTime = 0;
		private String Mark = "";

		public PushRspData(long pushTime, String Mark) {
			setPushTime(pushTime);
			setMark(Mark);
		}

		public long getPushTime() {
			return pushTime;
		}

		public void setPushTime(long pushTime) {
			this.pushTime = pushTime;
		}

		public String getMark() {
			return Mark;
		}

		public void setMark(String mark) {
			Mark = mark;
		}
	}

	public PushResponseAck(long uin, PushRspData rspData, byte[] uid, boolean isInPowerSavingMode) {
		super(uin);

		setNeedResponse(false);
		setCommand("wns.pushrsp");
		UID = TicketDB.getDeviceUID(uin);
		pushRspData = rspData;
		this.isInPowerSavingMode = isInPowerSavingMode;
	}

	byte[] UID = null;
	boolean isInPowerSavingMode = false;
	PushRspData pushRspData = null;

	@Override
	void requestSuccess(QmfDownstream stream) {
		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO)
				+ String.format("[S:%d] ", getSeqNo()) + "requestSuccess");
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO)
				+ String.format("[S:%d] ", getSeqNo()) + "requestFailed errCode = " + errCode);
	}

	@Override
	byte[] getBusiData() {

		// pushRspData must be non-null here; the power-saving flag is encoded as byte 1 or 0.
		PushRsp rsp = new PushRsp(UID, pushRspData.pushTime, pushRspData.Mark, isInPowerSavingMode ? (byte)1 : (byte)0, Convert.bytesToASCIIString(UID));
		return WupTool.encodeWup(rsp);
	}


}
