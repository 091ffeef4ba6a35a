/*
 * Reports speed-test results for a list of IPs under the wns.speed4test command, encodes them as
 * the WUP body and passes the outcome to the callback. It opts out of session ids.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdSpeed4TestReq;
import com.tencent.wns.jce.LANRITIX.WnsReportTestIpInfo;
import com.tencent.wns.util.WupTool;

import java.util.ArrayList;

public class SpeedTestReportRequest extends Request
{
	private static final String TAG = "SpeedTestReportRequest";

	ArrayList<WnsReportTestIpInfo> ipList = new ArrayList<WnsReportTestIpInfo>();

	public SpeedTestReportRequest(long uin, ArrayList<WnsReportTestIpInfo> iplist)
	{
		super(uin);
		setCommand("wns.speed4test");
		
		// Only non-null entries are copied; a null list throws at this loop.
		for(WnsReportTestIpInfo info : iplist)
		{
			if(null != info)
			{
				ipList.add(info);
			}
		}
	}

	@Override
	void requestSuccess(QmfDownstream stream)
	{
		// The list is released after either outcome.
		if (null != ipList)
		{
			ipList.clear();
			ipList = null;
		}
		if (mCallback != null)
			mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
	}

	@Override
	void requestFailed(int code, String reason)
	{
		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO)
				+ String.format("[S:%d] ", getSeqNo())
				+ "Speed Test Report Failed errCode = " + code);
		if (null != ipList)
		{
			ipList.clear();
			ipList = null;
		}
		if (mCallback != null)
			mCallback.onDataSendFailed(getResponseUin(), code, reason);

	}
	

	@Override
	byte[] getBusiData()
	{
		WnsCmdSpeed4TestReq req = new WnsCmdSpeed4TestReq();
		req.test_ip_info = ipList;

		return WupTool.encodeWup(req);
	}
	


	protected boolean requestSessionIdSupported()
	{
		return false;
	}
}
