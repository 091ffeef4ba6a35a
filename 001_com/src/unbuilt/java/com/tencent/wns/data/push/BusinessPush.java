/*
 * Decodes a downstream push packet into a Push record, stores its push time in the "wns_data"
 * preferences, and routes each contained message in one of two ways. Messages whose tag is in the
 * handler map go to that handler. The rest pass a time-based duplicate filter and are handed as
 * one batch to the registered listener. One instance is built eagerly and returned by Instance(),
 * and handlePush locks on it so the stored time and the filter see one push at a time. If the
 * listener accepts the batch, or no message was left for it, SessionManager acknowledges the push
 * with its time, mark and sUID.
 */
package com.tencent.wns.data.push;

import PUSHAPI.Push;
import PUSHAPI.STMsg;

import CYTARO.QmfDownstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessPush implements IPush
{	
	private static final String TAG = "BusinessPush";

    BusinessPushListener mListener = null;

    /**
     * Copy of the last push time in memory; 0 means this process has not learned it yet, which
     * getPushTime treats as the signal to reload it from preferences.
     */
    private long pushTime = 0L;
    
	private static BusinessPush push = new BusinessPush();
    
	/**
	 * Maps a message tag to the handler that takes messages with that tag; such messages skip both
	 * the duplicate filter and the listener batch.
	 */
	private ConcurrentHashMap<String, IPushSTMsg> pushSTMsgMap;
	
	BusinessPush()
	{
        pushSTMsgMap = new ConcurrentHashMap<String, IPushSTMsg>();
		// The log-upload tag is registered at construction, so LogUploadPush receives those
		// messages as soon as the singleton exists.
		pushSTMsgMap.put("wns.logupload", LogUploadPush.Instance());
	}
	
	public static BusinessPush Instance()
	{
		return push;
	}
	
	public boolean handlePush(QmfDownstream rsp)
	{
        synchronized (this)
        {
            try
            {
                // A null packet, a missing body or an undecodable body returns before the stored
                // push time is touched, and no acknowledgement is sent.
                if (rsp == null)
                {
                    WnsLog.i(TAG, "Push's content is null");
                    return false;
                }

                if (null == rsp.BusiBuff)
                {
                    return false;
                }

                Push push = WupTool.decodeWup(Push.class, rsp.BusiBuff);

                if (null == push)
                {
                    WnsLog.e(TAG, "Push null");
                    return false;
                }

                pushTime = push.ptime;

                // The old time is read before it is overwritten, so the filter below compares
                // against the previous push. Example: stored 100, new ptime 150; a message with
                // AddTime 100 is dropped and one with AddTime 120 is kept.
                SharedPreferences pf = Global.getContext().getSharedPreferences("wns_data", Context.MODE_PRIVATE);
                long oldPushTime = pf.getLong("pushTime", 0L);
                Editor editor = pf.edit();
                editor.putLong("pushTime", pushTime);
                editor.commit();

                // With no listener set, the method returns before any message is dispatched,
                // including tagged ones, and nothing is acknowledged; the new push time is still
                // stored.
                if (mListener == null)
                {
                    return false;
                }
                boolean bRsp = true;
                ArrayList<STMsg> pushMsg = new ArrayList<STMsg>();
                for (STMsg msg : push.vecMsg)
                {
                    if (!TextUtils.isEmpty(msg.MsgTag))
                    {
                        IPushSTMsg pushMsgHandler = pushSTMsgMap.get(msg.MsgTag);
                        if (pushMsgHandler != null)
                        {
                            pushMsgHandler.handleSTMsg(msg, rsp.Uin);
                            continue;
                        }
                    }

                    // Bit 0 of Flag forces delivery; for example Flag 3 gives 3 & 1 = 1, so the
                    // time check is skipped.
                    boolean ignoreDeduplication = (msg.Flag & 1) != 0;

                    // A message not newer than the previously stored time counts as already
                    // delivered; on first run the stored time is 0, so any positive AddTime
                    // passes.
                    if (!ignoreDeduplication && oldPushTime >= msg.AddTime)
                    {
                        continue;
                    }

                    WnsLog.i(TAG, "AddTime = " + msg.AddTime + ", ignoreDeduplication = " + ignoreDeduplication);

                    pushMsg.add(msg);
                    bRsp = false;
                }

                // Short-circuit: when every message was handled by tag or filtered out, the
                // listener is not called with an empty list and the push is acknowledged directly;
                // otherwise the acknowledgement depends on the listener returning true.
                if (bRsp || mListener.notifyListener(rsp.Uin, pushMsg))
                {
                    SessionManager.Instance().rspPush(
                    		rsp.Uin,
                    		new PushResponseAck.PushRspData(push.ptime, push.Mark), 
                    		push.sUID);
                    return false;
                }

                return false;
            }
            catch (Exception e)
            {
                // Any exception from decoding, preferences or a handler is logged and swallowed,
                // so that push is not acknowledged.
                WnsLog.e(TAG, "handlePush fail", e);
                return false;
            }

        }
	}
    
    @Override
    public void handlePushAsync(QmfDownstream rsp, final HandlePushCallback callback)
    {
    }

    public BusinessPushListener getListener()
    {
        return mListener;
    }
    
    public void setListener(BusinessPushListener listener)
    {
    	mListener = listener;
    }

    /**
     * 取当前的push时间
     * 
     * @return push时间 
     */
    public long getPushTime()
    {
    	WnsLog.i(TAG, "getPushTime pushTime = " + pushTime);
    
    	// Lazy reload: after a restart the in-memory value is 0 until the first push, so the
    	// persisted value is used and cached.
    	if (0 == pushTime)
    	{
    	    SharedPreferences pf = Global.getContext().getSharedPreferences("wns_data", Context.MODE_PRIVATE);
    	    pushTime = pf.getLong("pushTime", 0L);
    	}
    	return pushTime;
    }
}
