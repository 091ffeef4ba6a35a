/*
 * Asks for the IP list used for speed tests, naming one operator by its code byte. The request
 * body carries only that code. On success the callback gets just the test_ip_info part of the
 * decoded reply, not the whole response. Failures are logged with session and sequence numbers
 * before being forwarded.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.config.Operator;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetTestSpeedIpListReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetTestSpeedIpListRsp;
import com.tencent.wns.util.WupTool;

/**
 * 取测速IP列表的请求
 * 
 */
public class GetTestSpeedIpListRequest extends Request {

	private static final String TAG = "GetTestSpeedIpListRequest";

	/**
	 * Starts as Unknown's code, but the only constructor always replaces it with its argument.
	 */
	byte mOperator = Operator.Unknown.operatorCode();

	public GetTestSpeedIpListRequest(long uin, byte operator) {
		super(uin);
		mOperator = operator;
		setCommand(COMMAND.WNS_GET_TEST_IP);
	}

	@Override
	void requestSuccess(QmfDownstream rsp) {
		if (null == rsp)
			return;

		// An empty body or a decode failure produces no callback at all; only the decode failure
		// is logged.
		if (null != rsp.BusiBuff && 0 < rsp.BusiBuff.length) {
			WnsCmdGetTestSpeedIpListRsp msgRsp = WupTool.decodeWup(
					WnsCmdGetTestSpeedIpListRsp.class, rsp.BusiBuff);
			if (null == msgRsp) {
				WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO)
						+ String.format("[S:%d] ", getSeqNo())
						+ "WnsCmdGetTestSpeedIpListRsp is null");
				return;
			}
			
			if (mCallback != null) {
				mCallback.onDataSendSuccess(getResponseUin(), 0, msgRsp.getTest_ip_info(), false);
			}
		}
	}

	@Override
	void requestFailed(int ret, String msg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO)
				+ String.format("[S:%d] ", getSeqNo())
				+ "GetTestSpeedIpListRequest Failed errCode= " + ret);
		if (mCallback != null) {
			mCallback.onDataSendFailed(getResponseUin(), ret, msg);
		}
	}

	@Override
	byte[] getBusiData() {
		WnsCmdGetTestSpeedIpListReq req = new WnsCmdGetTestSpeedIpListReq(
				mOperator);

		return WupTool.encodeWup(req);
	}

	/**
	 * Answers false for this request type.
	 */
	protected boolean requestSessionIdSupported() {
		return false;
	}
}
