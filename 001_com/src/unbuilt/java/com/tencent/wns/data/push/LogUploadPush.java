/*
 * Handles the log-upload command in two forms: as a whole downstream packet through handlePush, or
 * as a single tagged message through handleSTMsg, which BusinessPush calls through its tag map.
 * Both decode the bytes into a WnsCmdLogUploadReq and pass it, with the account id, to the
 * listener set by setListener, if there is one. The constructor is private, so the eagerly built
 * instance returned by Instance() is the only one.
 */
package com.tencent.wns.data.push;

import PUSHAPI.STMsg;

import QMF_LOG.WnsCmdLogUploadReq;

import CYTARO.QmfDownstream;

import com.tencent.wns.debug.WnsLog;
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
	public boolean handlePush(QmfDownstream rsp)
	{
		if(null == rsp)
		{
			return false;
		}

		// The request is read from the packet body BusiBuff; a missing or malformed body yields
		// null and is logged.
		WnsCmdLogUploadReq req = 
			WupTool.decodeWup(
					WnsCmdLogUploadReq.class, 
            		rsp.BusiBuff);

		if(null == req)
		{
			WnsLog.e(TAG, "WnsCmdLogUploadReq == null");
			return false;
		}

		if (mListener != null)
		{
			mListener.notifyListener(rsp.Uin, req);
		}

		return false;
	}
    
    @Override
    public void handlePushAsync(QmfDownstream rsp, final HandlePushCallback callback)
    {
    }

    public LogUploadPushListener getListener()
    {
        return mListener;
    }
    
    public void setListener(LogUploadPushListener listener)
    {
    	mListener = listener;
    }

    @Override
    public boolean handleSTMsg(STMsg msg, Long wid)
    {
        WnsLog.d(TAG, "handleSTMsg upload log.");

        if (msg == null)
        {
            return false;
        }

        // Here the request is carried in the message's Data field rather than a packet body.
        WnsCmdLogUploadReq req = WupTool.decodeWup(WnsCmdLogUploadReq.class, msg.Data);

        if (null == req)
        {
            WnsLog.e(TAG, "WnsCmdLogUploadReq == null");
            return false;
        }

        if (mListener != null)
        {
            mListener.notifyListener(wid, req);
        }

        // Returns true once decoding succeeds, whether or not a listener is set; BusinessPush
        // moves to the next message regardless of this value.
        return true;
    }

    @Override
    public void handleSTMsgAsync(STMsg msg, Long wid, final HandlePushSTMsgCallback callback)
    {
    }
}
