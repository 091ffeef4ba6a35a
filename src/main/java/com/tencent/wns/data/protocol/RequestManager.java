/*
 * Tracks requests that await a server reply in a map keyed by sequence number, and routes each
 * decoded reply back to its request or, when none matches, to a push handler. handleRequest
 * serialises a request with the current session id and registers it. OnRecv feeds raw bytes to the
 * shared parser and passes the result to handleResponse. onTlvRecv decrypts and unzips the TLV
 * chunks that follow, using the header state the parser kept from the last OnRecv. Send callbacks
 * stamp timing and the sent flag, while the timeout, force-fail and remainRequest sweeps empty the
 * map by failing, resending or caching requests.
 */
package com.tencent.wns.data.protocol;

import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.GroupPushHandler;
import com.tencent.wns.data.push.IPush;
import com.tencent.wns.data.push.LogUploadPush;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.session.TlvResponse;
import com.tencent.wns.util.DeviceInfos;
import com.tencent.wns.util.Parser;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;
import com.tencent.wns.util.crypt.Cryptor;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestManager
{
	
	private static final String TAG = "RequestManager";
	/**
	 * In-flight requests that expect a reply, keyed by sequence number; entries leave on a final
	 * reply, on a timeout or through one of the sweeps.
	 */
	private ConcurrentHashMap<Integer, Request> requestMap;
	/**
	 * Requests registered through addPendingRequest, kept apart from requestMap; forceAllTimeout
	 * fails them and remainRequest moves them to the session cache.
	 */
	private ConcurrentHashMap<Integer, Request> allPendingRequestMap;

	/**
	 * Push handlers keyed by the command prefix before the first dot or, for the wns prefix, by
	 * the full command; see the lookup in handleResponse.
	 */
	private ConcurrentHashMap<String, IPush> pushMap;
	private RequestManagerSink mSink = null;
	/**
	 * A single parser whose state from the last OnRecv (sequence number, uin, cryptor) is read by
	 * onTlvRecv, so chunks must follow the header they belong to.
	 */
	private Parser parser;
	/**
	 * Set from the server's flag only when the EnableSessionId setting is 1; whenever it turns
	 * false, setSessionIdSupported resets mSessionId to 0.
	 */
	private boolean mIsSessionIdSupported;
	private long mSessionId;
	
	
	
	//定义Extra的Key字段,服务器会发送自定义的应用的下载地址
	private final String KEY_EXTRA_APP_DOWNLOAD = "app_dl_url";
	// 定义push需要回传的字段
	private final String KEY_EXTRA_PUSHACK = "PUSH_ATTACH";
	
	public RequestManager(RequestManagerSink sink)
	{
		requestMap = new ConcurrentHashMap<Integer, Request>();
		allPendingRequestMap = new ConcurrentHashMap<Integer, Request>();
		pushMap = new ConcurrentHashMap<String, IPush>();
		pushMap.put("GroupPush", GroupPushHandler.getInstance());
		pushMap.put("wns.PushAudioChatSignal", GroupPushHandler.getInstance());
		pushMap.put("wns.logupload", LogUploadPush.Instance());
		pushMap.put("wns.push", BusinessPush.Instance());
		mSink = sink;
		parser = new Parser();
		mIsSessionIdSupported = false;
		mSessionId = 0;
	}

	private static final int TLV_HEADER_LENGTH = 9;
	
	/**
	 * Hashes the token key, device info and QUA into a session id, so the id changes only when one
	 * of those inputs changes. A request without a token key uses a fixed two-byte key instead,
	 * and the int hash is widened to long.
	 */
	private long generateSessionId(Request req)
	{
		QmfTokenInfo tokenInfo = req.getTokenInfo();
		byte[] tokenKey = (tokenInfo == null) || (tokenInfo.getKey() == null) ? new byte[] { 0x1, 0x1 } : tokenInfo.getKey();
		String qua = Request.getQUA();
		String commonInfo = Convert.bytesToStr(tokenKey) + DeviceInfos.getInstance().getSimpleDeviceInfos(false) + qua;
		return commonInfo.hashCode();
	}
	
	public byte[] handleRequest(Request req)
	{
		byte[] sendbuf = null;
		if (null != req)
		{

			// Stays true for pings and when session ids are unsupported, so such requests always
			// report a changed id.
			boolean isSessionIdChanged = true;
			if(req.getCommand().equals("wns.ping"))
			{
				 WnsLog.i(TAG , "ping has no sessionid");
			}
			else if(mIsSessionIdSupported)
			{
				long sessionid = generateSessionId(req);
				// An equal hash means the id was already sent; for example, two requests with the
				// same token and device info send the id with isSessionIdChanged false on the
				// second.
				if(sessionid == this.mSessionId)
				{
					isSessionIdChanged = false;
				}
				else
				{
					this.mSessionId = sessionid;
				}
			}

			sendbuf = req.executeRequest(mSessionId, isSessionIdChanged);
			if (sendbuf != null)
			{
				// Only requests that expect a reply are kept in requestMap; others are not tracked
				// after being serialised.
				if (req.isNeedResponse())
				{
					requestMap.put(req.getSeqNo(), req);
				}
			}
			else
			{
				WnsLog.e(TAG, "sendBuf is NULL handle Request fail");
			}
		}
		return sendbuf;
	}

	public void handleResponse(long uin, 
			boolean isTlvPack,boolean isNeedPushAck,
			QmfDownstream qmfRsp,long decodeBeginTime)
	{
		//if isTlvPack,request will not remove
		if(null == qmfRsp)
		{
			WnsLog.w(TAG, "handleResponse : null QmfDownstream.");
			return;
		}

		WnsLog.i(TAG, String.format("[Session No:%d] ", mSink != null ? mSink.getSessionNo() : 0) +
						String.format("[S:%d] ", qmfRsp.Seq) +
						String.format("[C:%s] ", qmfRsp.ServiceCmd) +
						"handleResponse [WnsCode = " + qmfRsp.WnsCode + "]" );

		// Looked up before the removal below so the request is still available for this reply.
		Request req = requestMap.get(qmfRsp.Seq);

		// A TLV header is followed by chunks delivered through onTlvRecv, so the request stays
		// tracked until its last chunk.
		if (isTlvPack == false)
		{
			requestMap.remove(qmfRsp.Seq);
		}

		// A reply belongs to the request only when the command matches ignoring case or the reply
		// carries no command; otherwise it takes the push branch even though the sequence number
		// matched.
		if (null != req && (req.getCommand().equalsIgnoreCase(qmfRsp.ServiceCmd) || TextUtils.isEmpty(qmfRsp.ServiceCmd)))
		{

			req.setHasTlv(isTlvPack);
			req.setRecvBeginTime(decodeBeginTime);
			req.setRecvTime(System.currentTimeMillis());
			// For TLV replies the end time is set on the last chunk in onTlvRecv.
			if (isTlvPack == false)
			{
				req.setRecvEndTime(System.currentTimeMillis());
			}

			// 如果返回了qq号码没有获得内测资格的错误码,服务器会在Extra里面返回一个下载地址,把这个地址传下给UI
			if(qmfRsp.WnsCode == 1915)
			{
				String downloadurl = null;
				//解包Extra里面的内容
				UniAttribute extra = new UniAttribute();
				extra.decode(qmfRsp.Extra);
				if(!extra.isEmpty() && extra.containsKey(KEY_EXTRA_APP_DOWNLOAD))
				{
					//获得服务器返回的下载地址
					downloadurl = (String) extra.get(KEY_EXTRA_APP_DOWNLOAD);
				}
				String msg = "对不起，您的QQ号码没有获得内测资格，请下载外网正式版使用。";
				// The server's own error text replaces the fixed fallback message when present.
				if(qmfRsp.WnsErrorMsg != null)
				{
					msg = qmfRsp.WnsErrorMsg;
				}
				SessionManager.Instance().onDataReponseError(qmfRsp.WnsCode, msg, downloadurl);
			}

			// Invalid session hash: clearing the id makes the next comparison in handleRequest
			// start from 0, and the request is resent instead of being delivered this reply.
			if(qmfRsp.WnsCode == 1053)
			{
				WnsLog.e(TAG, "handleResponse WnsCode == Error.WNS_CODE_ACC_INVALID_SESSIONHASH");
				setSessionId(0);
				if (mSink != null)
	              mSink.reSend(req);
				  
				return;
			}
			else if(qmfRsp.WnsCode == 1062)
			{
				WnsLog.w(TAG, "handleResponse WnsCode == "+qmfRsp.WnsCode+", reconnect");
				if(mSink != null)
					mSink.onSessionError(qmfRsp.WnsCode);
				
			}
			else if(qmfRsp.WnsCode == 1065)
			{
				// Clears the session id and drops the stored B2 ticket for this uin.
				setSessionId(0);
				TicketDB.deleteB2Ticket(uin);
			}

			if (req.isNeedResponse())
			{

				req.setResponseUin(uin);

				req.setStream(qmfRsp);
				
				// Mode 0 marks a whole reply; onTlvRecv uses mode 1 for TLV chunks.
				SessionManager.Instance().onDataResponse(req, 0);
				
			}

		}
		else
		{
			// No matching request, so the message is treated as a server push.
			String cmd = qmfRsp.ServiceCmd;
			if(cmd != null && cmd.length() > 0)
			{
				int dotIndex = cmd.indexOf('.');
				// Routing example: "GroupPush.x" gives key "GroupPush", while "wns.push" gives
				// "wns" and is then looked up by its full name, reaching BusinessPush.
				String key = dotIndex >= 0 ? cmd.substring(0, dotIndex) : cmd;
				IPush  push = null;
				if(!"wns".equals(key)){
					push = pushMap.get(key);
				}else{
					push = pushMap.get(cmd);
				}

				if (null != push)
				{
					// A push is handled only when a business servant exists for this uin or for
					// the anonymous uin, or the wid servant holds this uin. Otherwise it is logged and dropped with no ack.
					if(WnsBinder.Instance.bizServantFor(uin) != null || WnsBinder.Instance.bizServantFor(Const.Login.AnonymousUin) != null
							|| (WnsBinder.Instance.getWidServant() != null && WnsBinder.Instance.getWidServant().getAccountUin() == uin)) 
					{
						WnsLog.w(TAG, "is push message coming");						
						final boolean needPushAck = isNeedPushAck;                                                        
						final QmfDownstream stream = qmfRsp;
                        // GroupPush is handled asynchronously; the ack and the wake-lock release
                        // happen only in handledSucc, so if that callback is never called no ack
                        // is sent.
                        if ("GroupPush".equals(key))
                        {
                            // Stays -1 when in the foreground and no lock is taken; the value is
                            // still passed to release in the callback.
                            int wakeLockSeqCopy = -1;                            
                            // 如果在后台，保持唤醒，否则直接处理
                            if (!WnsGlobal.isForeground())
                            {
                                WakeLockManager wlm = WakeLockManager.getInstance();                            
                                //  处理超时（默认1s）
                                long timeOut = ConfigManager.getInstance().getSetting().getLong("WakeLockHandlePushLife", 1000L);
                                // Keeps the device awake while a background push is processed, for
                                // WakeLockHandlePushLife milliseconds, 1000 by default.
                                wakeLockSeqCopy = wlm.acquire(Global.getContext(), timeOut);
                            }
                            // Effectively final copy so the anonymous callback can capture it.
                            int wakeLockSeq = wakeLockSeqCopy;
                            push.handlePushAsync(qmfRsp, new IPush.HandlePushCallback()
                            {   
                                @Override
                                public void handledSucc()
                                {
                                    if (needPushAck)
                                    {
                                        sendPushAck(stream);
                                    }
                                    WakeLockManager wlm = WakeLockManager.getInstance();
                                    wlm.release(wakeLockSeq);
                                }
                            });         
                        }
                        else{
                            // Other handlers run synchronously, and their return value decides
                            // whether an ack may be sent.
                            boolean isCanAck = push.handlePush(qmfRsp);
                            if(isCanAck && isNeedPushAck)
                            {
                                sendPushAck(qmfRsp);
                            }
                        }
					}
					else{
						WnsLog.e(TAG, "receive others push ,uin=" + uin);
					}
				}
				else
				{
					WnsLog.e(TAG, " got a unknown message1: cmd=" + qmfRsp.ServiceCmd + ", seqNo=" + qmfRsp.Seq);
				}
			}
			else
			{
				WnsLog.e(TAG, " got a unknown message2: cmd=" + qmfRsp.ServiceCmd + ", seqNo=" + qmfRsp.Seq);
			}
		}

	}
	/**
	 * <p>Description:发送push回包 <p>
	 */
	private void sendPushAck(QmfDownstream rsp)
	{
		// Echoes the optional PUSH_ATTACH value from the push's Extra back in the ack, together
		// with the uin, command, seq and the current time in seconds.
		UniAttribute	extra = new UniAttribute();
		extra.decode(rsp.Extra);
		String	pushattach = null;
		if(!extra.isEmpty() && extra.containsKey(KEY_EXTRA_PUSHACK))
		{
			pushattach = (String) extra.get(KEY_EXTRA_PUSHACK);
		}
		SessionManager.Instance().pushAck(rsp.Uin, rsp.ServiceCmd, rsp.Seq, System.currentTimeMillis()/1000, pushattach);
	}

	public void notifyReadTimeout(int seq)
	{
		// Removed first, so a reply that arrives later no longer finds the request and takes the
		// push branch.
		Request request = requestMap.remove(seq);
		if (request != null)
		{
			request.requestFailed(515, "read time out");
		}
	}

	public void addReadTimeout(int seq)
	{
		Request request = requestMap.get(seq);
		if (request != null && request.hasAddTimeOut() == false)
		{
			// Extends a nearly expired request to half the configured timeout: with a 30000 ms
			// timeout, 25000 ms elapsed and RequestTimeout 40000, left is 5000, addtime is 20000,
			// so 15000 is added.
			int timeoutleft = request.getReqeustTimeOut() - (int) (System.currentTimeMillis() - request.getInitTime());
			long addtime = ConfigManager.getInstance().getSetting().getLong("RequestTimeout") / 2;
			if (timeoutleft < addtime)
			{
				request.addTimeOut(addtime - timeoutleft);
				// The flag limits the extension to once per request.
				request.setHasAddTimeout(true);
			}
		}

	}

	// 收到回应包带上seq和是否supportID字段,用于更新本地的字段
	// 此方法在OnRecv函数中使用，同时为阻塞调用
	public void setSessionIdSupported(boolean isSupported)
	{
		// The server's flag counts only when EnableSessionId is 1; otherwise support is forced
		// off.
		long enableSessionId = ConfigManager.getInstance().getSetting().getLong("EnableSessionId", 0L);
		if(enableSessionId == 1)
		{
			mIsSessionIdSupported = isSupported;
		}
		else
		{
			mIsSessionIdSupported = false; // 配置未开启时强制设为false
		}
		if(mIsSessionIdSupported == false)
		{
			setSessionId(0);
		}

	}

	public void setSessionId(long sessionId)
	{
		this.mSessionId = sessionId;
	}

	public long getSessionId()
	{
		return this.mSessionId;
	}

	public boolean OnRecv(byte[] data)
	{
		if (null == data)
		{
			return false;
		}
		// Parser state set here is reused by onTlvRecv for the chunks that follow.
		parser.setDatas(data);
		try
		{
			QmfDownstream qmfRsp = null;
			long decodeBeginTime = System.currentTimeMillis();
			qmfRsp = parser.parse();
			if (null == qmfRsp)
			{
				// A ping reply has no body; at most one tracked ping request is removed and false
				// is returned.
				if (parser.isPing())
				{
	                Set<Integer> keySet = requestMap.keySet();
	                Iterator<Integer> itor = keySet.iterator();
	                while (itor.hasNext()) {
	                    int reqKey = itor.next().intValue();
	                    Request req = requestMap.get(reqKey);
	                    if (req != null && req.getCommand() == "wns.ping") {
	                        requestMap.remove(reqKey);
	                        break;
	                    }
	                }
	                return false;
				}
				else
				{
					// 解包失败,以解码错误回应对应请求
					qmfRsp = new QmfDownstream();
					qmfRsp.Seq = parser.getSeqNo();
					qmfRsp.WnsCode = 601;
					qmfRsp.WnsErrorMsg = com.tencent.wns.data.Error.getErrorMessage(qmfRsp.WnsCode);
					// Uin, TLV and ack flags still come from the parsed header, so the synthetic
					// 601 reply takes the same path as a real one.
					handleResponse(parser.getUin(), parser.isTlvPack(),parser.isNeedPushAck(),qmfRsp,decodeBeginTime);
					return false;
				}
			}
			else
			{
				// Session support is refreshed only from a successfully parsed reply.
				setSessionIdSupported(parser.IsSessionIdSupported());
			}
			if (parser.isOverload())
			{
				// Overload is reported before the reply itself is handled.
				SessionManager.Instance().onServerOverload();
			}
			handleResponse(parser.getUin(), parser.isTlvPack(),parser.isNeedPushAck(),qmfRsp,decodeBeginTime);
		}
		catch (IOException e)
		{
			// No request is failed here; one that was tracked stays in requestMap for the timeout
			// sweep.
			WnsLog.d(TAG, "OnRecv IOException");
			return false;
		}
		return true;
	}
	
	/**
	 * Handles one TLV chunk for the request at the parser's current seq: it decrypts, optionally
	 * unzips and checks the length, then delivers through onDataResponse in mode 1. Failures 554
	 * (decrypt), 555 (decompress) and 556 (length mismatch) untrack the request and fail it, and
	 * true is also returned when the request wants no response and nothing is delivered.
	 */
	public boolean onTlvRecv(boolean isCompressed, boolean isLast, int uncompressedLen, byte[] tlvBuf)
	{
		Request request = requestMap.get(parser.getSeqNo());
		if (request == null)
		{
			WnsLog.e(TAG, "onTlvRecv request == null");
			return false;
		}
		
		if (isLast)
		{
			requestMap.remove(parser.getSeqNo());
			request.setRecvEndTime(System.currentTimeMillis());
		}

		byte[] cbuf = null;
		if (true == request.isNeedResponse())
		{
            // Counts the 9-byte chunk header plus the body, so a 100-byte body adds 109.
            request.addTlvLengthAndStatistic(TLV_HEADER_LENGTH + tlvBuf.length);
            Cryptor cr = parser.createCryptor();
			if (cr == null)
			{
				WnsLog.e(TAG, "onTlvRecv createCryptor fail");
				return false;
			}
			else
			{
				cbuf = cr.decrypt(tlvBuf);
				if(cbuf == null )
				{                    
					requestMap.remove(parser.getSeqNo());
					request.onRequestComplete(554);
					request.notifyError(554, "onTlvRecv decrypt fail!");
					return false;
				}
				
				TlvResponse response = null;
				if (null != cbuf)
				{
					if (false != isCompressed)
					{
						ICompression cp = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
						if (null == cp)
						{
							WnsLog.e(TAG, "onTlvRecv createCompression fail");
							return false;
						}
                        
						byte[] ubuf = cp.decompress(cbuf);
	      
						if(ubuf == null)
						{
							requestMap.remove(parser.getSeqNo());
	                        request.onRequestComplete(555);
	                        request.notifyError(555, "onTlvRecv decompress fail uncompressBuf = null!");
	                        return false;
						}
						// uncompressedLen comes from the chunk header; for example, 4096 announced
						// but 4000 produced fails the request with 556.
						if(uncompressedLen != ubuf.length)
						{
							requestMap.remove(parser.getSeqNo());
							request.onRequestComplete(556);
							request.notifyError(556, "onTlvRecv decompress fail uncompressLen[" + uncompressedLen + "]  != uncompressBuf.length[" + ubuf.length + "]");
                            return false;
						}
						response = new TlvResponse(request, isLast, ubuf);
					}
					else
					{
						response = new TlvResponse(request, isLast, cbuf);
					}
				}
				request.resetTlvInfo();
				SessionManager.Instance().onDataResponse(response, 1);
			}
		}
		return true;
	}

	/**
	 * Load measure: the number of requests still awaiting a reply.
	 */
	public int getWeight()
	{
		return requestMap.size();
	}

	public int checkRequestsTimeout()
	{
		int ReadTimeoutCount = 0;
		// Timed-out requests are collected first and notified after the scan, so callbacks run
		// outside the map iteration.
		ConcurrentLinkedQueue<Request> timeoutreq = new ConcurrentLinkedQueue<Request>();
		Set<Integer> keySet = requestMap.keySet();
		Iterator<Integer> itor = keySet.iterator();
		while (itor.hasNext())
		{
			int reqKey = itor.next().intValue();

			Request req = requestMap.get(reqKey);
			if (req != null && req.isRequestTimeout())
			{
				requestMap.remove(reqKey);
				timeoutreq.add(req);
			}
		}
		for (Request req : timeoutreq)
		{
			if (req != null)
			{
				WnsLog.e(TAG, "Request read time out command = " + req.getCommand() + " seqNo = " + req.getSeqNo());
				req.onRequestComplete(515);
				req.notifyError(515, "read time out");
				++ReadTimeoutCount;
			}
		}

		timeoutreq.clear();
		return ReadTimeoutCount;
	}

	/**
	 * Fails every tracked and pending request with the given code. A request in both maps leaves
	 * the pending map during the first loop, so it is failed only once.
	 */
	public void forceAllTimeout(int errorcode, String errmsg)
	{
		ConcurrentLinkedQueue<Request> timeoutreq = new ConcurrentLinkedQueue<Request>();
		Set<Integer> keySet = requestMap.keySet();
		Iterator<Integer> itor = keySet.iterator();
		
		while(itor.hasNext())
		{
			Integer reqKey = itor.next();
            if(null != reqKey)
            {
            	Request req = requestMap.remove(reqKey);
            	if(null != req)
            	{
            		timeoutreq.add(req);
            		removePendingRequest(req);
            	}
            }
		}
		
		for(Map.Entry<Integer, Request> entry : allPendingRequestMap.entrySet())
		{
			Request req = entry.getValue();
			if(null != req)
			{
				removePendingRequest(req);
				timeoutreq.add(req);
			}
		}
		
		for (Request req : timeoutreq)
		{
			if (req != null)
			{
				WnsLog.e(TAG, "forceAllTimeout requestMap request = " + req.getCommand() + " error code = " + errorcode);
				req.requestFailed(errorcode, errmsg);
			}
		}

		timeoutreq.clear();
	}

	public boolean isEmpty()
	{
		return requestMap.isEmpty();
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public ConcurrentHashMap<Integer, Request> getRequestMap()
	{
		return requestMap;
	}
	
    /**
     * Empties requestMap when the connection's requests must be handed off: requests the sink
     * reports as unsent are cached for resending, the rest (or all of them, with no sink) fail
     * with 532. Every pending request is then also moved to the cache.
     */
    public void remainRequest()
    {
        Set<Integer> keySet = requestMap.keySet();
        Iterator<Integer> itor = keySet.iterator();
        while (itor.hasNext())
        {
            int reqKey = itor.next().intValue();
            Request req = requestMap.remove(reqKey);
            if(req != null)
            {
            	if(mSink != null && mSink.isSendDone(reqKey) == false)
            	{
            		//未发送,加入缓存队列中.
            		WnsLog.e(TAG, "remainRequest remain  request = " + req.getCommand() + ",seqNo = " + req.getSeqNo());
            		SessionManager.Instance().addCacheRequest(req);
            	}
            	else
            	{
            		WnsLog.e(TAG, "remainRequest timeout  request = " + req.getCommand() + ",seqNo = " + req.getSeqNo() + ",mSink=" + mSink);
                	req.requestFailed(532, "send done but network broken");
            	}
            	removePendingRequest(req);
            }    
        }
        
        for(Map.Entry<Integer,Request> entry : allPendingRequestMap.entrySet())
        {
        	removePendingRequest(entry.getValue());
            SessionManager.Instance().addCacheRequest(entry.getValue());
        }
    }

	/**
	 * True when every tracked request has the sent flag set by onSendEnd, which includes an empty
	 * map.
	 */
	public boolean isAllSendDone()
	{
		Set<Integer> keySet = requestMap.keySet();
		Iterator<Integer> itor = keySet.iterator();
		while (itor.hasNext())
		{
			int reqKey = itor.next().intValue();
			Request req = requestMap.get(reqKey);
			if (req != null && req.isSent() == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * dwCookie is the request seq; returns false if that seq is no longer tracked.
	 */
	public boolean onSendBegin(int dwCookie)
	{
		if (requestMap.containsKey(dwCookie))
		{
			final Request request = requestMap.get(dwCookie);
			if (null != request)
			{
				request.setSendBeginTime(System.currentTimeMillis());
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	public boolean onSendEnd(int dwCookie)
	{
		if (requestMap.containsKey(dwCookie))
		{
			final Request request = requestMap.get(dwCookie);
			if (null != request)
			{
				request.setSendEndTime(System.currentTimeMillis());
				// Sets the flag that isAllSendDone reads.
				request.sent(true);
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Stops at the first match, so at most one handshake request is removed.
	 */
	public void removeHandshakeRequest()
	{
		Set<Integer> keySet = requestMap.keySet();
		Iterator<Integer> itor = keySet.iterator();
		while (itor.hasNext())
		{
			int reqKey = itor.next().intValue();
			Request req = requestMap.get(reqKey);
			if (req != null && req.getCommand() == "wns.handshake")
			{
				requestMap.remove(reqKey);
				break;
			}

		}
	}
	
    /**
     * 将请求加入待处理请求表
     */
    public void addPendingRequest(Request req)
    {
        if(null != req)
        {
            // Keyed by seq, so a second request with the same seq replaces the first.
            allPendingRequestMap.put(req.getSeqNo(), req);
        }
    }
    
    /**
     * 将请求从待处理请求表移除
     */
    public Request removePendingRequest(Request req)
    {
        if(null != req)
        {
            return allPendingRequestMap.remove(req.getSeqNo());
        }
        return null; 
    }
    
    /**
     * 从待处理请求表获取请求
     */
    public Request getPendingRequest(Request req)
    {
        return (req == null ? null : allPendingRequestMap.get(req.getSeqNo()));
    }

}
