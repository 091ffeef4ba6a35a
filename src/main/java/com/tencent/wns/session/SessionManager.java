package com.tencent.wns.session;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.protocol.B2Request;
import com.tencent.wns.data.protocol.COMMAND;
import com.tencent.wns.data.protocol.GetConfigRequest;
import com.tencent.wns.data.protocol.GetTestSpeedIpListRequest;
import com.tencent.wns.data.protocol.GetTokenRequest;
import com.tencent.wns.data.protocol.HeartBeatReqeust;
import com.tencent.wns.data.protocol.LogoffRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.PingRequest;
import com.tencent.wns.data.protocol.PushRegisterRequest;
import com.tencent.wns.data.protocol.PushResponseAck;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.protocol.ResponseManager;
import com.tencent.wns.data.protocol.SpeedTestReportRequest;
import com.tencent.wns.data.protocol.TransferRequest;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.LANRITIX.WnsReportTestIpInfo;
import com.tencent.wns.jce.LANRITIX.WnsSpeedTestIpInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.speedtest.ScoreTest;
import com.tencent.wns.speedtest.SpeedTest;
import com.tencent.wns.speedtest.ThirdPartySpeedTest;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Owns the sessions to the access server: picks the server manager (a debug server set by the
 * client gives TestServerManager), opens sessions (connect + handshake, redirect, next servers),
 * keeps one master session that every request goes through, queues requests while there is none,
 * sends the built-in requests (B2 login, heartbeat, ping, push register and ack, config, token,
 * log off, speed test) and reports to its ISessionManagerListener.
 *
 * Session states given to onSessionStateChanged: 0 no session, 1 opening, 3 master session.
 * Config from getconfig or a heartbeat is applied to ConfigManager and then passed on as
 * onError(548, "config update", Map of sections).
 */
public class SessionManager
{
	private static final String TAG = "SessionManager";

	public static final int NO_SESSION_STATE = 0;
	public static final int OPENING_STATE = 1;
	public static final int MASTER_SESSION_STATE = 3;

	/** Code of a session that could not be opened on any server. */
	private static final int OPEN_SESSION_FAILED = 516;

	/** onError code that carries applied config (the heartbeat's config code). */
	public static final int CONFIG_UPDATED = 548;

	private static final long TIMER_INTERVAL = 1000L;

	private static final String DEBUG_SERVER = "wns.debug.ip";
	private static final String FREE_FLOW_IP = "wns.free.flow.ip";
	private static final String FREE_FLOW_DOMAIN = "wns.free.flow.domain";

	private static SessionManager sInstance = null;

	public static synchronized SessionManager Instance()
	{
		if (sInstance == null)
		{
			sInstance = new SessionManager();
		}
		return sInstance;
	}

	/** Sessions are made on this thread: their push handlers need its Looper. */
	private final HandlerThread mWorkerThread;
	private final Handler mWorker;
	private final ExecutorService mResponseWorker;
	private final ResponseManager mResponseManager = new ResponseManager();
	private final ConcurrentLinkedQueue<Request> mCacheRequests = new ConcurrentLinkedQueue<Request>();
	private final List<Session> mOpeningSessions = new ArrayList<Session>();

	private volatile ISessionManagerListener mListener = null;
	private volatile CustomizeServer mCustomServer = null;
	private IServerManager mServerManager = null;
	private volatile Session mMasterSession = null;
	private volatile int mState = NO_SESSION_STATE;
	private volatile long mUin = 0;
	private int mPingFailCount = 0;
	private boolean mLastPingFailed = false;
	private long mLastPingTime = 0;

