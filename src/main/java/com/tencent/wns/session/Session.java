/*
 * Runs one client network session over a TCP or HTTP connection: it opens the connection, sends a
 * handshake, and then carries queued requests until errors or timeouts tear it down. openSession
 * sets up the connection and posts a connect message. The connection calls OnMsgProc for posted
 * messages and calls OnConnect, OnRecv, onSendEnd, OnDisconnect and onError as its callbacks.
 * Incoming bytes go through WupBuffer into RequestManager, and the handshake reply arrives through
 * HandShakeListener. mCurState moves from not-initialised to initialising to initialised, and each
 * change in the session's life is reported to SessionManager.
 */
package com.tencent.wns.session;

import com.tencent.base.Global;
import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.base.os.info.WifiDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.config.IpInfoManager;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.protocol.HandShakeRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.protocol.RequestManager;
import com.tencent.wns.data.protocol.RequestManagerSink;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.LANRITIX.WnsIpInfo;
import com.tencent.wns.network.DomainManager;
import com.tencent.wns.network.HttpConnection;
import com.tencent.wns.network.IConnection;
import com.tencent.wns.network.IConnectionCallback;
import com.tencent.wns.network.TcpConnection;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.util.TextUtil;
import com.tencent.wns.util.WupTool;

import java.util.regex.PatternSyntaxException;

public class Session implements IConnectionCallback, MsgProc
{
    private static final String TAG = "Session";

    private static final int MSG_CONNECT = 1;
    private static final int MSG_HANDLE_REQUEST = 2;
    private static final int MSG_CHECK_TIMEOUT = 3;
    private static final int MSG_DISCONNECT = 4;

    /**
     * Created in openSession from the profile protocol (1 TCP, 2 HTTP), and set to null by close,
     * after which postMessage refuses every message.
     */
    private IConnection mConn = null;
    private   ServerProfile      mServerProfile = null;
    /**
     * Set only when the handshake reply names a different server IP; the manager can read it after
     * onOpenSessionSuccess(1).
     */
    private   ServerProfile      mRedictServerProfile = null;
    /**
     * Sent in every handshake request; openSession forces it off for server types 7, 8 and 9.
     */
    private  boolean                     misAllowRedict = true;
    private   RequestManager     mReqMgr = null;
    private   WupBuffer                mWupBuffer = null;
    private  long                        mUin = 0;
    /**
     * Counts read timeouts since data last arrived; checkIsReadTimeOutTooMany compares it with the
     * configured threshold and resets it to zero once it reaches that threshold.
     */
    private  int                           mReadTimeoutCount = 0;
    private long mConnectStartTime = 0;
    
    private static final int HANDSHAKE_NO_INIT_STATE = 0;
    private static final int HANDSHAKE_INITING_STATE = 1;
    private static final int HANDSHAKE_INITED_STATE  = 2;
    /**
     * INITING from openSession until the handshake ends; INITED after success; back to NO_INIT on
     * handshake failure, on a session error or on a 514 timeout.
     */
    private int mCurState = HANDSHAKE_NO_INIT_STATE;

    private int mSessionNO = 0;
    private  long                         mOpenSessionDoneTime = 0;
    private long mDnsWaitTime = 0;
    private boolean mCrossOpr = false;
    private boolean firstHBBack;		// 心态返回是否成功
	private long   lastReqTime;         // 上次发包时间

    /**
     * The sink fields declared below are instance initializers, so Java assigns them before this
     * body runs, and mRMSink is already non-null when it is passed to RequestManager.
     */
    public Session() {
        mConn = null;
        mServerProfile = null;
        mReadTimeoutCount = 0;
        mSessionNO = SessionConst.generateSessionNO();
        mReqMgr = new RequestManager(mRMSink);
        mWupBuffer = new WupBuffer(mWBSink, 65536);
        mCurState = HANDSHAKE_NO_INIT_STATE;
    }

    private WupBufferSink	mWBSink  = new WupBufferSink() {
		public boolean OnRecvDownStream(byte[] pcBuf) {
			// Any complete downstream packet proves the link is alive, so the read-timeout streak
			// restarts.
			mReadTimeoutCount = 0;
			return mReqMgr.OnRecv(pcBuf);
		}

		public boolean OnRecvTlv(boolean isCompressed, boolean isLast,
				int uncompressLen, byte[] pcBuf) {
			mReadTimeoutCount = 0;
			return mReqMgr.onTlvRecv(isCompressed, isLast, uncompressLen, pcBuf);
		}

		public boolean OnAddTimeOut(int seqNo) {
			// Timeouts found by the buffer are routed as reason 530, which OnTimeOut turns into
			// RequestManager.addReadTimeout.
			return OnTimeOut(seqNo, 530);
		}
	};

