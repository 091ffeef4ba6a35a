/*
 * Asks the server for configuration. The request body carries the app ID and ConfigManager's
 * config cookies. A non-empty reply is decoded into mobile_get_config_rsp and passed whole to the
 * callback. Failures are only logged and forwarded.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;
import CYTARO.mobile_get_config_req;
import CYTARO.mobile_get_config_rsp;

import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.WupTool;

public class GetConfigRequest extends Request {

	private static final String TAG = "GetConfigRequest";

	public GetConfigRequest(long uin) {
		super(uin);
		setCommand(COMMAND.WNS_GETCONFIG);
	}

	@Override
	void requestSuccess(QmfDownstream downstream) {

		if (null == downstream) {
			return;
		}

		// A missing or empty body, and also a body that fails to decode, end the call quietly, so
		// the callback hears of neither success nor failure.
		if (null == downstream.BusiBuff || 0 >= downstream.BusiBuff.length) {
			return;
		}

		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
				+ "GetConfigRequest success");

		mobile_get_config_rsp mobile_rsp = WupTool.decodeWup(mobile_get_config_rsp.class, downstream.BusiBuff);

		if (null == mobile_rsp) {
			WnsLog.e(TAG, "mobile_get_config_rsp null");
			return;
		}

		if (null != mCallback) {
			// The last argument is the flag that other requests fill from mHasTlv; here it is
			// fixed at false.
			mCallback.onDataSendSuccess(getResponseUin(), 0, mobile_rsp, false);
		}
		return;
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		// Unlike B2Request, no statistic is recorded on failure.
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
				+ "GetConfigRequest Failed errCode = " + errCode);

		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}

		return;
	}

	@Override
	byte[] getBusiData() {

		mobile_get_config_req packet = new mobile_get_config_req(Request.getAppID(), 0, ConfigManager.getInstance()
				.getConfigCookies());
		byte[] b = WupTool.encodeWup(packet);

		return b;
	}

}
