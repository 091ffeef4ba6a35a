/*
 * Requests configuration for the current app. getBusiData sends the app ID and the config cookies
 * held by ConfigManager, and requestSuccess hands the decoded mobile_get_config_rsp to the
 * callback. Failures are logged and forwarded with their code and message.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_req;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;

import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;

public class GetConfigRequest extends Request {
	private static final String TAG = "GetConfigRequest";

	public GetConfigRequest(long uin) {
		super(uin);
		setCommand(COMMAND.WNS_GETCONFIG);
	}

	@Override
	void requestSuccess(QmfDownstream rsp) {
		if (null == rsp)
			return;

		// An empty body, or a reply that fails to decode, ends here without calling either
		// callback method, so the caller is not notified in those cases.
		if (null != rsp.BusiBuff && 0 < rsp.BusiBuff.length) {
			mobile_get_config_rsp msgRsp = WupTool.decodeWup(
					mobile_get_config_rsp.class, rsp.BusiBuff);
			if (null == msgRsp) {
				WnsLog.e(TAG, "mobile_get_config_rsp null");
				return;
			}

			if (null != mCallback) {
				mCallback.onDataSendSuccess(getResponseUin(), 0, msgRsp, false);
			}
		}
	}

	@Override
	void requestFailed(int ret, String msg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO)
				+ String.format("[S:%d] ", getSeqNo())
				+ "GetConfigRequest Failed errCode = " + ret);

		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), ret, msg);
		}
	}

	@Override
	byte[] getBusiData() {
		mobile_get_config_req req = new mobile_get_config_req(
				getAppID(), 0, ConfigManager.getInstance().getConfigCookies());

		return WupTool.encodeWup(req);
	}
}
