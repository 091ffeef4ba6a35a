package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

/**
 * "wns.reportlog" ("wns.forceReportLog" when forced): a packed WnsCmdReportLog. WnsUploader sends
 * the packet's bytes by HTTP POST to the log server and reads only the HTTP status.
 */
public class LogReportRequest extends Request
{
	private static final String TAG = "LogReportRequest";

	private final byte[] mBusiData;

	public LogReportRequest(long uin, byte[] busiData, boolean needCompress, boolean isForce)
	{
		super(uin);
		setCommand(isForce ? COMMAND.WNS_REPORTLOG_FORCE : COMMAND.WNS_REPORTLOG);
		setNeedCompress(needCompress);
		mBusiData = busiData;
	}

	@Override
	void requestSuccess(QmfDownstream rsp)
	{
		WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "report log success");
	}

	@Override
	void requestFailed(int errCode, String errMsg)
	{
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "report log failed errCode = " + errCode);
	}

	@Override
	byte[] getBusiData()
	{
		return mBusiData;
	}
}
