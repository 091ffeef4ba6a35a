/*
 * Asks the server for the test IP list of one operator. The operator code given to the constructor
 * is the only field of the request body. When a reply decodes, its test_ip_info list goes to the
 * callback. Failures are logged and forwarded, and no statistics are recorded.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;

import LANRITIX.WnsCmdGetTestSpeedIpListReq;
import LANRITIX.WnsCmdGetTestSpeedIpListRsp;

import com.tencent.wns.config.Operator;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.WupTool;

public class GetTestSpeedIpListRequest extends Request {

	private static final String TAG = "GetTestSpeedIpListRequest";

	/**
	 * Starts as the Unknown operator code, but the constructor always replaces it with its
	 * argument.
	 */
	byte mOperator = Operator.Unknown.operatorCode();

	public GetTestSpeedIpListRequest(long uin, byte opeartor) {

		super(uin);

		this.mOperator = opeartor;

		setCommand(COMMAND.WNS_GET_TEST_IP);
	}

	@Override
	void requestSuccess(QmfDownstream downstream) {

		if (null == downstream) {
			return;
		}

		// An empty reply, like a decode failure below, returns without calling the callback.
		if (null == downstream.BusiBuff || 0 >= downstream.BusiBuff.length) {
			return;
		}

		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
				+ "GetTestSpeedIpListRequest Success");

		WnsCmdGetTestSpeedIpListRsp speedRsp = WupTool.decodeWup(WnsCmdGetTestSpeedIpListRsp.class,
				downstream.BusiBuff);

		if (null == speedRsp) {
			WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
					+ "WnsCmdGetTestSpeedIpListRsp is null");
			return;
		}

		if (mCallback != null) {
			mCallback.onDataSendSuccess(getResponseUin(), 0, speedRsp.test_ip_info, false);
		}

	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
				+ "GetTestSpeedIpListRequest Failed errCode= " + errCode);

		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	@Override
	byte[] getBusiData() {

		WnsCmdGetTestSpeedIpListReq getTestSpeedIpListReq = new WnsCmdGetTestSpeedIpListReq(this.mOperator);

		return WupTool.encodeWup(getTestSpeedIpListReq);
	}

	/**
	 * Sets the parent's hook to false, which turns off session ID support for this request; what
	 * that changes is decided in the parent.
	 */
	protected boolean requestSessionIdSupported() {
		return false;
	}

}
