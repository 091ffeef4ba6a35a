/*
 * Registers or unregisters the device for push, choosing the anonymous or the normal command by
 * whether the uin is the anonymous one. One constructor takes the device UID from TicketDB and
 * hands the decoded response UID to the callback. The other takes it from BizGlobal.pushUID, uses
 * the wnscloud commands and sets passDownstream so the whole downstream goes to the callback.
 * getBusiData packs the switch, flag, scene and vendor push ids with the UID into a
 * WnsCmdPushRegisterReq.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterRsp;
import com.tencent.wns.service.biz.BizGlobal;
import com.tencent.wns.util.WupTool;

public class PushRegisterRequest extends Request {
	private static final String TAG = "PushRegisterRequest";

	public PushRegisterRequest(long uin, boolean ONorOFF, int pFlag,
			byte[] uid, short scene, String xiaomiId, String huaweiId) {
		super(uin);
		setCommand(uin == Const.Login.AnonymousUin ? "wns.anony.register" : "wns.push.register");
		UID = TicketDB.getDeviceUID(uin);
		onoff = ONorOFF;
		pushFlag = pFlag;
		this.scene = scene;
		this.xiaomiId = xiaomiId;
		this.huaweiId = huaweiId;
	}

	/**
	 * The wid servant's form (service.biz): the push uid is BizGlobal.pushUID, and a success passes
	 * the whole QmfDownstream to the callback.
	 */
	public PushRegisterRequest(long uin, boolean ONorOFF, int pFlag, byte[] appkey,short scene,String appUid,String xiaomiId,String huaweiId) 
	{
		super(uin);
		setCommand(uin == Const.Login.AnonymousUin ? "wnscloud.anony.register" : "wnscloud.push.register");

		UID = BizGlobal.pushUID.getBytes();
		onoff = ONorOFF;
		pushFlag = pFlag;
		this.scene = scene;
		this.appUid = appUid;
		this.xiaomiId = xiaomiId;
		this.huaweiId = huaweiId;
		passDownstream = true;
		
		WnsLog.i(TAG, "PUSH-REGISTER init, with ON-OFF = " + onoff + " & flag = " + pFlag + ",scene="+scene);
	}

	/**
	 * Field initializers run before any constructor body, so the second constructor's true is not
	 * overwritten by this false.
	 */
	private boolean passDownstream = false;

	public boolean onoff = true; // 开启/关闭推送的开关
	public int pushFlag = 1; // 推送开关控制
	byte[] UID = null;
	private short scene = 0;
	public String xiaomiId;
	public String huaweiId;

	@Override
	void requestSuccess(QmfDownstream stream) {
		if (null == stream) {
			return;
		}

		// An empty or missing BusiBuff gives no callback at all on either path, and neither does a
		// body that fails to decode.
		if (passDownstream) {
			if (null != stream.BusiBuff && 0 < stream.BusiBuff.length && null != mCallback) {
				mCallback.onDataSendSuccess(getResponseUin(), 0, stream, false);
			}
			return;
		}

		if (null != stream.BusiBuff && 0 < stream.BusiBuff.length) {
			WnsCmdPushRegisterRsp rsp = WupTool.decodeWup(
					WnsCmdPushRegisterRsp.class, stream.BusiBuff);
			if (null == rsp) {
				WnsLog.e(TAG, "WnsCmdPushRegisterRsp null");
				return;
			}

			if (null != mCallback) {
				mCallback.onDataSendSuccess(getResponseUin(), 0, rsp.UID, false);
			}

		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO)
				+ String.format("[S:%d] ", getSeqNo())
				+ "PUSH-REGISTER Request Failed errCode = " + errCode);

		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO)
				+ String.format("[S:%d] ", getSeqNo()) + "PUSH-REGISTER "
				+ "buildBusiData" + ",anonyId=" + anonymousId
				+ ",xiaomiId=" + xiaomiId + ",huaweiId=" + huaweiId);

		// The UID goes in twice, as raw bytes and as an ASCII string of those bytes.
		WnsCmdPushRegisterReq registerReq = new WnsCmdPushRegisterReq(UID, null,
				onoff, false, (short) 0, (short) 0,
				Convert.bytesToASCIIString(UID), pushFlag, "", scene, "",
				xiaomiId, huaweiId);

		byte[] wupBuf = WupTool.encodeWup(registerReq);

		// An empty encoding is replaced by a one-byte body holding a space, so the request never
		// goes out with an empty body.
		if (wupBuf.length == 0) {
			return new byte[] { ' ' };
		}
		return wupBuf;
	}

	public short getScene() {
		return scene;
	}

	/**
	 * Only affects the request if called before getBusiData builds the body.
	 */
	public void setScene(short scene) {
		this.scene = scene;
	}
}
