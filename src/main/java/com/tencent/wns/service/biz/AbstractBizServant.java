/*
 * Runs one account's business channel: it sets up a secure channel, binds or unbinds an app uid,
 * registers for push, relays data calls and heartbeats, and hands incoming pushes on. Public entry
 * points post a message or runnable to the single bizInvoker thread, so work for this account runs
 * one job at a time. ensureB2Login blocks that thread until the getWid callback signals
 * SERVER_LOGIN_LOCK or 90 seconds pass. Results go back through IRemoteCallback. The account uin,
 * pushEnabled and the static BizGlobal.appUid and pushUID survive a restart through toString,
 * which instanceFactory(String) splits and fromSavedInstance parses.
 */
package com.tencent.wns.service.biz;

import com.tencent.wns.jce.PUSHAPI.STMsg;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterRsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.info.NetworkState;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.protocol.BindUidRequest;
import com.tencent.wns.data.protocol.GetWidRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.PushRegisterRequest;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.heartbeat.HeartbeatManager;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.service.WnsNotify;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;

import java.util.List;

public class AbstractBizServant {

	/**
	 * Message codes that bizCallback switches on; each must stay distinct, or a message runs the
	 * wrong branch.
	 */
	private static final int BIZ_ENSURE_B2 = 0;
	private static final int BIZ_REG_PUSH = 1;
	private static final int BIZ_BIND_UID = 2;
	
	private static final String KEY_PUSH_ENABLE = "push_enable";
	/**
	 * Bundle keys that bindUid writes and bizCallback reads back, so both sides must use the same
	 * constants.
	 */
	private static final String KEY_CMD = "cmd";
	private static final String KEY_UID = "uid";

	/**
	 * One minute in milliseconds: after an overload failure, buildSafeChannel waits until this
	 * much time has passed before sending another getWid.
	 */
	private static final long GETWID_INTERVAL = 60 * 1000;

    /**
     * Static, so it is shared by every servant in the process; afterHandshakeSendHeartbeat sets it
     * true under the class lock.
     */
    public static volatile boolean FIRST_KISS = false;
    
    private enum PushRegState {
        NotDone, Doing, Success, Failed
    }

    /**
     * setAccountUin rewrites this to "Biz." plus the uin, so uin 12345 logs as "Biz.12345".
     */
    protected String TAG = "Biz.X";
    
    protected WnsBinder parent;

    // Global State

    // 每个Biz的 push enable 配置项
    protected volatile boolean pushEnabled = false;
    // 0 代表 wid 无效
    protected long accountUin = 0L;
    // 标识是否是重建(Binder复活)
    protected volatile boolean recovered = false;

    /**
     * Cleared before a getWid is sent and set by onB2LoginResult; ensureB2Login reads it under
     * SERVER_LOGIN_LOCK, so a result that arrives before the wait starts is not missed.
     */
    protected volatile boolean b2LoginFinished = false;
    protected volatile PushRegState pushRegState = PushRegState.NotDone;

    // 等待 getWid 结果的锁
    protected final Object SERVER_LOGIN_LOCK = new Object();

    // Biz 串行, 异步请求处理
    protected HandlerThreadEx bizInvoker;
    
    // regPush / bindUid 进行中时, 过滤后续请求
    private volatile boolean regPushPending;
    
    /**
     * Volatile so that a reset made inside a request callback is seen by the next request on the
     * biz thread.
     */
    private volatile boolean bindUidPending;

    /**
     * Starting at minus one interval makes the first check in buildSafeChannel give now - (-60000)
     * >= 60000 for any non-negative clock, so the first getWid never sleeps.
     */
    private volatile long lastOverloadTime = -GETWID_INTERVAL;
    
