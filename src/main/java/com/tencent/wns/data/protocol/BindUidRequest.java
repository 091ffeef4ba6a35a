/*
 * Sends a command chosen by the caller, with an empty body, a caller-set timeout and the given UID
 * stored in appUid. Creation, the success result codes, failures and the parent's timeline are
 * each added to WnsRuntimeInfo under the request's sequence number. The callback gets no payload
 * on success.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsRuntimeInfo;

public class BindUidRequest extends Request {

	private static final String TAG = "BindUidRequest";

	public BindUidRequest(long uin, String uid, String strCommand, int timeout) {
		super(uin);
		setCommand(strCommand);
		this.appUid = uid;
		setReqeustTimeOut(timeout);

		WnsRuntimeInfo.getInstance().addReqInfo(getSeqNo(),
				"seq=" + getSeqNo() + "," + "cmd=" + strCommand + ",timeout=" + timeOut + ",", true);
	}

	@Override
	void requestSuccess(QmfDownstream downstream) {
		if (null == downstream) {
			return;
		}

		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + TAG
				+ " Success  ,cmd=" + getCommand());

		// The WnsCode, BizCode and BizErrorMsg are kept only in the runtime info; the callback
		// below gets null data, so callers see success but not these codes.
		WnsRuntimeInfo.getInstance().addReqInfo(getSeqNo(), ", Result[WnsCode=" + downstream.WnsCode + ", bizCode="
						+ downstream.BizCode + ",errMs=" + downstream.BizErrorMsg + "]");
		if (null != mCallback) {
			mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) {

		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + TAG
				+ " Request Failed errCode = " + errCode + ", cmd=" + getCommand());

		WnsRuntimeInfo.getInstance().addReqInfo(getSeqNo(),
				", Result[" + "requestFailed errCode =" + errCode + ", errMsg=" + errMsg + "]");

		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + TAG
				+ " buildBusiData ,cmd=" + getCommand());
		// An empty array rather than null, unlike B2Request.
		return new byte[0];
	}

	/**
	 * 本地记录通路从那里
	 */
	@Override
	public String getRequestTimeLine() {
		// Each call also stores the parent's timeline string in the runtime info under this
		// sequence number before returning it.
		String log = super.getRequestTimeLine();

		WnsRuntimeInfo.getInstance().addReqInfo(getSeqNo(), log);

		return log;
	}

}
