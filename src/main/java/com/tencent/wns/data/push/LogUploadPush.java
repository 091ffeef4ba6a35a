/*
 * Turns a log-upload request from the server into a listener call, either from a whole downstream
 * whose BusiBuff is the request (handlePush) or from one STMsg whose Data is the request, routed
 * here by BusinessPush's tag map (handleSTMsg). Only the downstream path calls
 * SessionManager.rspLogCtrl, and it does so before notifying the listener.
 */
package com.tencent.wns.data.push;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

public class LogUploadPush implements IPush, IPushSTMsg
{
	private static final String TAG = LogUploadPush.class.getName(); 
	LogUploadPushListener mListener = null;

	private static LogUploadPush push = new LogUploadPush();

	private LogUploadPush()
	{
	}

	public static LogUploadPush Instance()
	{

		return push;
	}

	@Override
	public void handlePushAsync(QmfDownstream stream, HandlePushCallback callback) {
		
	}
	
	@Override
	public boolean handlePush(QmfDownstream stream) 
	{

		if (null == stream)
		{
			return false;
		}

		WnsCmdLogUploadReq request = 
				WupTool.decodeWup(WnsCmdLogUploadReq.class, stream.BusiBuff);
		
		if (null == request)
		{
			WnsLog.e(TAG, "WnsCmdLogUploadReq == null");
			return false;
		}

		// 推送成功后, 请求服务端
		SessionManager.Instance().rspLogCtrl(stream.Uin);

		if (mListener != null)
		{
			mListener.notifyListener(stream.Uin, request);
		}

		// Returns false even after a decoded request and a listener call.
		return false;
	}

	public LogUploadPushListener getListener() 
	{
		return mListener;
	}

	public void setListener(LogUploadPushListener listener) 
	{
		this.mListener = listener;
	}

	@Override
	public void handleSTMsgAsync(STMsg stMsg, Long wid,
			com.tencent.wns.data.push.IPushSTMsg.HandlePushSTMsgCallback callback) {
		
	}

	@Override
	public boolean handleSTMsg(STMsg stMsg, Long wid) {
		WnsLog.d(TAG, "handleSTMsg upload log.");
		if (stMsg == null) {
			return false;
		}
		WnsCmdLogUploadReq request = 
				WupTool.decodeWup(WnsCmdLogUploadReq.class, stMsg.Data);
		
		if (null == request)
		{
			WnsLog.e(TAG, "WnsCmdLogUploadReq == null");
			return false;
		}
		if (mListener != null)
		{
			mListener.notifyListener(wid, request);
		}

		// True means the request decoded, whether or not a listener was set; BusinessPush ignores
		// this value.
		return true;
	}
}