	/**
	 * Runs on the bizInvoker thread. Returning false lets the Handler's own handleMessage also see
	 * the message.
	 */
	protected Handler.Callback bizCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case BIZ_ENSURE_B2:
				ensureB2Login();
				break;
			case BIZ_REG_PUSH:
				regPushRunOnBizThread(msg.getData(), (IRemoteCallback) msg.obj);
				break;
			case BIZ_BIND_UID:
				bindUidRunOnBizThread(msg.getData().getString(KEY_CMD), 
						msg.getData().getString(KEY_UID), (IRemoteCallback) msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	/**
	 * When true, most entry points return at once without doing work, and onB2LoginResult reports
	 * true without waking the waiter.
	 */
	protected volatile boolean _ASSERT = false;
	
	/**
	 * 构造函数, 用于灾难恢复
	 * @param parent
	 * @param savedInstance
	 */
	public AbstractBizServant(WnsBinder parent, String[] savedInstance) {
        // The thread must exist before login(), because login posts BIZ_ENSURE_B2 to its handler.
        this.bizInvoker = new HandlerThreadEx("Wns.Account.Invoker", false, 0, bizCallback);
		setParent(parent);
		// Recovery is true only if the fields parse and give a uin above zero; login still runs
		// either way.
		recovered = fromSavedInstance(savedInstance);
		login();
	}
	
	/**
	 * 构造函数
	 * @param parent
	 * @param uin
	 * @param pe
	 */
	public AbstractBizServant(WnsBinder parent, long uin, boolean pe) {
		// A freshly built servant is never marked as recovered.
		this(parent, uin, pe, false);
	}
	
	private AbstractBizServant(WnsBinder parent, long uin, boolean pe, boolean recovered) {
        this.bizInvoker = new HandlerThreadEx("Wns.Account.Invoker", false, 0, bizCallback);
		setParent(parent);
		pushEnabled = pe;
		this.recovered = recovered;
		login();
	}
	
	/**
	 * Queues the B2 setup and returns without waiting for it.
	 */
	private void login() {
		/**
		 * 每个 BizAccount 需要立即得到安全通道
		 */
		ensureSafeChannel();
	}
	
	/*
	 * Biz Channel
	 */

	/**
	 * 绑定Uid的统一入口
	 * 
	 * @param uid
	 * @param bind
	 * @param callback
	 */
	public void bindUid(String uid, boolean bind, IRemoteCallback callback) {
		// Returns at once; the bind or unbind runs later on the biz thread, and the result arrives
		// only through callback.
		Bundle data = new Bundle();
		data.putString(KEY_CMD, bind ? "wnscloud.bind" : "wnscloud.unbind");
		data.putString(KEY_UID, uid);
		Message msg = bizInvoker.getHandler().obtainMessage(BIZ_BIND_UID, callback);
		msg.setData(data);
		msg.sendToTarget();
	}
	
    /**
     * 必须在 biz thread 中执行
     */
	private void bindUidRunOnBizThread(final String cmd, final String uid, final IRemoteCallback callback) {
	    ensureRunOnBizThread();
		// A second bind or unbind while one is still in flight is refused with code 605 rather
		// than queued.
		if (bindUidPending) {
			WnsBinder.generalCallback(new RemoteData.BindResult(), 605, 0, 
					WnsError.getErrorMessage(605), callback);
			return;
		}
		
		// 添加 pending 锁, 过滤并发请求
		bindUidPending = true;
		
		// Can block this thread for up to 90 seconds. On failure the pending flag is cleared
		// before the caller is told, so a retry is accepted.
		if (!ensureB2Login()) {
			bindUidPending = false;
			WnsBinder.generalCallback(new RemoteData.BindResult(), 520, 0, 
					WnsError.getErrorMessage(520), callback);
			return;
		}
		
		// get timeout
		final int timeOut = (int) ConfigManager.getInstance().getSetting().getLong("RequestTimeout",
				60000L);
		
		// build request
		BindUidRequest request = new BindUidRequest(getAccountUin(), uid, cmd, timeOut);
		// Same priority as the push register request.
		request.setPriority((byte) 5);
		// The bound uid is changed before the server answers and is put back if the request
		// fails.
		final String lastUid = BizGlobal.appUid;
		// These strings must match the ones bindUid builds; any other cmd leaves appUid as it is.
		if ("wnscloud.bind".equals(cmd)) {
			BizGlobal.appUid = uid;
		} else if ("wnscloud.unbind".equals(cmd)) {
			BizGlobal.appUid = "";
		}

		// update notification
		parent.onBizStateUpdate();

		request.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long uin, int errCode, Object object, boolean isTlv) {
				try {
					// The finally block clears the pending flag even if the remote callback
					// throws.
					WnsBinder.generalCallback(new RemoteData.BindResult(), errCode, 0, "", callback);
				} finally {
					bindUidPending = false;
				}
			}
			
			@Override
			public void onDataSendProgress(long uin, boolean more, byte[] data) {
			}
			
			@Override
			public void onDataSendFailed(long uin, int errCode, String msg) {
				try {
					// Puts back the uid captured before the early change, then tells the parent so
					// its state matches again.
					BizGlobal.appUid = lastUid;
					parent.onBizStateUpdate();
					WnsBinder.generalCallback(new RemoteData.BindResult(), errCode, 0, msg, callback);
				} finally {
					bindUidPending = false;
				}
			}
		});
		
		// When the session refuses the request, no listener method will fire, so the pending flag
		// and the uid must be reset here.
		boolean exec = SessionManager.Instance().executeRequest(request);
		if (!exec) {
			bindUidPending = false;
			BizGlobal.appUid = lastUid;
			parent.onBizStateUpdate();
			WnsBinder.generalCallback(
					new RemoteData.BindResult(),
					605, 0,
					WnsError.getErrorMessage(605),
					callback);
			return;
		}
	}
	
    /**
     * 注册推送接口
     * 
     * 毫无疑问, 必须有安全通道
     * @param args
     * @param callback
     */
	public void regPush(RemoteData.RegPushArgs args, IRemoteCallback callback) {
		new Bundle();
		
		// The arguments travel as a Bundle and are rebuilt into RegPushArgs on the biz thread.
		Message msg = bizInvoker.getHandler().obtainMessage(BIZ_REG_PUSH, callback);
		msg.setData(args.toBundle());
		msg.sendToTarget();
	}
	
	private void regPushRunOnBizThread(Bundle bundle, final IRemoteCallback callback) {
	    ensureRunOnBizThread();
	    final RemoteData.RegPushArgs args = new RemoteData.RegPushArgs(bundle);
	    final boolean enable = args.getPushEnable();
	    // Same rule as bind: a register call made while another is outstanding fails at once with
	    // 605.
	    if (regPushPending) {
            WnsBinder.generalCallback(new RemoteData.RegPushResult(), 
            		605, 0, 
            		WnsError.getErrorMessage(605), callback);
            return;
        }
	    
	    // 为了确保结果回调, 添加 Pending 锁
	    regPushPending = true;
	    
	    if (!ensureB2Login()) {
	    	regPushPending = false;
	    	WnsBinder.generalCallback(new RemoteData.RegPushResult(), 
	    			520, 0, 
	    			WnsError.getErrorMessage(520), callback);
	    	return;
	    }
	    
	    // get timeout
        final int timeOut = (int) ConfigManager.getInstance().getSetting().getLong("RequestTimeout",
                60000L);
        
        // build request
        PushRegisterRequest request = new PushRegisterRequest(getAccountUin(), enable, 0, null,
                (short) 0, BizGlobal.appUid, args.getXiaomiID(), args.getHuaweiToken());
        // The bind request takes its timeout through its constructor, but this request needs it
        // set here.
        request.setReqeustTimeOut(timeOut);
        request.setPriority((byte) 5);

        request.setCallback(new OnDataSendListener() {
            @Override
            public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasTlv) {
            	// Cleared first, so the pending flag is already reset however the rest of this
            	// method ends.
            	regPushPending = false;
                
                // A success with no body still reports errCode, but pushRegState, pushEnabled and
                // the parent notification are left untouched.
                if (null == obj) {
                    WnsBinder.generalCallback(new RemoteData.RegPushResult(), errCode, 0, "", callback);
                    return;
                }
                QmfDownstream downStream = (QmfDownstream) obj;
                // pushUID is decoded only when enabling, the body is non-empty and BizCode is 0,
                // so disabling keeps the last pushUID.
                if (enable && downStream.BusiBuff != null
                        && downStream.BusiBuff.length != 0 && 0 == downStream.BizCode) {
                    WnsCmdPushRegisterRsp rsp = WupTool.decodeWup(WnsCmdPushRegisterRsp.class,
                            downStream.BusiBuff);
                    if (null != rsp && !TextUtils.isEmpty(rsp.sUID)) {
                        BizGlobal.pushUID = rsp.sUID;
                    } else {
                        WnsLog.e(TAG, "decode push register rsp error.");
                    }
                }

                // State and pushEnabled are updated even when the decode above failed and only
                // logged.
                pushRegState = PushRegState.Success;
                // setPushArgs stores only enable; the 0 passed as pushFlag is not kept.
                setPushArgs(enable, 0);
                parent.onBizStateUpdate();
                WnsBinder.generalCallback(new RemoteData.RegPushResult(), errCode, 0, "", callback);
            }

            @Override
            public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String errMsg) {
            	regPushPending = false;
                WnsBinder.generalCallback(new RemoteData.RegPushResult(), errCode, 0, errMsg, callback);
            }
        });

        boolean exec = SessionManager.Instance().executeRequest(request);
        if (!exec) {
            regPushPending = false;
            WnsBinder.generalCallback(new RemoteData.RegPushResult(), 
            		605, 0, 
            		WnsError.getErrorMessage(605), callback);
            return;
        }
	}
	
	public void transfer(final RemoteData.TransferArgs args, final IRemoteCallback callback) {
		// Posted to the biz thread, so a transfer waits behind any B2 login already in progress.
		bizInvoker.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (_ASSERT) {
					// do nothing
				} else {
					// isAnonymous returns false in this class, so a login attempt always runs
					// first here.
					if (!isAnonymous()) {
						ensureB2Login();
					}
					
					// The ticket is checked again instead of using ensureB2Login's result, so the
					// anonymous path is covered too; without a ticket the call ends with code 520
					// and nothing is sent.
					if (!TicketDB.checkB2Ticket(String.valueOf(getAccountUin()), getAccountUin())) {
						if (callback != null) {
							try {
								RemoteData.TransferResult result = new RemoteData.TransferResult();
								result.setInternalWnsCode(520);
								result.setInternalErrMsg("尚未建立安全通道");
								WnsLog.i(TAG, "END Transfer(V) => " + result);
								callback.onRemoteCallback(result.toBundle());
							} catch (RemoteException e) {
								WnsLog.e(TAG, "透传回调远端异常", e);
							}
						}
						return;
					}
					
					SessionManager.Instance().sendData(getAccountUin(),
							args.getBusiData(),
							args.getCommand(),
							args.isTlvFlag(),
							args.isNeedCompress(),
							Cryptor.ENC.B2, 
							args.getTimeout(),
							args.getPriority(),
							args.getHttpType(),
							new OnDataSendListener() {
								@Override
								public void onDataSendSuccess(long wid, int wnsResult, Object obj, boolean hasNext) {
									if (callback != null) {
										try {
											QmfDownstream qmfDownstream = (QmfDownstream)obj;
											// A success with no downstream object goes to the
											// failure path with code 539, so the caller still gets
											// exactly one final result.
											if (qmfDownstream == null) {
												onDataSendFailed(wid, 539, "Success But No Data !?");
												return;
											}
											
											RemoteData.TransferResult result = new RemoteData.TransferResult();
											result.setInternalWnsCode(qmfDownstream.WnsCode);
											result.setBizBuffer(qmfDownstream.BusiBuff);
											result.setInternalBizCode(qmfDownstream.BizCode);
											result.setInternalErrMsg(qmfDownstream.BizErrorMsg);
											result.setHasNext(hasNext);
											result.setTlv(hasNext);
											WnsLog.i(TAG, "END Transfer(S) => " + result + "wid:" + qmfDownstream.Uin + 
													"seq:" + qmfDownstream.Seq + "uid:" + qmfDownstream.Uid);
											callback.onRemoteCallback(result.toBundle());
										} catch (RemoteException e) {
											WnsLog.e(TAG, "透传回调远端异常", e);
										}
									}
								}
								
								@Override
								public void onDataSendProgress(long wid, boolean more, byte[] data) {
									// Each partial chunk reaches the caller as its own callback
									// with hasNext set to more, before the final success or
									// failure.
									if (callback != null) {
										try {
											RemoteData.TransferResult result = new RemoteData.TransferResult();
											result.setInternalWnsCode(0);
											result.setBizBuffer(data);
											result.setInternalBizCode(0);
											result.setInternalErrMsg(null);
											result.setHasNext(more);
											result.setTlv(true);
											WnsLog.i(TAG, "END Transfer(V) => " + result);
											callback.onRemoteCallback(result.toBundle());
										} catch (RemoteException e) {
											WnsLog.e(TAG, "透传回调远端异常", e);
										}
									}
								}
								
								@Override
								public void onDataSendFailed(long wid, int wnsCode, String errMsg) {
									if (callback != null) {
										try {
											RemoteData.TransferResult result = new RemoteData.TransferResult();
											result.setInternalWnsCode(wnsCode);
											result.setBizBuffer(null);
											result.setInternalBizCode(0);
											result.setInternalErrMsg(errMsg);
											result.setHasNext(false);
											result.setTlv(false);
											WnsLog.w(TAG, "END Transfer(F) => " + result);
											callback.onRemoteCallback(result.toBundle());
										} catch (RemoteException e) {
											WnsLog.e(TAG, "透传回调远端异常", e);
										}
									}
								}
							},
							args.getToken());
				}
			}
		});
	}
	
    public void updateConfig() {
        WnsLog.i(TAG, "Guest Account need Configs");
        if (_ASSERT) {
            return;
        }
        // The setting update runs on the biz thread after the login attempt, and it runs even when
        // that attempt failed.
        bizInvoker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ensureB2Login();
                SessionManager.Instance().updateSetting(getAccountUin());
            }
        });
    }
    
    /**
     * 触发 heartbeat, 首次之后使用不同的场景值
     * @return
     */
    public boolean afterHandshakeSendHeartbeat() {
        Boolean hasKissed;
        // The class lock makes the read-then-set atomic, so exactly one caller in the process sees
        // false: the first call sends flag 1 and every later call sends flag 2.
        synchronized (AbstractBizServant.class) {
            hasKissed = FIRST_KISS;
            FIRST_KISS = true;
        }
        return heartbeat(hasKissed ? (byte) 2 : (byte) 1);
    }
    
    public boolean heartbeat(byte flag) {
        if (_ASSERT) {
            return false;
        }
        // Passes the biz handler and this servant to the heartbeat manager.
        return HeartbeatManager.getInstance().sendHeartbeat(flag, bizInvoker.getHandler(), this);
    }
    
    public void logout(boolean force) {
    	Const.BusinessType buss = WnsGlobal.getClient().getBusiness();
        WnsLog.i(TAG, "Logout of " + getAccountUin() + ", tellServer = " + force + ", businessType=" + buss);

        // A null business type throws; IM and SIMPLE take the same log-off path, and other types
        // only log an error.
        if (buss == null) {
            throw new RuntimeException("must set businessType");
        }

        switch (buss) {
        case IM:
            SessionManager.Instance().simpleLogOff(getAccountUin(), force, true);
        	break;
        case SIMPLE:
            SessionManager.Instance().simpleLogOff(getAccountUin(), force, true);
        	break;
        default:
        	WnsLog.e(TAG, "unknown business type");
        	break;
        }
    }
    /*
     * Biz Helpers
     */
    

    /**
     * 建立安全通道getWid
     * 本函数不可阻塞等待getWid, 请使用ensureB2Login
     */
    public void ensureSafeChannel()
    {
        // Non-blocking: it only queues BIZ_ENSURE_B2, which bizCallback turns into ensureB2Login
        // on the biz thread.
        bizInvoker.getHandler().sendEmptyMessage(BIZ_ENSURE_B2);
    }
    
    /**
     * 阻塞式等待 getWid, 必须保证在 bizInvoker 线程中执行, 且有超时兜底
     * @return whether safe channel is established
     */
    public boolean ensureB2Login() {
        if (_ASSERT) {
            return false;
        }
        // Throws when called off the biz thread, so the 90-second wait below can only block that
        // one thread.
        ensureRunOnBizThread();
        boolean b2Available = TicketDB.checkB2Ticket(String.valueOf(getAccountUin()),
                getAccountUin());
        if (!b2Available) {
            WnsLog.w(TAG, "BEGIN B2Login for <" + accountUin + "> ...");
            // Reset before the request is built, so only a result from this attempt can skip the
            // wait.
            b2LoginFinished = false;
            buildSafeChannel(getAccountUin());
            // If the callback already fired between buildSafeChannel and this block, the flag is
            // true and the wait is skipped. Otherwise the thread waits up to 90 seconds, and an
            // interrupt just ends the wait.
            synchronized (SERVER_LOGIN_LOCK) {
                if (!b2LoginFinished) {
                    try {
                        SERVER_LOGIN_LOCK.wait(90000);
                    } catch (InterruptedException e) {
                    }
                } else {
                    WnsLog.w(TAG, "B2Login Lock Detected, Callback got before Call");
                }
            }
        }
        // The answer comes from TicketDB again, so a timeout or a failed getWid returns false
        // unless a valid ticket exists anyway.
        return TicketDB.checkB2Ticket(String.valueOf(getAccountUin()), getAccountUin());
    }

    /**
     * 异步建立安全通道
     * 
     * @param wid
     */
    private void buildSafeChannel(long wid) {
        ensureRunOnBizThread();
        
        // 如果 getWid 最近 overload 过, 则等待 1 分钟再行 getWid
        if (System.currentTimeMillis() - lastOverloadTime < GETWID_INTERVAL) {
            try {
                Thread.sleep(GETWID_INTERVAL - System.currentTimeMillis() + lastOverloadTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        int timeOut = (int) ConfigManager.getInstance().getSetting().getLong("RequestTimeout",
                60000L);
        GetWidRequest tRequest = new GetWidRequest(wid, null);
        tRequest.setReqeustTimeOut(timeOut);
        tRequest.setCallback(new OnDataSendListener() {
            @Override
            public void onDataSendSuccess(long uin, int errCode, Object obj, boolean flag) {
                try {
                    // The uin returned by the server replaces the account uin, and the log tag
                    // with it, before the ticket is saved.
                    setAccountUin(uin);

                    B2Ticket b2 = (B2Ticket) obj;

                    // The ticket is saved before onB2LoginResult wakes the waiter, so the waiter's
                    // final checkB2Ticket finds it.
                    TicketDB.saveB2Ticket(uin, b2, true);

                    onB2LoginResult(errCode);
                    parent.onBizStateUpdate();
                } finally {
                }
            }

            @Override
            public void onDataSendProgress(long uin, boolean flag, byte[] val) {
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String str) {
                try {
                	if (errCode == 2103) {
                		// 如果被限流, 记录当前时间, getWid的时候需要间隔至少 1 分钟
                        lastOverloadTime = System.currentTimeMillis();
                        WnsLog.e(TAG, "set " + lastOverloadTime);
                    }
                    onB2LoginResult(errCode);
                } finally {
                }
            }
        });
        // The return value is not checked; if the request is not run, no callback fires and
        // ensureB2Login waits the full 90 seconds.
        SessionManager.Instance().executeRequest(tRequest);
    }
    
    /**
     * 确保以 bizInvoker 线程运行, 否则中断抛异常 
     */
    private void ensureRunOnBizThread() {
        // The biz thread is identified by comparing against bizInvoker's thread object.
        if (Thread.currentThread() != bizInvoker.getThread()) {
            IllegalStateException ex = new IllegalStateException("must run on bizInvoker thread");
            WnsLog.e(TAG, "", ex);
            throw ex;
        }
    }
    
    /*
     * Notifications
     */
    
    public void onHeartBeatResult(int errorCode, byte reason) {
        if (_ASSERT) {
            return;
        }
    }
    
    public void onNetworkStateChanged(NetworkState lastState, NetworkState newState) {
        if (_ASSERT) {
            return;
        }
    }
    
    public void onSessionStateChanged(int lastState, int newState) {
        if (_ASSERT) {
            return;
        }
    }
    
    public void onNewSession() {
        WnsLog.i(TAG, "heartbeat to update login state");
        // Each lifecycle event sends a heartbeat with its own flag: 7 here, 5 on entering the
        // foreground and 6 on entering the background.
        heartbeat((byte) 7);
    }
    
    public void onEnterForeground() {
        WnsLog.i(TAG, "heartbeat to notify entering foreground");
        heartbeat((byte) 5);
    }
    
    public void onEnterBackground() {
        WnsLog.i(TAG, "heartbeat to notify entering background");
        heartbeat((byte) 6);
    }
    
    public boolean onB2LoginResult(int r) {
        if (_ASSERT) {
            return true;
        }

        WnsLog.i(TAG, "END B2Login of " + getAccountUin() + ", ret = " + r);
        
        // Set before notifyAll; a waiter that has not yet entered the lock reads true and skips
        // its wait.
        b2LoginFinished = true;

        synchronized (SERVER_LOGIN_LOCK) {
            SERVER_LOGIN_LOCK.notifyAll();
        }
        return true;
    }
    
    public void onPushRegisterResult(int ret, Request request) {
        
    }
    
    public boolean onPushArrived(List<STMsg> pushes) {
        if (_ASSERT) {
            return false;
        }
        if (!isPushEnabled()) {
            return false;
        }
        // A null list counts as empty; the method returns false when push is off, _ASSERT is set
        // or there is nothing to send.
        int len = (pushes == null) ? 0 : pushes.size();
        if (len < 1) {
            return false;
        }
        // Copies each STMsg's Data and MsgTag into a new PushData, in list order, and sends them
        // all in one call.
        PushData[] pushDatas = new PushData[len];
        for (int i = 0; i < len; i++) {
            pushDatas[i] = PushData.create();
            pushDatas[i].setData(pushes.get(i).Data);
            pushDatas[i].setMsgTag(pushes.get(i).MsgTag);
        }
        WnsNotify.sendPush(pushDatas);
        return true;
    }
    
    /*
     * Recovery
     */
    
    @Override
    public String toString() {
    	// Writes "uin;appUid;pushEnabled;pushUID;", e.g. "100;;true;p;" for an empty appUid.
    	// split(";") turns that into ["100","","true","p"], because trailing empty strings are
    	// dropped. A null appUid is written as "".
    	return "" + accountUin + ";" + (BizGlobal.appUid == null ? "" : BizGlobal.appUid) + ";" + pushEnabled + ";" + BizGlobal.pushUID +";";
    }
    
    /**
     * 客户端灾难恢复开关
     * @return
     */
    public static boolean isAvailableProtection(String saved) {
		return true;
	}
    
    public static AbstractBizServant instanceFactory(WnsBinder parent, String savedInstance) {
    	AbstractBizServant re = null;
    	try {
	    	// Any exception, including a null savedInstance or a constructor failure, is logged
	    	// and gives null.
	    	String[] fields = savedInstance.split(";");
	    	re = new AbstractBizServant(parent, fields);
    	} catch (Exception e) {
    		WnsLog.e("AbstractBizServant", "BizServant Recovery Failed", e);
    	}
    	return re;
    }
    
    public static AbstractBizServant instanceFactory(WnsBinder parent, long userId, boolean pushEnable) {
        return new AbstractBizServant(parent, userId, pushEnable);
    }
    
    public boolean fromSavedInstance(String[] fields) {
    	boolean re = true;
    	try {
			// A bad number or too few fields is caught and gives false, but a uin already set
			// before the failure stays set.
			setAccountUin(Long.valueOf(fields[0]));
    		BizGlobal.appUid = fields[1];
    		// Boolean.valueOf gives true only for "true", ignoring case; any other text gives
    		// false.
    		pushEnabled = Boolean.valueOf(fields[2]);
    		// The pushUID field is optional, so a three-field string still restores.
    		if (fields.length > 3) {
    			BizGlobal.pushUID = fields[3];
    		}
    		// A uin of zero or less counts as a failed recovery.
    		if (getAccountUin() <= 0) {
    			re = false;
    		}
    	} catch (Exception e) {
    		re = false;
    		WnsLog.e(TAG, "BizServant Recovery Failed", e);
    	}
    	return re;
    }
    
    
    /*
     *  Get / Set of Properties
     */

    public WnsBinder getParent() {
        return parent;
    }
    
    public void setParent(WnsBinder parent) {
        this.parent = parent;
    }
    
    public boolean isPushEnabled() {
        return pushEnabled;
    }
    
    public void setPushArgs(boolean enable, int pushFlag) {
        // The servant's own monitor guards this write.
        synchronized (this) {
			this.pushEnabled = enable;
        }
    }
    
    public long getAccountUin() {
        return accountUin;
    }
    
    public void setAccountUin(long accountUin) {
        this.accountUin = accountUin;
        // The tag follows the uin, so the logs show the current account.
        TAG = "Biz." + getAccountUin();
    }
    
    public boolean isRecovered() {
        return recovered;
    }
    
    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }
    
    public boolean isAnonymous() {
        return false;
    }
    
    protected boolean allowRegPush() {
        return true;
    }
}
