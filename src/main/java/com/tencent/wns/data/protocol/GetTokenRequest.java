/*
 * Fetches a token under the "wns.gettoken" command. The request body is a single zero byte. A
 * non-empty reply is decoded as WnsCmdGetTokenRsp and passed whole to the callback, while failures
 * are forwarded with their code.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetTokenRsp;
import com.tencent.wns.util.WupTool;

/**
 * getToken
 * 
 */
public class GetTokenRequest extends Request {

	private static final String TAG = "GetToken";

	public GetTokenRequest(long uin) {
		super(uin);
		setCommand(COMMAND.WNS_GETTOKEN);
	}

	@Override
	void requestSuccess(QmfDownstream rsp) {
		if (null == rsp)
			return;

		if (null != rsp.BusiBuff && 0 < rsp.BusiBuff.length) {
			WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
					+ "GetTokenRequest success");

			WnsCmdGetTokenRsp msgRsp = WupTool.decodeWup(WnsCmdGetTokenRsp.class, rsp.BusiBuff);
			if (null == msgRsp) {
				WnsLog.e(TAG, "WnsCmdGetTokenRsp null");
				return;
			}

			if (null != mCallback) {
				mCallback.onDataSendSuccess(getResponseUin(), 0, msgRsp, false);
			}
		}
		
		// Also reached when the body is empty, so a statistic is recorded then too; only a decode
		// failure returns before it.
		statistic(getCommand(), rsp, "protocol = " + getProtocol());
	}

	@Override
	void requestFailed(int ret, String msg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
				+ "GetConfigRequest Failed errCode = " + ret);

		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), ret, msg);
		}
		
		statistic(getCommand(), ret, "protocol = " + getProtocol());
	}

	@Override
	byte[] getBusiData() {
		// A fixed one-byte body, {0}.
		return new byte[]{0} ;
	}
}
