/*
 * Sends a ping whose packet ignores the encoded business data: executeRequest returns a fixed byte
 * array regardless of session number or autoTest. Success does nothing; failure logs the error
 * text and forwards it to the callback.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.debug.WnsLog;

public class PingRequest extends Request 
{
	private static final String TAG = "PingRequest";

	public PingRequest(long uin)
	{
		super(uin);
		setCommand("wnscloud.ping");
	}

	@Override
	void requestSuccess(QmfDownstream downStream) 
	{

	}

	@Override
	void requestFailed(int errCode, String errMsg) 
	{
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + String.format("[C:%s] ", getCommand())  + "requestFailed errCode = " + errCode + WnsError.getErrorMessage(errCode));
		if ( null != mCallback) 
		{
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() 
	{
		//BusiData noused now
		return null;
	}

	@Override
	public byte[] executeRequest(long sessionNO,boolean autoTest) 
	{
		// fixed ping packet
		byte[] ping= new byte[]{'w','n','s',0,0,0,0,0x20,0x02,0,0,0,0x01,0,0,0x01,0,0x02,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		return ping;
	}
}
