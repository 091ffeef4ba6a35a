package com.tencent.wns.data.protocol;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

/**
 * "wns.echo": a body of bufSize bytes that the server sends back, used by ScoreTest to time the
 * candidate servers. Only the packet's bytes are used; the reply is read by ScoreTest itself.
 */
public class EchoRequest extends Request
{
	private static final String TAG = "EchoRequest";

	private final int mBufSize;

	public EchoRequest(long uin, int bufSize)
	{
		super(uin);
		setCommand(COMMAND.WNS_ECHO);
		mBufSize = bufSize;
	}

	@Override
	void requestSuccess(QmfDownstream rsp)
	{
		WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "echo success");
	}

	@Override
	void requestFailed(int errCode, String errMsg)
	{
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "echo failed errCode = " + errCode);
	}

	@Override
	byte[] getBusiData()
	{
		return new byte[mBufSize];
	}
}