	private RequestManagerSink	mRMSink = new RequestManagerSink()
	{
		public boolean isSendDone(int seqNo) {
			// With no connection, a request counts as not yet sent.
			if( mConn != null ) {
				return mConn.isSendDone(seqNo);
			}
			return false;
		}

		public boolean reSend(Request request) {
			// Resends go through the normal queue path, so they get a fresh pending entry and a
			// MSG_HANDLE_REQUEST post.
			return handleRequest(request);
		}

		public int getSessionNo() {
			return mSessionNO;
		}

		public void onSessionError(int error) {
			onError(error);
		}
	};
	
	
   /**
    * Returns false only for a null profile or protocol 0; otherwise returns true even when the
    * connection failed to start, which is reported to SessionManager with 562 on a first open. A
    * second call with the same protocol reuses the existing connection, and a changed protocol
    * stops it and builds a new one. The actual connect happens later on the connection's message
    * thread through MSG_CONNECT.
    */
   public boolean openSession(long uin, ServerProfile serverprofile, boolean isAllowRedict)
   {
        if( serverprofile == null  ||  serverprofile.getProtocol() == 0) {
            return false;
        }

        mUin = uin;
        misAllowRedict = isAllowRedict;
        mReadTimeoutCount = 0;
        boolean started = false;
        
        if( mServerProfile != null )
        {
            // Only a protocol change needs a new connection object; same-protocol reopens keep
            // mConn and just reconnect.
            if( mServerProfile.getProtocol() != serverprofile.getProtocol() ) {
	            if( mConn != null ) {
	                mConn.stop();
	            }
	
	            if( serverprofile.getProtocol() == 1 ) {
	                mConn = new TcpConnection(this);
	            }
	            else if( serverprofile.getProtocol() == 2 ) {
	                mConn = new HttpConnection(this);
	            }
	            mServerProfile = serverprofile;
	
	            try {
	                if ( mConn != null ) {
	                    mConn.start();
	                }
	            }
	            catch(Throwable e) {
	                WnsLog.e(TAG, "connection start failed", e);
	            }
            }
        }
        else
        {
            if( serverprofile.getProtocol() == 1 ) {
                mConn = new TcpConnection(this);
            }
            else if ( serverprofile.getProtocol() == 2 ) {
                mConn = new HttpConnection(this);
            }
            mServerProfile = serverprofile;

            try {
                started = mConn.start();
            }
            catch(Throwable e) {
                WnsLog.e(TAG, "connection start failed", e);
            }

            if( !started ) {
            	SessionManager.Instance().onSessionError(this, 562);
            }
        }

        // Reassigned here so both branches, including the unchanged-protocol one, end on the new
        // profile.
        mServerProfile = serverprofile;
        if( mServerProfile.getServerType() == 7
            || mServerProfile.getServerType() == 8
            || mServerProfile.getServerType() == 9
            )
        {
            misAllowRedict = false;
        }

        // The state is set before posting so that isIdle and isWaiting treat the session as busy
        // while the connect is in flight.
        mCurState = HANDSHAKE_INITING_STATE;
        postMessage(MSG_CONNECT, null, 0);

        return true;
    }

    /**
     * Removes the handshake first so it is not failed as an ordinary request, then fails all other
     * requests with 515.
     */
    public void forceAllTImeout()
    {
        if( mReqMgr != null  ) {
            mReqMgr.removeHandshakeRequest();
            mReqMgr.forceAllTimeout(515, "forceAllTImeout");
        }
    }

    /**
     * Same as close(int) with reason 515; mConn becomes null, so later postMessage calls fail and
     * handleRequest reports 520.
     */
    public void close()
    {        
        if( mReqMgr != null  ) {
            mReqMgr.removeHandshakeRequest();
            mReqMgr.forceAllTimeout(515, "close session");
        }
        
        if( mConn != null ) {
            mConn.stop();
            mConn = null;
        }       
    }
    
    public void close(int nReasson)
    {
    	if( mReqMgr != null  ) {
            mReqMgr.removeHandshakeRequest();
            mReqMgr.forceAllTimeout(nReasson, "close session");
        }
    	
    	if( mConn != null ) {
            mConn.stop();
            mConn = null;
        }  
    }
    
    /**
     * Asynchronous: the disconnect runs on the connection's thread when MSG_DISCONNECT is
     * processed.
     */
    public void disConnect()
    {
        postMessage(MSG_DISCONNECT, null, 0);
    }

