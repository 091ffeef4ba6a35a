/*
 * Acknowledges a received push back to the server. The constructor marks the request as needing no
 * response; getBusiData encodes the push time, mark, power-saving state and UID as a WUP PushRsp.
 * Success and failure are only logged, with no callback.
 */
package com.tencent.wns.data.protocol;

import PUSHAPI.PushRsp;

import CYTARO.QmfDownstream;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.WupTool;

public class PushResponseAck extends Request 
{
	private static final String TAG = "PushResponseAck";
	String UID = null;
	boolean isInPowerSavingMode = false;

	PushRspData pushRspData = null;

	/**
	 * Holds the push time and mark echoed back in the acknowledgement.
	 */
	public static class PushRspData
	{
		private long pushTime = 0;
		private String Mark = "";

		public PushRspData(long pushTime, String mark) 
		{
			setPushTime(pushTime);
			setMark(mark);
		}
		
		public long getPushTime() 
		{
			return pushTime;
		}
		
		public void setPushTime(long pushTime) 
		{
			this.pushTime = pushTime;
		}

		public String getMark() 
		{
			return Mark;
		}
		
		public void setMark(String mark) 
		{
			Mark = mark;
		}
		
	}

	public PushResponseAck(long uin, PushRspData pushRspData, String uid, boolean isInPowerSavingMode) 
	{
		super(uin);
		// No reply is expected for this acknowledgement.
		setNeedResponse(false);
		setCommand("wnscloud.pushrsp");

		this.pushRspData = pushRspData;
		this.isInPowerSavingMode = isInPowerSavingMode;
		this.UID = uid;
	}

	@Override
	void requestSuccess(QmfDownstream gampSP)
	{
		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) +String.format("[S:%d] ", getSeqNo()) + "requestSuccess");
	}

	@Override
	void requestFailed(int errCode, String errMsg) 
	{
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) +String.format("[S:%d] ", getSeqNo()) + "requestFailed errCode = " + errCode);
	}

	@Override
	byte[] getBusiData() 
	{
		// pushRspData must be non-null here; power-saving mode is sent as byte 1, otherwise 0.
		PushRsp pushRsp = new PushRsp(this.pushRspData.pushTime , this.pushRspData.Mark, (byte) (isInPowerSavingMode ? 1 : 0), this.UID);
		return WupTool.encodeWup(pushRsp);
	}
}
