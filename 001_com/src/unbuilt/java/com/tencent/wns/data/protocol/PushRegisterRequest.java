/*
 * Registers or unregisters push delivery for a uin. The constructor stores the on/off switch, push
 * flag, scene and vendor push ids; getBusiData encodes them with the global push UID as a WUP
 * register body. A successful reply is passed to the callback only when it carries business data.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;

import LANRITIX.WnsCmdPushRegisterReq;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.biz.BizGlobal;
import com.tencent.wns.util.WupTool;

public class  PushRegisterRequest extends Request
{
	private static final String TAG = "PushRegisterRequest";
	
	public boolean onoff = true; // default registe push
	public int pushFlag = 1;
	private short scene = 0;
	
	public String xiaomiId;
	public String huaweiId;
	
	public PushRegisterRequest(long uin, boolean ONorOFF, int pFlag, byte[] appkey,short scene,String appUid,String xiaomiId,String huaweiId) 
	{
		super(uin);
		// A uin of 999 selects the anonymous register command.
		setCommand(uin == 999 ? "wnscloud.anony.register" : "wnscloud.push.register");

		onoff = ONorOFF;
		pushFlag = pFlag;
		this.scene = scene;
		// appUid is set on an inherited field.
		this.appUid = appUid;
		this.xiaomiId = xiaomiId;
		this.huaweiId = huaweiId;
		
		WnsLog.i(TAG, "PUSH-REGISTER init, with ON-OFF = " + onoff + " & flag = " + pFlag + ",scene="+scene);
	}

	@Override
    void requestSuccess(QmfDownstream gampSP) 
	{
		if (null == gampSP) 
		{
			return;
		}

		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "PushRegisterRequest Success");

		// An empty or missing BusiBuff ends the success path with no callback, so the listener
		// hears nothing.
		if (null != gampSP.BusiBuff && 0 < gampSP.BusiBuff.length) 
		{
			if (null != mCallback)
			{
				mCallback.onDataSendSuccess(getResponseUin(), 0, gampSP, false);
			}
		}
	}

	@Override
    void requestFailed(int errCode, String errMsg) 
	{
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "PUSH-REGISTER Request Failed errCode = " + errCode);

		if (null != mCallback) 
		{
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() 
	{
		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "PUSH-REGISTER buildBusiData" + ",anonyId=" + anonymousId
				+",xiaomiId="+xiaomiId+",huaweiId="+huaweiId);

		// The push UID is sent both as bytes, from getBytes with the platform default charset, and
		// as a string.
		WnsCmdPushRegisterReq loginReq = new WnsCmdPushRegisterReq(BizGlobal.pushUID.getBytes(), null, onoff, false, (short)0, (short)0, BizGlobal.pushUID, pushFlag, "",scene ,"",this.xiaomiId,this.huaweiId );
		
		byte[] ret = WupTool.encodeWup(loginReq);
		// An empty encoding is replaced by a one-byte body of 32 so the request never sends
		// zero-length data.
		if (ret.length == 0)
		{
			return new byte[] { 32 };
		}
		return ret;
	}
	
	public short getScene() {
		return scene;
	}

	public void setScene(short scene) {
		this.scene = scene;
	}

}