	private SessionManager()
	{
		mWorkerThread = new HandlerThread("SessionManager");
		mWorkerThread.start();
		mWorker = new Handler(mWorkerThread.getLooper());
		mResponseWorker = Executors.newSingleThreadExecutor(namedThreads("WnsResponse"));
		mWorker.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				onTimer();
				mWorker.postDelayed(this, TIMER_INTERVAL);
			}
		}, TIMER_INTERVAL);
	}

	private static ThreadFactory namedThreads(final String name)
	{
		return new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	private void post(final Runnable r)
	{
		mWorker.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					r.run();
				}
				catch (Throwable e)
				{
					WnsLog.e(TAG, "task failed", e);
				}
			}
		});
	}

	public void setSessionManagerListener(ISessionManagerListener listener)
	{
		mListener = listener;
	}

	/**
	 * The server the client chose (wns.debug.ip, wns.free.flow.ip or wns.free.flow.domain); null
	 * goes back to the default servers. Takes effect on the next open.
	 */
	public void setCustomServer(final CustomizeServer server)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mCustomServer == server
						|| (mCustomServer != null && server != null && CustomizeServer.equals(mCustomServer, server)))
				{
					return;
				}
				WnsLog.i(TAG, "custom server = " + server);
				mCustomServer = server;
				mServerManager = null;
				if (mState != NO_SESSION_STATE)
				{
					closeAll(515);
					if (!mCacheRequests.isEmpty())
					{
						openSessions(mUin);
					}
				}
			}
		});
	}

	public CustomizeServer getCustomServer()
	{
		return mCustomServer;
	}

	/**
	 * The OC agent head goes before every packet sent to a free-flow domain server.
	 */
	public boolean needOCAgentProtocolHead()
	{
		CustomizeServer server = mCustomServer;
		return server != null && FREE_FLOW_DOMAIN.equals(server.getType())
				&& mServerManager instanceof FreeFlow2ServerManager;
	}

	private IServerManager chooseServerManager()
	{
		IServerManager manager = null;
		CustomizeServer server = mCustomServer;
		if (server != null)
		{
			if (DEBUG_SERVER.equals(server.getType()))
			{
				manager = new TestServerManager(server.getAccAddress());
			}
			else if (FREE_FLOW_IP.equals(server.getType()))
			{
				manager = new FreeFlowServerManager(server.getAccAddress());
			}
			else if (FREE_FLOW_DOMAIN.equals(server.getType()))
			{
				manager = new FreeFlow2ServerManager(server);
				manager.reset(!WnsGlobal.isForeground()); // its candidate list, which isSupport asks about
			}
		}
		if (manager == null || !manager.isSupport())
		{
			manager = MutiServerManager.Instance();
		}
		WnsLog.i(TAG, "server manager = " + manager.getClass().getSimpleName());
		return manager;
	}

	// ------------------------------------------------------------------ session state

	public boolean isOpened()
	{
		return mState != NO_SESSION_STATE;
	}

	public int getState()
	{
		return mState;
	}

	public void open(final long uin)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				mUin = uin;
				if (mState == NO_SESSION_STATE)
				{
					openSessions(uin);
				}
			}
		});
	}

	private void openSessions(long uin)
	{
		if (mServerManager == null || mServerManager.isNeedReset())
		{
			mServerManager = chooseServerManager();
		}
		ServerProfile[] profiles = mServerManager.reset(!WnsGlobal.isForeground());
		if (!openProfiles(uin, profiles, true))
		{
			WnsLog.e(TAG, "open session: no server to try");
			onAllOpenFailed();
			return;
		}
		setState(OPENING_STATE);
	}

	private boolean openProfiles(long uin, ServerProfile[] profiles, boolean allowRedirect)
	{
		boolean any = false;
		if (profiles == null)
		{
			return false;
		}
		for (ServerProfile profile : profiles)
		{
			if (profile == null)
			{
				continue;
			}
			Session session = new Session();
			mOpeningSessions.add(session);
			if (session.openSession(uin, profile, allowRedirect))
			{
				any = true;
			}
			else
			{
				mOpeningSessions.remove(session);
			}
		}
		return any;
	}

	public void onOpenSessionSuccess(final Session session, final int needRedirect)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!mOpeningSessions.remove(session))
				{
					WnsLog.w(TAG, "open session success of a dropped session, close it");
					session.close();
					return;
				}

				ServerProfile redirect = session.getRedictServerProfile();
				if (needRedirect == 1 && redirect != null)
				{
					WnsLog.i(TAG, "redirect to " + redirect);
					session.close();
					openProfiles(mUin, new ServerProfile[] { redirect }, false);
					if (mOpeningSessions.isEmpty())
					{
						onAllOpenFailed();
					}
					return;
				}

				for (Session other : mOpeningSessions)
				{
					other.close();
				}
				mOpeningSessions.clear();

				mMasterSession = session;
				mServerManager.save(session.getServerProfile());
				WnsLog.i(TAG, "master session = " + session.getServerProfile() + ", cost = "
						+ session.getOpenSessionTimecost() + "ms");
				setState(MASTER_SESSION_STATE);

				ISessionManagerListener l = mListener;
				if (l != null)
				{
					l.onOpenSessionResult(mUin, 0);
					l.onMasterSessionUpdate();
					l.onNewSession();
				}
				flushCacheRequests();
			}
		});
	}

	public void onOpenSessionFail(final Session session, final int failReason)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!mOpeningSessions.remove(session))
				{
					if (session == mMasterSession)
					{
						onMasterLost(failReason);
					}
					return;
				}
				WnsLog.w(TAG, "open session failed on " + session.getServerProfile() + ", reason = " + failReason);
				session.close();

				ServerProfile[] next = mServerManager.getNext(session.getServerProfile(), failReason);
				openProfiles(mUin, next, true);
				if (mOpeningSessions.isEmpty() && mMasterSession == null)
				{
					onAllOpenFailed();
				}
			}
		});
	}

	private void onAllOpenFailed()
	{
		setState(NO_SESSION_STATE);
		ISessionManagerListener l = mListener;
		if (l != null)
		{
			l.onOpenSessionResult(mUin, OPEN_SESSION_FAILED);
		}
		Request req;
		while ((req = mCacheRequests.poll()) != null)
		{
			req.notifyError(OPEN_SESSION_FAILED, com.tencent.wns.data.Error.getErrorMessage(OPEN_SESSION_FAILED));
		}
	}

	public void onSessionError(final Session session, final int errorCode)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				WnsLog.w(TAG, "session error " + errorCode);
				if (mOpeningSessions.contains(session))
				{
					mOpeningSessions.remove(session);
					session.close(errorCode);
					ServerProfile[] next = mServerManager.getNext(session.getServerProfile(), errorCode);
					openProfiles(mUin, next, true);
					if (mOpeningSessions.isEmpty() && mMasterSession == null)
					{
						onAllOpenFailed();
					}
				}
				else if (session == mMasterSession)
				{
					onMasterLost(errorCode);
				}
			}
		});
	}

	/**
	 * The master is gone: requests it still held went back to the cache. They are sent again on a
	 * new session; without any, the next request or heartbeat opens one.
	 */
	private void onMasterLost(int errorCode)
	{
		Session master = mMasterSession;
		mMasterSession = null;
		if (master != null)
		{
			master.close(errorCode);
		}
		setState(NO_SESSION_STATE);
		ISessionManagerListener l = mListener;
		if (l != null)
		{
			l.onError(errorCode, com.tencent.wns.data.Error.getErrorMessage(errorCode), null);
		}
		if (!mCacheRequests.isEmpty())
		{
			openSessions(mUin);
		}
	}

	private void closeAll(int errorCode)
	{
		for (Session s : mOpeningSessions)
		{
			s.close(errorCode);
		}
		mOpeningSessions.clear();
		Session master = mMasterSession;
		mMasterSession = null;
		if (master != null)
		{
			master.close(errorCode);
		}
		setState(NO_SESSION_STATE);
	}

	/**
	 * Closes every session and fails their requests with 515.
	 */
	public void close()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				closeAll(515);
			}
		});
	}

	private void setState(int state)
	{
		int old = mState;
		mState = state;
		if (old != state)
		{
			WnsLog.i(TAG, "session state " + old + " -> " + state);
			ISessionManagerListener l = mListener;
			if (l != null)
			{
				l.onSessionStateChanged(old, state);
			}
		}
	}

	public void onIdle()
	{
	}

	public void onServerOverload()
	{
		WnsLog.w(TAG, "server overload");
	}

	public void onDataReponseError(int wnsCode, String msg, String downloadUrl)
	{
		ISessionManagerListener l = mListener;
		if (l != null)
		{
			l.onError(wnsCode, msg, downloadUrl);
		}
	}

	/**
	 * A response (type 0, a Request) or a TLV chunk (type 1, a TlvResponse), handed to
	 * ResponseManager on the response thread.
	 */
	public void onDataResponse(final Object resp, final int type)
	{
		mResponseWorker.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (type == 0)
					{
						mResponseManager.handleResponse((Request) resp);
					}
					else if (type == 1)
					{
						TlvResponse tlv = (TlvResponse) resp;
						mResponseManager.handleTlvResponse(tlv.getRequest(), tlv.isLast(), tlv.getData());
					}
				}
				catch (Throwable e)
				{
					WnsLog.e(TAG, "onDataResponse failed", e);
				}
			}
		});
	}

	// ------------------------------------------------------------------ requests

	/**
	 * Sends the request on the master session, or keeps it until one is open (opening one if
	 * needed). False when it cannot be accepted.
	 */
	public boolean executeRequest(final Request request)
	{
		if (request == null)
		{
			return false;
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				Session master = mMasterSession;
				if (master != null && master.isAvailable())
				{
					master.handleRequest(request);
					return;
				}
				mCacheRequests.add(request);
				if (mState == NO_SESSION_STATE)
				{
					if (mUin == 0)
					{
						mUin = request.getUIN();
					}
					openSessions(mUin);
				}
			}
		});
		return true;
	}

	public void addCacheRequest(final Request request)
	{
		if (request == null)
		{
			return;
		}
		mCacheRequests.add(request);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mMasterSession != null && mMasterSession.isAvailable())
				{
					flushCacheRequests();
				}
			}
		});
	}

	private void flushCacheRequests()
	{
		Session master = mMasterSession;
		Request req;
		while (master != null && (req = mCacheRequests.poll()) != null)
		{
			master.handleRequest(req);
		}
	}

	private void onTimer()
	{
		try
		{
			for (Session s : mOpeningSessions)
			{
				s.checkRequestsTimeout();
			}
			Session master = mMasterSession;
			if (master != null)
			{
				master.checkRequestsTimeout();
				checkPing(master);
			}
			for (Iterator<Request> it = mCacheRequests.iterator(); it.hasNext();)
			{
				Request req = it.next();
				if (req.isRequestTimeout())
				{
					it.remove();
					req.notifyError(515, com.tencent.wns.data.Error.getErrorMessage(515));
				}
			}
		}
		catch (Throwable e)
		{
			WnsLog.e(TAG, "timer failed", e);
		}
	}

	/**
	 * A ping goes out when the master has sent nothing for PingRequestInterval; a ping that gets no
	 * reply within PingRequestTimeout is reported through onPingFailed (the count of pings failed
	 * in a row) and the master is replaced by a new session, as its connection died unseen.
	 */
	private void checkPing(final Session master)
	{
		long interval = ConfigManager.getInstance().getSetting().getLong("PingRequestInterval", 60000L);
		long now = System.currentTimeMillis();
		if (!master.isAvailable() || now - master.getLastReqTime() < interval || now - mLastPingTime < interval)
		{
			return;
		}
		mLastPingTime = now;
		if (!mLastPingFailed)
		{
			mPingFailCount = 0; // the last ping did not fail: it was answered
		}
		mLastPingFailed = false;
		PingRequest ping = new PingRequest(mUin);
		ping.setReqeustTimeOut((int) ConfigManager.getInstance().getSetting().getLong("PingRequestTimeout", 30000L));
		ping.setCallback(new OnDataSendListener()
		{
			@Override
			public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasTlv)
			{
			}

			@Override
			public void onDataSendFailed(long uin, int errCode, String errMsg)
			{
				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (master != mMasterSession)
						{
							return; // its session was closed meanwhile
						}
						mLastPingFailed = true;
						ISessionManagerListener l = mListener;
						if (l != null)
						{
							l.onPingFailed(++mPingFailCount);
						}
						closeAll(515);
						openSessions(mUin);
					}
				});
			}

			@Override
			public void onDataSendProgress(long uin, boolean hasNext, byte[] data)
			{
			}
		});
		master.handleRequest(ping);
	}

	// ------------------------------------------------------------------ built-in requests

	public void b2Login(final long uin)
	{
		B2Request request = new B2Request(uin);
		request.setUID(TicketDB.getDeviceUID(uin));
		request.setCallback(new OnDataSendListener()
		{
			@Override
			public void onDataSendSuccess(long rspUin, int errCode, Object obj, boolean hasTlv)
			{
				B2Ticket ticket = (B2Ticket) obj;
				TicketDB.saveB2Ticket(uin, ticket);
				ISessionManagerListener l = mListener;
				if (l != null)
				{
					l.onB2LoginResult(uin, 0, ticket);
				}
			}

			@Override
			public void onDataSendFailed(long rspUin, int errCode, String errMsg)
			{
				ISessionManagerListener l = mListener;
				if (l != null)
				{
					l.onB2LoginResult(uin, errCode, null);
				}
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data)
			{
			}
		});
		executeRequest(request);
	}

	public void sendHeartBeat(final long uin, final byte scene)
	{
		Session master = mMasterSession;
		byte ipPrinciple = (byte) (master != null && master.getServerProfile() != null
				? master.getServerProfile().getServerType() : 0);
		final HeartBeatReqeust request = new HeartBeatReqeust(uin, ipPrinciple, getApnType(),
				(byte) (WnsGlobal.isForeground() ? 0 : 1), false, scene);
		request.setCallback(new OnDataSendListener()
		{
			@Override
			public void onDataSendSuccess(long rspUin, int errCode, Object obj, boolean hasTlv)
			{
				if (errCode == CONFIG_UPDATED)
				{
					applyConfig((mobile_get_config_rsp) obj);
					return;
				}
				// the account is on an open session: its speed test (SpeedTest limits itself), on the
				// worker, whose Looper SpeedTest needs
				post(new Runnable()
				{
					@Override
					public void run()
					{
						SpeedTest.getInstance().start(uin, getApnType());
					}
				});
				ISessionManagerListener l = mListener;
				if (l != null)
				{
					l.onHeartBeatResult(uin, 0, null, scene, request);
				}
			}

			@Override
			public void onDataSendFailed(long rspUin, int errCode, String errMsg)
			{
				ISessionManagerListener l = mListener;
				if (l != null)
				{
					l.onHeartBeatResult(uin, errCode, null, scene, request);
				}
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data)
			{
			}
		});
		executeRequest(request);
	}

	/**
	 * The server asked through a heartbeat reply for a new connection.
	 */
	public void heartbeatReconnect(final long uin)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				WnsLog.w(TAG, "heartbeat asks to reconnect, uin = " + uin);
				closeAll(515);
				openSessions(mUin);
			}
		});
	}

	public void registerPush(final long uin, boolean enable, int pushFlag, short scene, String xiaomiId, String huaweiId)
	{
		final PushRegisterRequest request = new PushRegisterRequest(uin, enable, pushFlag, TicketDB.getDeviceUID(uin),
				scene, xiaomiId, huaweiId);
		request.setCallback(new OnDataSendListener()
		{
			@Override
			public void onDataSendSuccess(long rspUin, int errCode, Object obj, boolean hasTlv)
			{
				ISessionManagerListener l = mListener;
				if (l != null)
				{
					l.onPushRegister(uin, 0, (byte[]) obj, request);
				}
			}

			@Override
			public void onDataSendFailed(long rspUin, int errCode, String errMsg)
			{
				ISessionManagerListener l = mListener;
				if (l != null)
				{
					l.onPushRegister(uin, errCode, null, request);
				}
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data)
			{
			}
		});
		executeRequest(request);
	}

	public void rspPush(long uin, PushResponseAck.PushRspData rspData)
	{
		executeRequest(new PushResponseAck(uin, rspData, TicketDB.getDeviceUID(uin), !WnsGlobal.isForeground()));
	}

	/**
	 * Acks a push whose header asked for it (flag 0x80), with the server's PUSH_ATTACH as the body.
	 */
	public void pushAck(long uin, String cmd, int seq, long timeSec, String pushAttach)
	{
		WnsLog.i(TAG, "push ack cmd = " + cmd + ", seq = " + seq + ", time = " + timeSec);
		TransferRequest request = new TransferRequest(uin, pushAttach == null ? new byte[0] : pushAttach.getBytes(),
				COMMAND.WNS_PUSH_ACK, false, false, 1, getRequestTimeout(), null, null);
		request.setNeedResponse(false);
		executeRequest(request);
	}

	/**
	 * Answers a log-upload push.
	 */
	public void rspLogCtrl(long uin)
	{
		TransferRequest request = new TransferRequest(uin, new byte[0], COMMAND.WNS_LOGCTRL, false, false, 1,
				getRequestTimeout(), null, null);
		request.setNeedResponse(false);
		executeRequest(request);
	}

	/**
	 * Gets config with wns.getconfig and applies it.
	 */
	public void updateSetting(long uin)
	{
		GetConfigRequest request = new GetConfigRequest(uin);
		request.setCallback(new OnDataSendListener()
		{
			@Override
			public void onDataSendSuccess(long rspUin, int errCode, Object obj, boolean hasTlv)
			{
				applyConfig((mobile_get_config_rsp) obj);
			}

			@Override
			public void onDataSendFailed(long rspUin, int errCode, String errMsg)
			{
				WnsLog.w(TAG, "get config failed " + errCode);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data)
			{
			}
		});
		executeRequest(request);
	}

	private void applyConfig(mobile_get_config_rsp rsp)
	{
		Map<String, Map<String, Object>> config = ConfigManager.getInstance().onConfigUpdate(rsp);
		ThirdPartySpeedTest.getInstance().start(); // the config lists its URLs
		ISessionManagerListener l = mListener;
		if (config != null && l != null)
		{
			l.onError(CONFIG_UPDATED, "config update", config);
		}
	}

	public void getToken(long uin, OnDataSendListener listener)
	{
		GetTokenRequest request = new GetTokenRequest(uin);
		request.setCallback(listener);
		executeRequest(request);
	}

	/**
	 * Logs the account off; the server is told when tellServer is set, and with deleteTicket the
	 * account's B2 ticket is dropped.
	 */
	public void simpleLogOff(long uin, boolean tellServer, boolean deleteTicket)
	{
		if (tellServer)
		{
			notifyServerOffline(uin, deleteTicket);
		}
		else if (deleteTicket)
		{
			TicketDB.deleteB2Ticket(uin);
		}
	}

	/**
	 * Sends wns.logoff for the account with its B2 ticket of now; with deleteTicket that ticket is
	 * dropped at once, so a request sent meanwhile logs in anew instead of reusing a ticket that the
	 * server drops.
	 */
	public void notifyServerOffline(final long uin, boolean deleteTicket)
	{
		final B2Ticket b2 = TicketDB.getLocalB2Ticket(uin);
		LogoffRequest request = new LogoffRequest(uin)
		{
			@Override
			protected Cryptor getCryptor()
			{
				b2ticket = b2;
				return b2 != null && b2.getB2Gt() != null ? new WNSCryptor(Cryptor.ENC.B2, b2.getB2Gt())
						: super.getCryptor();
			}
		};
		if (deleteTicket)
		{
			TicketDB.deleteB2Ticket(uin);
		}
		executeRequest(request);
	}

	/**
	 * Gets the speed-test IP list; SpeedTest then probes it.
	 */
	public void getTestSpeedIpList(final long uin, final byte operator)
	{
		GetTestSpeedIpListRequest request = new GetTestSpeedIpListRequest(uin, operator);
		request.setCallback(new OnDataSendListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onDataSendSuccess(long rspUin, int errCode, Object obj, boolean hasTlv)
			{
				ArrayList<WnsSpeedTestIpInfo> list = (ArrayList<WnsSpeedTestIpInfo>) obj;
				new ScoreTest().start(uin); // with the day's speed test
				if (list == null || list.isEmpty())
				{
					SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.Done);
					return;
				}
				SpeedTest.getInstance().test(uin, operator, list);
			}

			@Override
			public void onDataSendFailed(long rspUin, int errCode, String errMsg)
			{
				SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.NotDone);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data)
			{
			}
		});
		executeRequest(request);
	}

	/**
	 * Reports SpeedTest's probe results; the test counts as done once the server took them.
	 */
	public void reportSpeedTest(long uin, ArrayList<WnsReportTestIpInfo> list)
	{
		SpeedTestReportRequest request = new SpeedTestReportRequest(uin, list);
		request.setCallback(new OnDataSendListener()
		{
			@Override
			public void onDataSendSuccess(long rspUin, int errCode, Object obj, boolean hasTlv)
			{
				SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.Done);
			}

			@Override
			public void onDataSendFailed(long rspUin, int errCode, String errMsg)
			{
				SpeedTest.getInstance().updateSpeedTestState(SpeedTest.TaskState.NotDone);
			}

			@Override
			public void onDataSendProgress(long rspUin, boolean hasNext, byte[] data)
			{
			}
		});
		executeRequest(request);
	}

	public boolean sendData(long uin, byte[] busiData, String command, boolean tlv, boolean needCompress, int encType,
			int timeout, RetryInfo retryInfo, byte priority, OnDataSendListener listener)
	{
		return sendData(uin, busiData, command, tlv, needCompress, encType, timeout, retryInfo, priority, 0, listener);
	}

	/**
	 * The same with the token type to send (192 after a token renewal).
	 */
	public boolean sendData(long uin, byte[] busiData, String command, boolean tlv, boolean needCompress, int encType,
			int timeout, RetryInfo retryInfo, byte priority, int tokenType, OnDataSendListener listener)
	{
		TransferRequest request = new TransferRequest(uin, busiData, command, tlv, needCompress, encType, timeout,
				retryInfo, listener);
		request.setPriority(priority);
		request.setTokenType(tokenType);
		return executeRequest(request);
	}

	/**
	 * The wid servant's form: the token is a packed QmfTokenInfo (or null). httpType (0 http,
	 * 1 https) concerns the HTTP requests carried by the business data and does not change the
	 * WNS packet.
	 */
	public boolean sendData(long uin, byte[] busiData, String command, boolean tlv, boolean needCompress, int encType,
			int timeout, byte priority, int httpType, OnDataSendListener listener, byte[] token)
	{
		TransferRequest request = new TransferRequest(uin, busiData, command, tlv, needCompress, encType, timeout,
				null, listener);
		request.setPriority(priority);
		if (token != null && token.length > 0)
		{
			request.setTokenInfo(WupTool.decodeWup(QmfTokenInfo.class, token));
		}
		return executeRequest(request);
	}

	private int getRequestTimeout()
	{
		return (int) ConfigManager.getInstance().getSetting().getLong("RequestTimeout", 60000L);
	}

	private static byte getApnType()
	{
		if (NetworkDash.isMobile())
		{
			AccessPoint accessPoint = NetworkDash.getAccessPoint();
			ServiceProvider serviceProvider = accessPoint.getProvider();
			return Operator.getProviderCode(serviceProvider.getName());
		}
		else if (NetworkDash.isWifi())
		{
			return Operator.WIFI.operatorCode();
		}
		return Operator.Unknown.operatorCode();
	}
}