    public ServerProfile getServerProfile() {
        return mServerProfile;
    }
    public ServerProfile getRedictServerProfile() {
        return mRedictServerProfile;
    }

    /**
     * Returns true without posting when nothing is queued; otherwise the result says whether
     * MSG_CHECK_TIMEOUT was accepted.
     */
    public boolean checkRequestsTimeout() {
        if( mReqMgr.isEmpty() ) {
            return true;
        } else {
            return postMessage(MSG_CHECK_TIMEOUT, null, 0);
        }
    }

    /**
     * The operator byte comes from the current network: a mobile network's provider name code, the
     * WIFI code on Wi-Fi, or Unknown otherwise. The session id is reset to 0 before queuing, so
     * the handshake is packed without a previous session id.
     */
    private boolean sendHandShake()
    {
        WnsLog.d(TAG, String.format("[Session No:%d] ",mSessionNO) + "sendHandShake");
        int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("HandshakeTimeout");
        
        // get Aopr 
        byte Aopr = Operator.Unknown.operatorCode();
 
        if (NetworkDash.isMobile())
        {
            AccessPoint accessPoint = NetworkDash.getAccessPoint();
            ServiceProvider serviceProvider = accessPoint.getProvider();
            Aopr = Operator.getProviderCode(serviceProvider.getName());
        }
        else if (NetworkDash.isWifi())
        {
            Aopr = Operator.WIFI.operatorCode();
        }
        
        HandShakeRequest request = new HandShakeRequest(mUin, misAllowRedict, new HandShakeListener(),
                (byte)mServerProfile.getServerType(), Aopr, (byte)0);
        request.setReqeustTimeOut(timeOut);
        request.setPriority((byte)1);
        
        if( mReqMgr != null ) {
        	mReqMgr.setSessionId(0);
        }

        return handleRequest(request);
    }

    /**
     * Adds the request to the pending list before posting. OnMsgProc then removes it, and it is
     * sent only if it was still pending. If the post is refused, the request is told 520 at once.
     * The connection is woken either way so it can process its queue.
     */
    public boolean handleRequest( Request request)
    {
        if( request == null ) {
            WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "handleRequest request == null");
            return false;
        }
        
        WnsLog.d(TAG, String.format("[Session No:%d] ", mSessionNO)
        		+ String.format("[S:%d] ", request.getSeqNo())
        		+ String.format("[C:%s] ", request.getCommand())
        		+ "handleRequest");
        
        // Recorded for every queued request, including handshakes and resends.
        lastReqTime = System.currentTimeMillis();
        
        mReqMgr.addPendingRequest(request);
        request.setSessionNo(mSessionNO);
        boolean ret = postMessage(MSG_HANDLE_REQUEST, request, 0);
        if( ! ret ) {
        	request.notifyError(520, "wns not ready");
        }
        
        if( mConn!= null ) {
        	mConn.wakeUp();
        }
        
        return ret;
    }

        
    /**
     * Completes the handshake begun by sendHandShake. Each outcome ends in exactly one
     * onOpenSessionSuccess or onOpenSessionFail call, except a null response object, which returns
     * without changing state.
     */
    private class HandShakeListener implements OnDataSendListener
    {
        public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasTlv)
        {
            if( null == obj) {
                return;
            }

            QmfDownstream stream = (QmfDownstream)obj;
            // An empty business body is treated as a plain success with no redirect.
            if ( stream.BusiBuff == null || stream.BusiBuff.length == 0 )
            {
                onOpenSessionSuccess(0);
            }
            else
            {
				WnsCmdHandShakeRsp rsp = WupTool.decodeWup(
						WnsCmdHandShakeRsp.class, stream.BusiBuff);
				if (null == rsp) {
					onOpenSessionFail(2);
					return;
				}

				// Only a non-empty clientinfo is parsed, for the client IP and the operator
				// number.
				if (rsp.clientinfo != null && rsp.clientinfo.length() >= 1) {
					setWifiOperator(rsp.clientinfo);
				}

                mCrossOpr = (rsp.cross_opr == 1);

                WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) +
                		String.format("[S:%d] ", stream.Seq) +
                		"HandShake success [clientinfo = " + rsp.clientinfo + ",uprinciple = " + rsp.uprinciple
						+ ",cross_opr = " + rsp.cross_opr + "]"
                		);

                // Only the first redirect entry is used. A redirect to the IP already in use
                // counts as no redirect, and otherwise a new profile keeps the current proxy and
                // protocol with server type 2.
                if( rsp.redirect.size() > 0 )
                {
                    WnsIpInfo ipInfo = rsp.redirect.get(0);
                    IpInfo info = IpInfoManager.toIpInfo(ipInfo, 0);
                    rsp.redirect.clear();
                    if( mServerProfile.getServerIP().equals(info.ip) ) {
                        onOpenSessionSuccess(0);
                        return;
                    }

                    WnsLog.w(TAG, "HandShake need redirect ip = " + info.ip + ", port = " + info.port);

                    mRedictServerProfile = new ServerProfile(info.ip, info.port, mServerProfile.getProxyIP(), mServerProfile.getPorxyPort(),
                            mServerProfile.getProtocol(), 2);
                    onOpenSessionSuccess(1);
                }
                else
                {
                    onOpenSessionSuccess(0);
                }
            }
        }

        public void onDataSendFailed(long uin, int errCode, String errMsg) {
            onOpenSessionFail(2);
        }

        public void onDataSendProgress(long uin, boolean hasNext, byte data[]) {
        }
    }

    public boolean isNoRequest() {
        return mReqMgr.isEmpty();
    }

    public int getWeight() {
        return mReqMgr.getWeight();
    }

    /**
     * Idle means no handshake is in progress and, once initialised, the request manager weight is
     * 0. An uninitialised session is always idle.
     */
    public boolean isIdle()
    {
        switch(mCurState)
        {
            case HANDSHAKE_INITING_STATE:
                return false;
            case HANDSHAKE_INITED_STATE:
                if( mReqMgr.getWeight() == 0 ) {
                    return true;
                }
                else {
                    return false;
                }
            default:
                return true;
        }
    }

    /**
     * Like isIdle, but in the initialised state it asks whether every request has finished sending
     * instead of checking the weight.
     */
    public boolean isWaiting()
    {
        switch(mCurState)
        {
            case HANDSHAKE_INITING_STATE:
                return false;
            case HANDSHAKE_INITED_STATE:
                if( mReqMgr.isAllSendDone() ) {
                    return true;
                }
                else {
                    return false;
                }
            default:
                return true;
        }
    }

    public boolean isAvailable()
	{
        switch(mCurState)
        {
        case HANDSHAKE_INITED_STATE:
			return true;
		default:
            return false;
		}
	}
    
    public boolean isCrossOpr()
    {
        return mCrossOpr;
    }

    /**
     * Measured from connection start, set in MSG_CONNECT, to the handshake result; for example, a
     * start at 1000 and a result at 1350 give 350 ms.
     */
    public long getOpenSessionTimecost()
    {
        return mOpenSessionDoneTime - mConnectStartTime;
    }
    
    public long getDnsWaitTime()
    {
    	return mDnsWaitTime;
    }

    /**
     * 1 means mRedictServerProfile holds a different server the manager may switch to, and 0 means
     * stay on this one.
     */
    public void onOpenSessionSuccess( int needRedict )
    {
        mOpenSessionDoneTime = System.currentTimeMillis();

        mCurState = HANDSHAKE_INITED_STATE;
        SessionManager.Instance().onOpenSessionSuccess(this, needRedict);
    }

    public void onOpenSessionFail(int failReason)
    {
        mOpenSessionDoneTime = System.currentTimeMillis();

        mCurState = HANDSHAKE_NO_INIT_STATE;
        SessionManager.Instance().onOpenSessionFail(this, failReason);
    }

    /**
     * Names the thread that calls it after the protocol, so logs can tell TCP and HTTP session
     * threads apart.
     */
    public boolean onStart() {
        if( mServerProfile != null && mServerProfile.getProtocol() == 1 )
        {
            Thread.currentThread().setName("TcpSession");
        }
        else if( mServerProfile != null && mServerProfile.getProtocol() == 2 )
        {
            Thread.currentThread().setName("HttpSession");
        }
        return true;
    }

    /**
     * The connect result is reported before the handshake starts or the open fails with reason 1.
     */
    public boolean OnConnect(boolean isSuccess, int errorCode)
    {
        if( isSuccess )
        {
        	connectStatistic(errorCode);
            sendHandShake();
        }
        else
        {	
        	connectStatistic(errorCode);	
            onOpenSessionFail(1);
        }
        return true;
    }

    /**
     * The buffer is reset so partial bytes from the old link are not joined to data from a new
     * one. The handshake is dropped because it is only valid for the old link.
     */
    public boolean OnDisconnect() {
    	WnsLog.i(TAG, String.format("[Session No:%d] ",mSessionNO) + "OnDisconnect");
        mWupBuffer.reset();
        if ( mReqMgr != null ) {
            
        	mReqMgr.removeHandshakeRequest();
            mReqMgr.remainRequest();
        }
        return true;
    }

    /**
     * During the handshake, error 526 fails the open with reason 3 and any other error with reason
     * 2. After the handshake, the session drops to not-initialised, remaining requests are kept
     * through remainRequest, and the error goes to SessionManager. In the not-initialised state
     * the error is only logged.
     */
    public boolean onError(int socketStatus) {
        WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "onError socketStatus " + socketStatus);
        switch(mCurState)
        {           
            case HANDSHAKE_INITING_STATE:
                mReqMgr.removeHandshakeRequest();
                if( socketStatus == 526 )
                {
                    onOpenSessionFail(3);
                }
                else {
                    onOpenSessionFail(2);
                }
                break;
            case HANDSHAKE_INITED_STATE:
                mCurState = HANDSHAKE_NO_INIT_STATE;
                mReqMgr.remainRequest();
                SessionManager.Instance().onSessionError(this,socketStatus);
                break;
            default:
                WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "onError wrong state = " + mCurState);
        }
        return true;
    }

    /**
     * Reason 514 ends the session and 527 or 515 add to the read-timeout streak. Reason 530 is
     * only recorded on the request, and any other reason is ignored.
     */
    public boolean OnTimeOut(int dwSeqNo, int nReason)
    {
    	WnsLog.d(TAG, String.format("[Session No:%d] ",mSessionNO) +
    			"OnTimeOut seqNo = " + dwSeqNo + ",reason = " + nReason);
 
        if( nReason == 514 )
        {
            mCurState = HANDSHAKE_NO_INIT_STATE;
            disConnect();
            SessionManager.Instance().onSessionError(this, nReason);
        }
        else if( nReason == 527
                 || nReason == 515 )
        {
            mReqMgr.notifyReadTimeout(dwSeqNo);
            
            // Counting each read timeout lets a run of them force a reconnect in
            // checkIsReadTimeOutTooMany.
            mReadTimeoutCount++;
            checkIsReadTimeOutTooMany();
        }
        else if (nReason == 530)
        {
        	mReqMgr.addReadTimeout(dwSeqNo);
        }

        return true;
    }

    public boolean OnRecv(byte[] pcBuf)
    {
        if( mWupBuffer != null ) 
        { 
        	// -1 marks that no wake lock was taken; one is acquired only while the app is not in
        	// the foreground, for the configured life with a default of 1000.
        	int wakeLockSeq = -1;
            try
             {
                if(!WnsGlobal.isForeground())
                {
                    wakeLockSeq = WakeLockManager.getInstance().acquire(Global.getContext(), ConfigManager.getInstance().getSetting().getLong("WakeLockOnRecvLife",1000));
                }

                // Parsing happens inside append, which calls mWBSink for each complete packet or
                // TLV, so request callbacks run within this call.
                mWupBuffer.append(pcBuf);

            } 
            catch ( WnsSocketExecption e) 
            {
                WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "OnRecv" , e);

                disConnect();
                onError(e.errCode);
                return false;
            }
            catch( Exception e )
            {
                WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "OnRecv",e);
                return false;
            }
            finally
        	{
        		// Runs on every exit path, so a lock taken above is released even when append
        		// throws.
        		WakeLockManager.getInstance().release(wakeLockSeq);
            }
        }

        return true;
    }

    public boolean onSendBegin(int dwSeqNo)
    {
        return mReqMgr.onSendBegin(dwSeqNo);
    }
    
    public boolean onSendEnd(int dwSeqNo)
    {
        boolean ret = mReqMgr.onSendEnd(dwSeqNo);
        // Checked after every send so the manager learns as soon as all requests are sent.
        if( isWaiting() ) {
            SessionManager.Instance().onIdle();
        }

        return ret;
    }

    /**
     * Runs on the connection's message thread for the messages posted by postMessage; the third
     * argument is unused.
     */
    public void OnMsgProc(int uMsg, Object lParam, int wParam)
    {
        switch(uMsg)
        {
            case MSG_CONNECT:
            {
                if( mServerProfile == null ) {
                    WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "OnMsgProc mServerProfile == null!!!");
                    onOpenSessionFail(1);
                    return;
                }
                
                String ip = null;
                long dnsStartTime = System.currentTimeMillis();
                // Host names are resolved through DomainManager, and a failed lookup fails the
                // open with reason 1 before any connect attempt.
                if( !TextUtil.isIpFormat(mServerProfile.getServerIP()) )
                {
                    ip = DomainManager.Instance().getDomainIP(mServerProfile.getServerIP());
                    if( ip == null  ) {
                        onOpenSessionFail(1);
                        return;
                    }
                }
                else
                {
                    ip = mServerProfile.getServerIP();
                }
            
                WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + "connect " + mServerProfile);
                
                // Taken after DNS so that the open-session and connect timings exclude the lookup,
                // which is kept separately in mDnsWaitTime.
                mConnectStartTime = System.currentTimeMillis();
                mDnsWaitTime = mConnectStartTime - dnsStartTime;
                
                int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("ConnectTimeout");
                if( mConn != null ) {
                    mConn.connect(ip,
                    		mServerProfile.getServerPort(),
                    		mServerProfile.getProxyIP(),
                    		mServerProfile.getPorxyPort(),
                    		timeOut,
                    		0);
                }
            }
                break;
            case MSG_HANDLE_REQUEST: 
            {
                Request request = (Request)lParam;
                if( request == null ) {
                    return;
                }
                
                if(mReqMgr != null) {
                	 // A request no longer in the pending list is skipped, so it is never sent
                	 // twice.
                	 if( mReqMgr.removePendingRequest(request) == null ) {
                     	return;
                     }
                }

                // HTTP sessions turn off session-id support before packing.
                if (mServerProfile != null && mServerProfile.getProtocol() == 2) {
                    
                	mReqMgr.setSessionIdSupported(false);
                }
                
                byte[] sendBuf = mReqMgr.handleRequest(request);
                // A handshake that failed to pack is rebuilt from the current network operator
                // with session id 0 and packed once more. The rebuilt packet is sent under the
                // original request's sequence number. Any other packing failure is reported as
                // 526.
                if( sendBuf == null )
                {
                    if( "wns.handshake".equals(request.getCommand()) ) {
                        int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("HandshakeTimeout");
						// get AOPR from NetworkDash
						byte Aopr = Operator.Unknown.operatorCode();
						if (NetworkDash.isMobile()) {
							AccessPoint accessPoint = NetworkDash.getAccessPoint();
							ServiceProvider serviceProvider = accessPoint.getProvider();
							Aopr = Operator.getProviderCode(serviceProvider.getName());
						} else if (NetworkDash.isWifi()) {
							Aopr = Operator.WIFI.operatorCode();
						}
						HandShakeRequest handShakeRequest = new HandShakeRequest(mUin, misAllowRedict,
								new HandShakeListener(), (byte) mServerProfile.getServerType(), Aopr,
								(byte) 0);
                    
                        handShakeRequest.setReqeustTimeOut(timeOut);
                        
                        if( mReqMgr != null ) {
                        	mReqMgr.setSessionId(0);
                        }
                        
                        sendBuf = mReqMgr.handleRequest(handShakeRequest);
                        if( sendBuf == null ) {
                        	request.notifyError(526, "wns package error");
                            return;
                        }
                    } else {
                        request.notifyError(526, "wns package error");
                        return;
                    }
                }
                
                // The request is stamped with the connection's server address, queue time and
                // connection type before sending.
                request.setServerIP(mConn.getServerIP());
                request.setServerPort(mConn.getServerPort());
                request.setPushQueueTime(System.currentTimeMillis());
                request.setProtocol(mConn.getConnectionType());

                mConn.SendData(sendBuf, request.getSeqNo(), request.getSendTimeout(), request.getRecvTimeout());
            }
                break;
            case MSG_CHECK_TIMEOUT: {
                // Adds the number of timeouts RequestManager found in this check to the running
                // streak.
                mReadTimeoutCount +=  mReqMgr.checkRequestsTimeout();
                checkIsReadTimeOutTooMany();
            }
                break;
            case MSG_DISCONNECT: {
                if( mConn != null ) {
                    mConn.disconnect();
                }
            }
                break;
            default:
                WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "OnMsgProc unknow uMsgID = " + uMsg);
        }
    }

    /**
     * Returns false with no connection, when the connection is torn down mid-call, or when the
     * connection refuses the message.
     */
    private boolean postMessage(int uMsg, Object lParam, int wParam)
    {
        if( mConn == null ) {
            WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "postMessage " + uMsg + " mConn == null!!!!");
            return false;
        }

        boolean ret = false;

        try
        {
            ret = mConn.PostMessage(uMsg, lParam, wParam, this);
        }
        catch(NullPointerException e )
        {
            // the connection may already be torn down
            return ret;
        }

        if( ! ret ) {
            WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) + "mMessage must be full!!!!" + "uMsg = " + uMsg);
        }

        return ret;
    }

    /**
     * With a threshold of 3, the third consecutive read timeout disconnects, keeps the remaining
     * requests, resets the count and reports 515 to SessionManager.
     */
    private void checkIsReadTimeOutTooMany()
    {
        long threshold = ConfigManager.getInstance().getSetting().getLong("TimeoutRetryThreshold");
        if( mReadTimeoutCount >= threshold) {
            WnsLog.e(TAG, String.format("[Session No:%d] ",mSessionNO) +
            		"checkIsReadTimeOutTooMany mReadTimeoutCount = " + mReadTimeoutCount + ",force reconnect");
            disConnect();

            mReqMgr.remainRequest();
            mReadTimeoutCount = 0;
            SessionManager.Instance().onSessionError(this, 515);
        }
    }
    
    /**
     * Reports the connect result under "wns.internal.connect", and once more under ".first" when
     * SessionConst.isNewApn() is true. Nothing is reported when there is no network or when an
     * HTTP connect fails.
     */
    private void connectStatistic(int errorCode)
    {
    	if (!NetworkDash.isAvailable()) {
    		//无网状态下不上报
    		return;
    	}
    	
		if (mServerProfile != null && mServerProfile.getProtocol() == 2 && (errorCode != 0)) {
			//wns 上HTTP链接，如果失败就不上报了
			return;
		}
    	
    	String signalStrength = "";
    	if (NetworkDash.isMobile()) {
    		signalStrength += "signalStrength = " + NetworkDash.getCellLevel();
    	} else {
    		signalStrength += "signalStrength = " + WifiDash.getSignalLevel();
    	}
    	
    	String detail = "connect result:[" + mServerProfile + ", " + signalStrength;
    	
    	long timeCost = System.currentTimeMillis() - mConnectStartTime;
    	// A success code of 0 is replaced by a code for the server type; for example, type 3
    	// becomes 543, and types 7 and 9 stay 0.
    	if (errorCode == 0) {
    		switch(mServerProfile.getServerType()) {
				case 1:
		        	errorCode = 541;
		        	break;
		        case 2:
		        	errorCode = 542;
		        	break;
		        case 3:
		        	errorCode = 543;
		        	break;
		        case 4:
		        	errorCode = 544;
		        	break;
		        case 5:
		        	errorCode = 545;
		        	break;
		        case 6:
		        	errorCode = 546;
		        	break;
				case 8:
					errorCode = 572;
					break;
		        default:
		        	errorCode = 0;
		        	break;
    		}

    		WnsLog.i(TAG, String.format("[Session No:%d] ",mSessionNO) + detail + ",timecost = "
                    + timeCost + "ms,errorCode = " + errorCode + "]");
    	} else {
    		// A failure code is replaced by one for the app's runtime state, and any other state
    		// keeps the original connection error.
    		WnsGlobal.RuntimeState state = WnsGlobal.getRuntimeState();
    		if (state == WnsGlobal.RuntimeState.Foreground) {
        		errorCode = 564;
        	} else if (state == WnsGlobal.RuntimeState.Background) {
        		errorCode = 565;
        	} else if (state == WnsGlobal.RuntimeState.PowerSaving) {
        		errorCode = 566;
        	}
    		
    		WnsLog.w(TAG, String.format("[Session No:%d] ",mSessionNO) + detail + ",timecost = "
                    + timeCost + "ms,errorCode = " + errorCode + "]");
    	}
    	
    	String ip = mConn != null ? mConn.getServerIP() : "";
        
        int port = mConn != null ? mConn.getServerPort() : 0;
		
			Statistic statisticData = AccessCollector.getInstance().create();
	        statisticData.setValue(Statistic.CommandId, "wns.internal.connect");
	        statisticData.setValue(Statistic.ServerIP, ip);
	        statisticData.setValue(Statistic.Port, port);
	        statisticData.setValue(Statistic.ToUIN, mUin);
	        statisticData.setValue(Statistic.TimeCost, timeCost);
	        statisticData.setValue(Statistic.ResultCode_i, errorCode);
	        statisticData.setValue(Statistic.Detail, detail);
	        AccessCollector.getInstance().collect(statisticData);

        
        //如果此次连接是新网络连接的第一次连接，上报给后台作网络质量统计
        if (SessionConst.isNewApn() ) {
        	Statistic data = AccessCollector.getInstance().create();
        	data.setValue(Statistic.CommandId, "wns.internal.connect.first");
        	data.setValue(Statistic.ServerIP, ip);
        	data.setValue(Statistic.Port, port);
        	data.setValue(Statistic.ToUIN, mUin);
        	data.setValue(Statistic.TimeCost, timeCost);
        	data.setValue(Statistic.ResultCode_i, errorCode);
        	data.setValue(Statistic.Detail, detail);
        	AccessCollector.getInstance().collect(data);
        }
    }
    /**
     * The handshake clientinfo is split on "/": the first item becomes the client IP and the last
     * is parsed as the operator number. For example, "x/y/5" gives IP "x" and operator 5. A last
     * item that is not a number stops the method before the operator is stored, but the IP has
     * already been set.
     */
    private void setWifiOperator(String clientInfo) {
		IpInfoManager mgr = ConfigManager.getInstance().getIpInfoManager();
		if (null == mgr) {
			return;
		}

		String[] itemList = null;
		try {
			itemList = clientInfo.split("/");
		} catch (PatternSyntaxException e) {
			return;
		}

		// A lone "/" splits to an empty array, which this guard skips.
		if (itemList != null && itemList.length >= 1) {
			AccessCollector.getInstance().setClientIP(itemList[0]);
			String strOperatorString = itemList[itemList.length - 1];
			int operator = 0;

			try {
				operator = Integer.parseInt(strOperatorString);
			} catch (NumberFormatException e) {
				return;
			}

			mgr.setOperator(operator);
			doNetMatchStatistic(operator);
		}
    }
	/**
	 * Reports, for mobile networks only, whether the operator from the handshake agrees with the
	 * one from the APN and the one from the SIM.
	 */
	private void doNetMatchStatistic(int ispFromClientInfo) {
		if (NetworkDash.isWifi()) {
			// wifi不需要记录
			return;
		}
		
		// bit2: wns vs APN, bit1: wns vs MCC, bit0: APN vs MCC (1 = mismatch)
		int matchcode = 273;
		int ispFromWns = 0;
		int ispFromAPN = 0;
		int ispFromMCC = 0;
		// Only clientinfo values 3, 5 and 8 map to an Operator code; any other value leaves 0,
		// which equals Unknown.
		if (ispFromClientInfo == 3) {
			ispFromWns = Operator.CMCT.operatorCode();
		} else if (ispFromClientInfo == 5) {
			ispFromWns = Operator.Unicom.operatorCode();
		} else if (ispFromClientInfo == 8) {
			ispFromWns = Operator.CMCC.operatorCode();
		}
		ispFromAPN = convertToIsp(NetworkDash.getProvider());
		ispFromMCC = convertToIsp(NetworkDash.getProvider(true));
		
		// For example, a handshake value and APN both at code 1 with the SIM at 0 give 0<<2 | 1<<1
		// | 1 = 3.
		matchcode = ((ispFromWns == ispFromAPN) ? 0 : 1) << 2 | ((ispFromWns == ispFromMCC) ? 0 : 1) << 1 | ((ispFromAPN == ispFromMCC) ? 0 : 1);
		String mcc = NetworkDash.getIMSI();
		Statistic statisticData = AccessCollector.getInstance().create();
		statisticData.setValue(Statistic.CommandId,
				"wns.internal.netmatchinfo");
		statisticData.setValue(Statistic.ResultCode_i, matchcode);
		statisticData.setValue(Statistic.Detail, ""
				+ ispFromWns + "|" + NetworkDash.getApnName() + "|" + mcc);
		statisticData.setValue(Statistic.ToUIN, mUin);
		AccessCollector.getInstance().collect(statisticData);
	}

	/**
	 * Only the three named providers map to their Operator codes 1, 2 and 3 (the codes the WNS side
	 * is compared with). Null or any other provider gives Unknown, 0.
	 */
	private int convertToIsp(ServiceProvider p) {
		if (p == null)
			return Operator.Unknown.operatorCode();
		if (p == ServiceProvider.CHINA_MOBILE)
			return Operator.CMCC.operatorCode();
		if (p == ServiceProvider.CHINA_UNICOM)
			return Operator.Unicom.operatorCode();
		if (p == ServiceProvider.CHINA_TELECOM)
			return Operator.CMCT.operatorCode();
		return Operator.Unknown.operatorCode();
	}

	public int getSessionNO() {
		return mSessionNO;
	}

	public void setSessionNO(int sessionNO) {
		this.mSessionNO = sessionNO;
	}

	public boolean isFirstHBBack() {
		return firstHBBack;
	}

	public void setFirstHBBack(boolean firstHBBack) {
		this.firstHBBack = firstHBBack;
	}

	public long getLastReqTime() {
		return lastReqTime;
	}
}
