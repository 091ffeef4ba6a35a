/*
 * Manages the work of one signed-in account on its own handler thread, bizInvoker: B2 login
 * checks, push registration with timed retries, heartbeats, pass-through requests, OAuth token
 * renewal, and delivery of arriving and cached pushes to the main process. Constructors set the
 * account fields and then call login, which refreshes settings for guests or re-registers push for
 * recovered accounts. Most network steps are posted to bizInvoker so they run one after another.
 * Session-layer results come back through the on... methods and update shared state such as
 * pushRegState, b2LoginFinished and renewalTokenState. Ticket errors go through
 * checkTicketExpired, which queues follow-up runnables and asks the subclass hook updateTicket to
 * refresh tickets. Static factories build a concrete subclass from a ';'-separated saved string or
 * from explicit arguments.
 */
package com.tencent.wns.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.tencent.base.Global;
import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.access.ZZReportProxy;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.auth.AuthManager;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.PushData;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.PushRegisterRequest;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.export.EmptyService;
import com.tencent.wns.heartbeat.HeartbeatManager;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.PushUtil;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.jce.LANRITIX.TokenInfo;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetTokenRsp;
import com.tencent.wns.oauth.OAuthToken;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.crypt.Cryptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个AbstractBizServant对应一个帐号业务
 *
 * 负责该帐号的登录、推送、心跳、透传等
 */
public abstract class AbstractBizServant {

    /**
     * Process-wide flag that onPushRegisterResult reads and sets under the class lock. When it is
     * false, a successful registration sends heartbeat scene 1 and sets it to true; while it is
     * true, successful registrations send scene 2.
     */
    public static volatile boolean FIRST_KISS = false;

    /**
     * Push registration progress, read by the task that registerPush queues. Success re-registers
     * only when forced, NotDone and Failed always register, and Doing only records an argument
     * change.
     */
    private static enum PushRegState {
        NotDone,
        Doing,
        Success,
        Failed
    }

    /**
     * Token renewal progress. While it is Doing, checkTokenExpiredAndUpdate starts no second
     * getToken request; Success or Failed allow a new one.
     */
    private static enum RenewalToken {
        NotDone,
        Doing,
        Success,
        Failed
    }

    /**
     * checkCachedPush sends an empty push delivery at most once per 1,800,000 ms (30 min), so
     * cached pushes are sent again even when no new push arrives.
     */
    private static final long NOTIFY_CACHED_PUSH_INTERVAL = 1800000L; // 30分钟

    /** 推送重试间隔, 0s,30s,60s,不重试 */
    private static final long PUSH_REG_DELAY[] = { 0, 30 * 1000, 60 * 1000, -1 };

    /**
     * Option key for a running count of received pushes, increased only when logcat is enabled.
     */
    private static final String TEST_PUSH_COUNT = "push_count_new";

    /**
     * Index into PUSH_REG_DELAY for the next registration attempt. A forced registerPush resets it
     * to 0. registerPushExec clamps it to 3, so once the count reaches 3 every unforced attempt
     * hits the -1 slot and stops.
     */
    private volatile int pushRegisterCount = 0;

    /**
     * Log tag; setAccountUin replaces it with "Biz." followed by the uin.
     */
    protected String TAG = "Biz.X";

    /**
     * Owning binder, used on error 1915 to log this account out.
     */
    protected WnsBinder parent;
    protected String nameAccount;
    /** 是否游客帐号，游客帐号不需要推送 */
    protected boolean guest = false;
    /** 业务回包大小的告警阈值：512K */
    public static final long MAX_RSP_BUSIBUFF_SIZE = 512L * 1024L;

    /**
     * Push switch, flag and the two ids go into every registration request. onPushRegisterResult
     * compares them with the echoed request to tell whether they changed while the request was in
     * flight.
     */
    protected volatile boolean pushEnabled = false;
    protected volatile int pushFlag = 0;
    protected volatile String xiaomiId = "";
    protected volatile String huaweiId = "";

    /**
     * Stays 0 until setAccountUin is called. ensureB2Login skips any uin below 10000, so no B2
     * login happens before a real uin is set.
     */
    protected long accountUin = 0;                          // cache the uin

    /**
     * True for accounts rebuilt from saved fields; login then re-registers push with scene
     * AUTO_LOGIN.
     */
    protected volatile boolean recovered = false;

    /** B2登录结束标记 */
    protected volatile boolean b2LoginFinished = false;

    /**
     * Message codes that bizCallback handles on the bizInvoker thread.
     */
    protected static final int MSG_UPDATE_TICKETS = 1024;
    protected static final int MSG_LIFETIME_UPDATE = 1025;
    protected static final int MSG_START_REPORT = 1026;
    /**
     * Local code that checkTicketExpired handles like server codes 1903, 1906 and 1910, so a
     * caller can force a ticket update.
     */
    protected static final int CODE_LOGIN_CHECK = -1234567;
    /** 推送注册状态 */
    protected volatile PushRegState pushRegState = PushRegState.NotDone;
    /** 推送注册场景 */
    private volatile short lastRegPushScene;

    /** 临时标记,自救用 */
    private volatile boolean pushArgChanged = false;
    /** 服务端登录锁 */
    protected final Object SERVER_LOGIN_LOCK = new Object();
    /** 票据过期等操作后续执行队列 */
    protected final List<Runnable> afterUpdateCallbacks = new ArrayList<Runnable>();
    /** 票据更新标记 */
    protected volatile boolean updateTicketFinished = false;
    /** 提前更新token的时间：600s */
    protected static final int EARLY_RENEWAL_TOKEN_INTERVAL = 600 * 1000;
    /** token 更新状态 */
    private volatile RenewalToken renewalTokenState = RenewalToken.NotDone;
    /** 等待执行的推送注册任务 */
    private Set<Runnable> pushRegisterRun = Collections.synchronizedSet(new HashSet<Runnable>());
    /**
     * Single handler thread that runs the posted tasks of this account in order. Its callback is
     * bizCallback, and logout stops it.
     */
    protected HandlerThreadEx bizInvoker;
    /** 上次通知缓存推送的时间 */
    private long lastNotifyCachedPushTIme = 0;
    /**
     * Returns false, so Android's Handler also runs its own handleMessage after this callback.
     */
    protected Handler.Callback bizCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TICKETS:
                    // arg1 holds the error code that checkTicketExpired put into the message.
                    updateTicket(msg.arg1);
                    break;
                case MSG_LIFETIME_UPDATE:
                    // Lifetime is added first so that the 24-hour check sees the updated total.
                    addLifeTime();
                    reportLifetimeIfNeed();
                    break;
                case MSG_START_REPORT:
                    // At start the start source is reported, then any lifetime stored by earlier
                    // runs.
                    reportStartSource();
                    reportLifetime();
                    break;
            }
            return false;
        }
    };
    /**
     * Set once error 1915 arrives. After that almost every entry point returns at once, and
     * arriving pushes are reported as failed with code 614.
     */
    protected volatile boolean _ASSERT = false;

    /**
     * Delayed registration task last scheduled by registerPushExec. Each new schedule cancels it,
     * so at most one such task waits in the queue.
     */
    private Runnable lastPushRegRunable;
    /**
     * Elapsed-realtime mark from which addLifeTime measures the next interval; it starts at
     * construction.
     */
    private long lastLifetime = SystemClock.elapsedRealtime();
    /**
     * Rebuilds an account from saved fields. It marks the account recovered only after the fields
     * are read, so login re-registers push, and it logs the raw fields.
     */
    public AbstractBizServant(final WnsBinder parent, final String[] savedInstance) {
        // The thread is created first because login and every post below use its handler.
        bizInvoker = new HandlerThreadEx("Wns.Account.Invoker", false, 0, bizCallback);

        setParent(parent);
        fromSavedInstance(savedInstance);

        recovered = true;
        WnsLog.e(TAG, "Account Protection : " + Arrays.toString(savedInstance));

        login();
    }

    /**
     * Subclass check of a vkey string.
     */
    protected abstract boolean isVKeyAvaliable(String vkey);

    /**
     * Creates a new, not recovered account with the given push switch and flag.
     */
    public AbstractBizServant(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag) {
        this(parent, nameAccount, guest, pushEnabled, pushFlag, false);
    }

    /**
     * recover decides whether login re-registers push at once.
     */
    private AbstractBizServant(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnabled, int pushFlag, boolean recover) {
        bizInvoker = new HandlerThreadEx("Wns.Account.Invoker", false, 0, bizCallback);
        setParent(parent);
        setNameAccount(nameAccount);
        setGuest(guest);
        this.pushEnabled = pushEnabled;// 推送开关
        this.pushFlag = pushFlag; // 推送屏蔽标识
        this.recovered = recover;

        login();
    }

    /**
     * Push starts off with flag 0 until setPushArgs changes them.
     */
    public AbstractBizServant(WnsBinder parent, String nameAccount, boolean guest) {
        this(parent, nameAccount, guest, false, 0, false);
    }

    /**
     * 帐号登录：游客更新配置，恢复的帐号重新注册推送
     */
    public void login() {
        // 游客帐号，更新配置
        if (isGuest()) {
            // Guests only fetch settings and never register push.
            updateConfig();
        } else if (recovered) { // 帐号恢复，重新注册推送
            // A fresh non-guest account is not registered here; its registration comes later from
            // onSessionStateChanged or a push-argument change.
            registerPush(false, Const.PushRegScene.AUTO_LOGIN);
        }
        // Runs for every account but is throttled to once per 30 minutes. For guests and push-off
        // accounts onPushArrivedLogic returns early, so it only sends cached pushes for
        // push-enabled accounts.
        checkCachedPush();

        // caution : change uin
        Global.getMta().setUin(accountUin);
    }

    /**
     * 事务透传
     *
     * @param args     透传数据参数
     * @param callback 透传结果回调
     */
    public void transfer(final RemoteData.TransferArgs args, final IRemoteCallback callback) {
        // The whole send runs on bizInvoker, so ensureB2Login's wait of up to 60 s delays later
        // tasks of this account, not the caller.
        bizInvoker.getHandler().post(new Runnable() {

            @Override
            public void run() {
                // A stopped account drops the request without calling back.
                if (_ASSERT) {
                    return;
                }

                // 非匿名帐号需确保B2登录
                if (!isAnonymous()) {
                    ensureB2Login();
                }

                // Non-forced check that acts only for the OAUTH_WECHAT login type. Any renewal is
                // posted to this same thread, so it runs after this task, and this send still uses
                // the current token.
                checkTokenExpiredAndUpdate(args.getAccountUin(), false);

                // Encryption is always B2. Retry settings and priority come from args, and results
                // come back through the listener below as TransferResult bundles.
                sendTransferData(args.getAccountUin(), args.getBusiData(), args.getCommand(), args.isTlvFlag(),
                                 args.isNeedCompress(), Cryptor.ENC.B2, args.getTimeout(),
                                 new RetryInfo((short) args.getRetryFlag(), (short) args.getRetryCount(), args.getRetryPkgId()),
                                 args.getPriority(), new OnDataSendListener() {

                                     @Override
                                     public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasTlv) {

                                         // With no callback the result is dropped.
                                         if (callback != null) {
                                             // sendData返回的是QmfDownstream，BusiBuff是业务返回数据，errCode和WnsErrorMsg是WNS返回的数据
                                             try {
                                                 QmfDownstream responseData = (QmfDownstream) obj;
                                                 if (responseData != null) {

                                                     // hasNext取hasTlv的值
                                                     boolean hasNext = hasTlv;

                                                     // The size only feeds the warning below; the
                                                     // response is passed on whatever its size.
                                                     long busiBuffLen = 0;
                                                     if (responseData.BusiBuff != null) {
                                                         busiBuffLen += responseData.BusiBuff.length;
                                                     }

                                                     // 回包过大，这里只是做个警告
                                                     if (busiBuffLen > MAX_RSP_BUSIBUFF_SIZE) {
                                                         WnsLog.w(TAG, "警告:业务回包过大，BusiBuff size=" + busiBuffLen + ",uin=" + args.getAccountUin() + ",cmd=" + args.getCommand()
                                                                 + ",sdk接受数据限制长度为" + (MAX_RSP_BUSIBUFF_SIZE / 1024) + "K字节。请联系你的后台同学，把回包减小（或分页）。"
                                                                 + "详见文档：https://www.qcloud.com/document/product/276/3208"+" 系统环境要求和限制");
                                                     }

                                                     // Copies the downstream fields one to one.
                                                     // WnsErrorMsg becomes bizMsg and Extra becomes the
                                                     // value.
                                                     RemoteData.TransferResult result = new RemoteData.TransferResult();

                                                     result.setWnsCode(responseData.WnsCode);
                                                     result.setBizBuffer(responseData.BusiBuff);
                                                     result.setBizCode(responseData.BizCode);
                                                     result.setBizMsg(responseData.WnsErrorMsg);
                                                     result.setHasNext(hasNext);
                                                     result.setTlv(hasTlv);
                                                     result.setValue(responseData.Extra);

                                                     WnsLog.i(TAG, "END Transfer(S) => " + result+",uin="+args.getAccountUin()+",cmd="+args.getCommand());
                                                     callback.onRemoteCallback(result.toBundle());
                                                 } else {
                                                     // A success with no body is turned into a failure
                                                     // result with code 539, so the caller still gets
                                                     // exactly one result.
                                                     onDataSendFailed(uin, 539, "Success But No Data !?");
                                                 }
                                             } catch (RemoteException e) {
                                                 WnsLog.e(TAG, "透传回调远端异常", e);
                                             }
                                         }
                                     }

                                     @Override
                                     public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
                                         if (callback != null) {
                                             try {
                                                 // Each streamed chunk is reported as a partial
                                                 // success: WNS and biz codes 0, tlv true, and
                                                 // hasNext taken from the stream.
                                                 RemoteData.TransferResult result = new RemoteData.TransferResult();

                                                 result.setWnsCode(0);
                                                 result.setBizBuffer(data);
                                                 result.setBizCode(0);
                                                 result.setBizMsg(null);
                                                 result.setHasNext(hasNext);
                                                 result.setTlv(true);

                                                 WnsLog.i(TAG, "END Transfer(V) => " + result);
                                                 callback.onRemoteCallback(result.toBundle());
                                             } catch (RemoteException e) {
                                                 WnsLog.e(TAG, "透传回调远端异常", e);
                                             }
                                         }
                                     }

                                     @Override
                                     public void onDataSendFailed(long uin, int errCode, String errMsg) {
                                         if (callback != null) {
                                             try {
                                                 // A failure carries the WNS error code and message,
                                                 // no buffer, and hasNext false, which ends the
                                                 // stream for the caller.
                                                 RemoteData.TransferResult result = new RemoteData.TransferResult();

                                                 result.setWnsCode(errCode);
                                                 result.setBizBuffer(null);
                                                 result.setBizCode(0);
                                                 result.setBizMsg(errMsg);
                                                 result.setHasNext(false);
                                                 result.setTlv(false);

                                                 WnsLog.w(TAG, "END Transfer(F) => " + result);
                                                 callback.onRemoteCallback(result.toBundle());
                                             } catch (RemoteException e) {
                                                 WnsLog.e(TAG, "透传回调远端异常", e);
                                             }
                                         }
                                     }
                                 });
            }
        });
    }

    /**
     * 游客帐号更新配置
     */
    public void updateConfig() {
        // For guests this opens the session, runs B2 login if needed, and then asks the session
        // layer for settings for this uin, all on bizInvoker.
        WnsLog.i(TAG, "Guest Account need Configs");
        if (_ASSERT) {
            return;
        }

        bizInvoker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ensureB2Login();
                SessionManager.Instance().updateSetting(getAccountUin());
            }
        });
    }

    /**
     * 注册推送
     *
     * @param force 是否强制注册推送
     * @param scene 推送注册场景
     */
    public void registerPush(final boolean force, final short scene) {
        // Guests and subclasses whose allowRegPush returns false return at once. Otherwise the
        // decision is deferred to a task on bizInvoker. The task is tracked in pushRegisterRun so
        // removeAllPendingPushReg can cancel it.
        WnsLog.i(TAG, "BEGIN RegPush of " + getAccountUin() + " with " + "(" + pushEnabled + ", " + pushFlag + ", " + scene + ")" + (force ? "FORCE" : "")
                + ",pushState=" + pushRegState);
        if (_ASSERT) {
            return;
        }

        // 游客帐号，不注册推送
        if (isGuest()) {
            WnsLog.i(TAG, "END RegPush Success, For it's Guest Mode. Nothing Happened");
            return;
        }

        if (!allowRegPush()) {
            WnsLog.i(TAG, "END RegPush Success, For it's Anonymous. Nothing Happened");
            return;
        }
        Runnable postRun = new Runnable() {
            @Override
            public void run() {
                // Blocks the invoker thread until the binder's login finishes, so registration
                // never starts during a login.
                WnsBinder.Instance.waitLoginFinish();

                // A task taken out of the set by removeAllPendingPushReg while it was waiting
                // exits here.
                if (!pushRegisterRun.contains(this)) {
                    return;
                }
                WnsLog.i(TAG, "push register run");
                // A forced call restores the retry budget: count 0 gives delays of 0, 30 s and 60
                // s again.
                if (force) {
                    lastRegPushScene = scene;
                    pushRegisterCount = 0;
                }

                // Example: state Failed with count 1 leads registerPushExec to schedule a request
                // 30 s later.
                switch (pushRegState) {
                    case Success:
                        if (force) {
                            registerPushExec(scene);
                        }
                        break;
                    case NotDone:
                    case Failed:
                        registerPushExec(scene);
                        break;
                    case Doing:
                        // 推送注册正在进行时，场景1的强制注册只做标记
                        if (force) {
                            // While a request is Doing, only scene AFTER_AUTH sets pushArgChanged,
                            // which makes onPushRegisterResult drop the in-flight result and
                            // register again. Other scenes are ignored.
                            switch (scene) {
                                case Const.PushRegScene.AFTER_AUTH:
                                    pushArgChanged = true; // 注册回来后，如果是变化状态，要重新注册
                                default:
                                    break;
                            }
                        }
                        break;
                }
                // The set then holds only tasks that have not finished.
                pushRegisterRun.remove(this);
            }
        };

        // The task is added before it is posted, so it finds itself in the set when it runs.
        pushRegisterRun.add(postRun);
        bizInvoker.getHandler().post(postRun);
    }

    private void registerPushExec(short scene) {
        // Schedules one attempt after the delay at index pushRegisterCount. Trace from 0: delays
        // 0, 30000 and 60000 ms, then index 3 gives -1 and the attempt is dropped. Later calls
        // stay clamped at 3 until a forced registerPush resets the count.
        WnsLog.i(TAG, "exec RegPush of " + getAccountUin() + " with " + "(pushEnable=" + pushEnabled + ", pushflag=" + pushFlag + ", scene=" + scene
                + ",xiaomiId=" + xiaomiId + ", huaweiId=" + huaweiId + ")");

        // Keeps the index inside the table once it has passed the end.
        if (pushRegisterCount >= PUSH_REG_DELAY.length) {
            pushRegisterCount = PUSH_REG_DELAY.length - 1;
        }
        long delay = PUSH_REG_DELAY[pushRegisterCount];
        WnsLog.w(TAG, "PUSH REG TIME => " + pushRegisterCount + " & DELAY = " + delay);
        pushRegisterCount++;
        if (delay < 0) {
            WnsLog.w(TAG, "END RegPush Failed, For No retry Time");
            return;
        }

        // Cancels an earlier attempt that is still waiting, so only the newest schedule remains.
        if (lastPushRegRunable != null) {
            bizInvoker.getHandler().removeCallbacks(lastPushRegRunable);
        }
        lastPushRegRunable = new Runnable() {

            @Override
            public void run() {
                // B2 login comes first. The state becomes Doing only when the request is actually
                // sent, so Doing spans the time from sending until onPushRegisterResult.
                ensureB2Login();
                pushRegState = PushRegState.Doing;
                lastRegPushScene = scene;
                SessionManager.Instance().registerPush(getAccountUin(), isPushEnabled(), getPushFlag(), scene, xiaomiId, huaweiId);
            }
        };

        // Even a delay of 0 goes through the queue and runs after tasks already posted.
        bizInvoker.getHandler().postDelayed(lastPushRegRunable, delay);
    }

    /**
     * Re-registers with the scene of the last attempt.
     */
    private void registerPush(final boolean force) {
        registerPush(force, lastRegPushScene);
    }

    /**
     * 心跳
     *
     * @param scene 上传服务端的心跳场景
     */
    public boolean heartbeat(byte scene) {
        // Returns whether a heartbeat was sent: false for stopped or guest accounts, or while push
        // is not registered. Lifetime accounting is triggered on every non-guest call, whether a
        // heartbeat is sent or not.
        if (_ASSERT) {
            return false;
        }

        // 游客帐号不需要心跳
        if (isGuest()) {
            WnsLog.v(TAG, "Guest Mode has No Heartbeat");
            return false;
        }

        // 更新服务运行时长
        bizInvoker.getHandler().obtainMessage(MSG_LIFETIME_UPDATE).sendToTarget();

        if (pushRegState == PushRegState.Success) {
            // Passes the invoker handler and this servant to the heartbeat manager.
            HeartbeatManager.getInstance().sendHeartbeat(scene, bizInvoker.getHandler(), this);
            return true;
        }
        WnsLog.e(TAG, "No Push Registered, No HeartBeat");
        return false;
    }

    /**
     * 帐号登出
     *
     * @param tellServer 是否通知服务器
     */
    public void logout(boolean tellServer) {
        // Stops the invoker thread before the session log-off.
        bizInvoker.stop();

        Const.BusinessType buss = WnsGlobal.getClient().getBusiness();
        WnsLog.i(TAG, "Logout of " + getAccountUin() + ", tellServer = " + tellServer + ", businessType=" + buss);
        // Throws when the client has no business type set.
        if (null == buss) {
            throw new RuntimeException("must set businessType");
        }
        // IM and SIMPLE take the same log-off path; other types are only logged.
        switch (buss) {
            case IM:
                SessionManager.Instance().simpleLogOff(getAccountUin(), tellServer, true);
                break;
            case SIMPLE:
                SessionManager.Instance().simpleLogOff(getAccountUin(), tellServer, true);
                break;
            default:
                WnsLog.e(TAG,"unknown business type");
                break;
        }
    }

    /**
     * 退出会话
     */
    public void offline() {
        // Tells the server this uin's session is going offline.
        SessionManager.Instance().notifyServerOffline(getAccountUin(), false);
        WnsLog.i(TAG, "Let " + getAccountUin() + " => Offline");
    }

    /**
     * 确保B2票据有效：必要时开启会话并进行B2登录
     */
    public void ensureB2Login() {
        // Runs on the calling thread and may block it for up to 60 s. The transfer, updateConfig
        // and push-registration tasks call it on bizInvoker.
        if (_ASSERT) {
            return;
        }

        // uin无效时不登录
        if (getAccountUin() < 10000) {
            return;
        }

        // 会话未开启则开启
        if (!SessionManager.Instance().isOpened()) {
            WnsLog.i(TAG, "BEGIN OpenSession For It's not opened");
            // The session is opened for this uin before the tickets are checked.
            SessionManager.Instance().open(getAccountUin());
        }

		/* 用户登陆票据校验 */
        boolean b2Available = TicketDB.checkB2Ticket(getNameAccount(), getAccountUin());
        // When the stored B2 ticket is valid, the method returns without any login or wait.
        if (!b2Available) {
            WnsLog.w(TAG, "FOUND B2 Ticket of <" + accountUin + "> Expired / NotExsit");
            // 1. connect server
            WnsLog.w(TAG, "BEGIN B2Login for <" + accountUin + "> ...");
            // The flag is cleared before b2Login and set by onB2LoginResult. If the result arrives
            // before the lock is taken, the wait is skipped.
            b2LoginFinished = false;
            // The wait below relies on onB2LoginResult calling notifyAll on SERVER_LOGIN_LOCK.
            SessionManager.Instance().b2Login(getAccountUin());
            // 2. may wait for callback
            synchronized (SERVER_LOGIN_LOCK) {
                // The flag is checked while holding the lock, and onB2LoginResult also notifies
                // under the lock. So a notify cannot fall between this check and the wait.
                if (!b2LoginFinished) {
                    try {
                        // The wait is bounded to 60 s. No answer at all ends here by timeout.
                        // Interruption is ignored.
                        SERVER_LOGIN_LOCK.wait(60000L);
                    } catch (InterruptedException e) {
                    }
                } else {
                    // The result arrived before this thread took the lock, so there is nothing to
                    // wait for.
                    WnsLog.w(TAG, "B2Login Lock Detected, Callback got before Call");
                }
            }
        }
    }

    /**
     * 更新token更新状态
     *
     * @param state 新的token更新状态
     */
    public void updateRenewalTokenState(final RenewalToken state) {
        // Writes are posted to bizInvoker, the thread that checks for Doing, so reads and writes
        // of renewalTokenState follow queue order.
        bizInvoker.getHandler().post(new Runnable() {

            @Override
            public void run() {
                renewalTokenState = state;
            }
        });
    }

    /**
     * 发送透传数据
     *
     * @param uin          用户标识
     * @param bizBuffer    业务数据
     * @param command      命令字
     * @param isTlvAlloed  是否允许TLV
     * @param needCompress true：数据压缩传输，false：数据正常传输
     * @param encryptType  加密类型
     * @param timeout      发送超时时间
     * @param retry        发送重试策略
     * @param priority     优先级
     * @param callback     发送结果回调
     */
    public boolean sendTransferData(final long uin, final byte[] bizBuffer, final String command, final boolean isTlvAlloed, final boolean needCompress, final int encryptType,
            final int timeout, final RetryInfo retry, final byte priority, final OnDataSendListener callback) {
        // The start time is kept to shorten the timeout of a resend after error 606.
        final long binginTime = System.currentTimeMillis();

        // Wraps the caller's listener. Success, progress and every failure other than 606 pass
        // straight through.
        return SessionManager.Instance().sendData(uin, bizBuffer, command, isTlvAlloed, needCompress, encryptType, timeout, retry, priority, new OnDataSendListener() {

            @Override
            public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasTlv) {
                if (callback != null) {
                    callback.onDataSendSuccess(uin, errCode, obj, hasTlv);
                }
            }

            @Override
            public void onDataSendFailed(long uin, int errCode, String errMsg) {
                // caution : if the Token is Expired, invoke token renew action and resend
                if (errCode == 606) {

                    // Remaining time for the resend. Example: a timeout of 15000 ms with a failure
                    // after 14500 ms leaves 500, which is raised to the 1000 ms floor.
                    long newTimeout = timeout - (System.currentTimeMillis() - binginTime);
                    if (newTimeout <= 1000) {
                        newTimeout = 1000;
                    }
                    // Forced check; any renewal is posted to bizInvoker and is not waited for
                    // before the resend below.
                    checkTokenExpiredAndUpdate(uin, true);

                    // The resend goes through an overload with an extra argument 192 and hands the
                    // caller's listener over directly, so a second 606 reaches the caller instead
                    // of repeating this step.
                    SessionManager.Instance().sendData(uin, bizBuffer, command, isTlvAlloed, needCompress, encryptType, (int) newTimeout, retry, priority,
                                                       192, callback);
                } else {
                    if (callback != null) {
                        callback.onDataSendFailed(uin, errCode, errMsg);
                    }
                }
            }

            @Override
            public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
                if (callback != null) {
                    callback.onDataSendProgress(uin, hasNext, data);
                }
            }
        });
    }

    /**
     * 检查票据是否过期
     *
     * @param force 是否强制重新获取token
     */
    public void checkTokenExpiredAndUpdate(final long uin, boolean force) {
        // Only the OAUTH_WECHAT login type is handled; other types return without doing anything.
        int loginType = AuthManager.getInstance().getLoginType(String.valueOf(uin));
        if (Const.LoginType.OAUTH_WECHAT == loginType) {
            final String openId = AuthManager.getInstance().getNameAccount(uin);
            OAuthToken token = AuthManager.getInstance().getAccessToken(openId);
            long curTime = System.currentTimeMillis();
            WnsLog.e(TAG, "expireTime = " + (token == null ? "null" : token.expireTime));
            // Renews when forced, when no token is stored, or when the token expires within 600 s.
            // Example: with expireTime = now + 500000 ms, now + 600000 is greater than expireTime,
            // so it renews.
            if (force || (null == token || (curTime + EARLY_RENEWAL_TOKEN_INTERVAL) > token.expireTime)) {
                WnsLog.d(TAG, "need to renewal access token . force = " + force);
                bizInvoker.getHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // A request arriving while another is Doing is dropped.
                        if (renewalTokenState == RenewalToken.Doing) {
                            WnsLog.d(TAG, "renewal token request is doing, so ignor.");
                            return;
                        }

                        renewalTokenState = RenewalToken.Doing;
                        SessionManager.Instance().getToken(uin, new OnDataSendListener() {

                            @Override
                            public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasNext) {
                                // The state goes back through updateRenewalTokenState, posted like
                                // every other write.
                                updateRenewalTokenState(RenewalToken.Success);
                                if (null != obj) {
                                    WnsCmdGetTokenRsp rsp = (WnsCmdGetTokenRsp) obj;
                                    // Only the first token is read, and it is stored only when its
                                    // type is 193. Its expire_in is multiplied by 1000 before the
                                    // OAuthToken is built.
                                    TokenInfo tokenInfo = rsp.tokens.get(0);
                                    if (tokenInfo != null) {
                                        if (tokenInfo.type == 193) {
                                            AuthManager.getInstance().setAccessToken(openId, new OAuthToken(new String(tokenInfo.token), tokenInfo.expire_in * 1000L));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {

                            }

                            @Override
                            public void onDataSendFailed(long uin, int errCode, String errMsg) {
                                updateRenewalTokenState(RenewalToken.Failed);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * B2失效或过期检查
     *
     * @param errorCode 服务器返回错误码
     */
    public boolean checkTicketExpired(int errorCode, Runnable runable) {
        // Returns true when the code is handled here. Ticket codes queue runnable for after the
        // subclass's updateTicket. Code 1915 stops the account and logs it out. Any other code
        // returns false and leaves runnable unused.
        switch (errorCode) {

            case CODE_LOGIN_CHECK:
            case 1903:
            case 1906:
            case 1910:
                WnsLog.e(TAG, "Ticket Expired Check of " + getAccountUin() + " => err = " + errorCode);

                // 检查上次更新动作是否已经完成，防止一次又一次地更新
                synchronized (afterUpdateCallbacks) {
                    // The runnable is always queued. When updateTicketFinished is already true, no
                    // new update message is sent.
                    afterUpdateCallbacks.add(runable);
                    if (updateTicketFinished) {
                        return true;
                    }

                    // hasMessages keeps at most one update message pending, so a burst of expiry
                    // errors starts one update. Putting it at the front of the queue makes it run
                    // before tasks already queued.
                    if (!bizInvoker.getHandler().hasMessages(MSG_UPDATE_TICKETS)) {
                        Message message = Message.obtain();
                        message.what = MSG_UPDATE_TICKETS;
                        message.arg1 = errorCode;
                        bizInvoker.getHandler().sendMessageAtFrontOfQueue(message);
                    }
                    return true;
                }

            case 1915:
                WnsLog.e(TAG, "Error QUA FORBIDDEN, Account Service Stop");

                synchronized (this) {
                    // Set under the object lock; the field is volatile, so other threads see it at
                    // once.
                    _ASSERT = true;
                }
                // Drops every queued task and message of this account.
                bizInvoker.getHandler().removeCallbacksAndMessages(null);
                try {
                    // Asks the parent binder to log this account out; a RemoteException is
                    // ignored.
                    getParent().logout(new RemoteData.LogoutArgs(getAccountUin(), getNameAccount(), false,false), null);
                } catch (RemoteException e) {
                }
                return true;
        }
        return false;
    }

    /**
     * Subclass hook run on bizInvoker for MSG_UPDATE_TICKETS, given the error code that triggered
     * it.
     */
    protected abstract void updateTicket(int errorCode);

    /**
     * On a ticket error the heartbeat is retried with the same scene after the ticket update.
     * Every result also gives checkCachedPush a chance to send cached pushes.
     */
    public void onHeartBeatResult(int ret, final byte scene) {
        if (_ASSERT) {
            return;
        }

        checkTicketExpired(ret, new Runnable() {
            @Override
            public void run() {
                heartbeat(scene);
            }
        });

        checkCachedPush();
    }

    /**
     * Session状态更新，当Session连接状态有变化时，重新注册推送
     *
     * @param oldState     旧状态
     * @param currentState 当前状态
     */
    public void onSessionStateChanged(int oldState, int currentState) {
        if (_ASSERT) {
            return;
        }

        // Registers again when the session becomes the master session from any state other than 4.
        // With registration already at Success it uses scene AUTO_LOGIN, otherwise the last scene.
        // Both calls are forced, so the retry count resets.
        if ((currentState == SessionManager.MASTER_SESSION_STATE) && (oldState != 4)) {
            if (pushRegState == PushRegState.Success) {
                registerPush(true, Const.PushRegScene.AUTO_LOGIN);
            } else {
                registerPush(true);
            }
        }
    }

    /**
     * Heartbeat scene 7. Like every heartbeat, it is sent only after push registration succeeded.
     */
    public void onNewSession() {
        WnsLog.i(TAG, "heartbeat to update login state");
        heartbeat((byte) 7);
    }

    /**
     * Heartbeat scene 5, sent only when push is registered.
     */
    public void onEnterForeground() {
        WnsLog.i(TAG, "heartbeat to notify entering foreground");
        heartbeat((byte) 5);
    }

    /**
     * Heartbeat scene 6, sent only when push is registered.
     */
    public void onEnterBackground() {
        WnsLog.i(TAG, "heartbeat to notify entering background");
        heartbeat((byte) 6);
    }

    /**
     * 服务器登陆结果回调
     *
     * @param ret 服务器返回值
     */
    public boolean onB2LoginResult(int ret) {
        // A stopped account returns true without waking any waiter, so a blocked ensureB2Login
        // then ends by its 60 s timeout.
        if (_ASSERT) {
            return true;
        }

        WnsLog.i(TAG, "END B2Login of " + getAccountUin() + ", ret = " + ret);
        // The flag is set before the notify, so a waiter that wakes up, or one that has not yet
        // taken the lock, sees it as true.
        b2LoginFinished = true;

        synchronized (SERVER_LOGIN_LOCK) {
            SERVER_LOGIN_LOCK.notifyAll();
        }

        // A ticket error in the result starts a ticket update followed by a new ensureB2Login. The
        // return value says whether the code was one of the handled errors.
        return checkTicketExpired(ret, new Runnable() {
            @Override
            public void run() {
                ensureB2Login();
            }
        });
    }

    /**
     * 推送注册结果回调，注册失败按重试间隔重新注册
     *
     * @param ret 服务器返回值
     */
    public void onPushRegisterResult(int ret, Request req) {
        if (_ASSERT) {
            return;
        }

        // Starts as changed. Only an echoed request that matches the current uin, switch, flag and
        // both ids counts as current.
        boolean pushArgChanged = true;
        synchronized (this) {
            // Compared under the same lock that setPushArgs holds, so the switch and flag are read
            // as one consistent pair.
            PushRegisterRequest request = (PushRegisterRequest) req;
            if (request.getUIN() == getAccountUin() && request.onoff == isPushEnabled() && request.pushFlag == getPushFlag() && xiaomiId.equals(request.xiaomiId)
                    && huaweiId.equals(request.huaweiId)) {
                pushArgChanged = false;
                // A matching result first resets the state to NotDone; the branches below then
                // apply the outcome.
                pushRegState = PushRegState.NotDone;
            }
        }

        // Both the local flag and the field flag must be clear. If either is set, the result
        // belongs to outdated arguments.
        if (!pushArgChanged && !this.pushArgChanged) {
            // 推送注册成功，则记录成功状态，发送心跳
            if (ret == 0) {
                pushRegState = PushRegState.Success;
                WnsLog.w(TAG, "END RegPush Success, So Heartbeat Once");
                Boolean hasKissed;
                // Reading and setting under the class lock lets only one servant in the process
                // send scene 1 while the flag is false.
                synchronized (AbstractBizServant.class) {
                    hasKissed = FIRST_KISS;
                    FIRST_KISS = true;
                }
                heartbeat(hasKissed ? (byte) 2 : (byte) 1);
            } else {
                // caution : may trigger multi times and check failed retry mechanism
                if (pushRegState != PushRegState.Success) {
                    pushRegState = PushRegState.Failed;
                    // 推送临时屏蔽问题不走默认的重试逻辑
                    if (ret == 1907 || ret == 3020) {
                        // Codes 1907 and 3020 leave the state at Failed with no retry scheduled.
                        return;
                    }

                    WnsLog.e(TAG, "END RegPush Failed with ret = " + ret);
                    // Ticket errors retry after the ticket update; any other code retries at once
                    // through registerPush(false), which walks the delay table. Example: the first
                    // attempt used delay 0, so the retry waits 30 s.
                    boolean succ = checkTicketExpired(ret, new Runnable() {
                        @Override
                        public void run() {
                            registerPush(false);
                        }
                    });
                    if (!succ) {
                        registerPush(false);
                    }
                } else {
                    WnsLog.w(TAG, "push.register failed back when push state is success");
                }
            }
        } else {
            WnsLog.w(TAG, "push args changed ,register again");
            // Both flags are cleared, and a forced registration with the last scene also resets
            // the retry budget.
            pushRegState = PushRegState.NotDone;
            this.pushArgChanged = false;
            registerPush(true, lastRegPushScene);
        }
    }

    /**
     * 推送配置变化，重新注册推送
     *
     * @param oldPushEnabled true：允许推送，false：不允许推送
     * @param oldPushFlag    参数标志位
     * @param pushEnabled    true：允许推送，false：不允许推送
     * @param pushFlag       参数标志位
     */
    private void onPushArgsChanged(boolean oldPushEnabled, int oldPushFlag, boolean pushEnabled, int pushFlag) {
        // Old and new values are only logged. Every call forces a registration with scene
        // ARG_CHANGED.
        if (_ASSERT) {
            return;
        }

        WnsLog.w(TAG, "Push Args Changed, From " + oldPushEnabled + "," + oldPushFlag + " → " + pushEnabled + "," + pushFlag);

        // 重新注册推送
        registerPush(true, Const.PushRegScene.ARG_CHANGED);
    }

    /**
     * 游客模式变更，重新注册推送
     *
     * @param old     游客模式状态
     * @param current 当前游客模式状态
     */
    private void onGuestChanged(boolean old, boolean current) {
        // Only a change to non-guest registers push; becoming a guest does nothing here.
        if (_ASSERT) {
            return;
        }

        WnsLog.w(TAG, "GuestMode Changed，From " + old + " → " + current + " ...");

        // 非游客帐号，刷新推送
        if (!current) {
            registerPush(true, Const.PushRegScene.ARG_CHANGED);
        }
    }

    private void checkCachedPush() {
        // Called from login and onHeartBeatResult. The first call always passes, since
        // lastNotifyCachedPushTIme starts at 0. It sends an empty list with source 1, so only
        // cached pushes can be delivered.
        if (System.currentTimeMillis() - lastNotifyCachedPushTIme >= NOTIFY_CACHED_PUSH_INTERVAL) {
            lastNotifyCachedPushTIme = System.currentTimeMillis();
            onPushArrived(Collections.<STMsg>emptyList(), (byte) 1);
        }
    }

    // 上报缓存超过5分钟的push个数
    private void reportHasCachedPush(PushData[] cachedPusheData) {
        // Counts cached pushes older than 300000 ms (5 min) and reports the count only when it is
        // at least one.
        long now = System.currentTimeMillis();
        int count = 0;
        for (PushData pushData : cachedPusheData) {
            long deltaTime = now - pushData.getTime();
            if (deltaTime > 5 * 60 * 1000) {
                count++;
            }
        }

        if (count > 0) {
            AccessCollector.getInstance().report("wns.push.cache", accountUin, 0, count, false);
        }
    }

    // 上报过期的push个数
    private void reportHasExpiredPush(int expiredCount) {
        // Reports how many stored pushes were deleted as expired for this uin.
        WnsLog.i(TAG, "has " + expiredCount + "expired push");
        AccessCollector.getInstance().report("wns.push.cache.expire", accountUin, 0, expiredCount, false);
    }

    /**
     * Push列表到达
     *
     * @param pushes  Push列表
     * @param pushSrc Push来源
     * @return 是否向主进程发送了push
     */
    public boolean onPushArrived(List<STMsg> pushes, byte pushSrc) {
        // Same handling as onPushArrivedLogic for pushes already in STMsg form.
        return onPushArrivedLogic(pushes, pushSrc);
    }

    public boolean onPushArrivedData(List<Pair<byte[], Long>> pushes, byte pushSrc) {
        // Converts (data, addTime) pairs into STMsg. A null list becomes an empty one, which still
        // lets cached pushes through.
        List<STMsg> pushList = new ArrayList<>(pushes == null ? 0 : pushes.size());
        if (pushes != null) {
            for (final Pair<byte[], Long> msg : pushes) {
                STMsg stMsg = new STMsg();
                stMsg.setData(msg.first);
                stMsg.setAddTime(msg.second);
                pushList.add(stMsg);
            }
        }
        return onPushArrivedLogic(pushList, pushSrc);
    }

    public boolean onPushArrivedLogic(List<STMsg> pushes, byte pushSrc) {

        // Decides whether pushes reach the main process. Stopped, push-off and guest accounts drop
        // them and report codes 614, 612 and 613, but only when new pushes actually arrived.
        // Otherwise cached pushes come first, then new ones, and the list is sent in one call.
        // Returns true only when something was sent.
        final int pushCount = pushes == null ? 0 : pushes.size();

        WnsLog.i(TAG, "recv " + pushCount + " pushes from " + pushSrc);
        if (_ASSERT) {
            WnsLog.i(TAG, "assert true");
            if (pushCount > 0) {
                AccessCollector.getInstance().reportForce("wns.push.fail", accountUin, 614, 0);
            }
            return false;
        }

        // 不是游客帐号，关闭push
        if (!isGuest() && !isPushEnabled()) {
            WnsLog.i(TAG, "push closed");
            if (pushCount > 0) {
                AccessCollector.getInstance().reportForce("wns.push.fail", accountUin, 612, 0);
            }
            return false;
        }

        // 游客帐号，不给主进程发送push
        if (isGuest()) {
            WnsLog.i(TAG, "guest mode donot send push to main proc");
            if (pushCount > 0) {
                AccessCollector.getInstance().reportForce("wns.push.fail", accountUin, 613, 0);
            }
            return false;
        }

        // 组装发往主进程的push队列：缓存的push加新到达的push
        List<PushData> pushList = new ArrayList<PushData>();
        // 获取sdk缓存push开关
        final boolean isSdkCachePush = ConfigManager.getInstance().getWnsSettingCfg("IsSdkCachePush", 0) == 1;
        // Stays null when caching is off. Then only new pushes are sent and nothing is stored.
        PushData[] cachedPusheData = null;
        if (isSdkCachePush) {
            // Example: the default of 7 days gives expireTime = now − 604,800,000 ms. Long
            // arithmetic keeps the product from overflowing an int. Older rows are deleted and the
            // rest are loaded.
            final long expireDurationDays = ConfigManager.getInstance().getWnsSettingCfg("SdkCachePushDuration", 7);
            final long expireTime = System.currentTimeMillis() - expireDurationDays * 24 * 3600 * 1000;
            // 清除过期的数据
            int expiredRows = TicketDB.getStorage().delExpiredPush(accountUin, expireTime);
            if (expiredRows > 0) {
                WnsLog.i(TAG, "expiredRows=" + expiredRows);
                reportHasExpiredPush(expiredRows);
            }
            // Loads this uin's stored pushes, bounded by the same expireTime.
            cachedPusheData = TicketDB.getStorage().getPushDataByTime(accountUin, expireTime);
        } else {
            WnsLog.i(TAG, "sdk cache push closed");
        }
        if (cachedPusheData != null && cachedPusheData.length > 0) {
            WnsLog.i(TAG, "adding cached push count=" + cachedPusheData.length);
            reportHasCachedPush(cachedPusheData);
            // Cached pushes go into the list ahead of new ones.
            for (int i = 0; i < cachedPusheData.length; ++i) {
                pushList.add(cachedPusheData[i]);
            }
        }

        // 新push塞入列表，非广播push按需持久化
        for (int i = 0; i < pushCount; i++) {
            // Each new push copies data, addTime and flag; its source is this call's pushSrc.
            PushData pushData = PushData.create();
            pushData.setData(pushes.get(i).getData());
            pushData.setAddTime(pushes.get(i).getAddTime());
            pushData.setFlag(pushes.get(i).getFlag());
            pushData.setSrc(pushSrc);
            // 是否为新的push（需加入列表并缓存）
            boolean isCacheThenExecuteMode = true;
            /**
             * 非广播push判重：缓存中已有addTime相同、来源不同的push，则视为重复
             */
            if (!PushUtil.isBroadcastPush(pushData)) {
                // A new non-broadcast push counts as a duplicate when a cached push has the same
                // addTime and a different source. Example: cached addTime 1000 from src 1, new
                // addTime 1000 from src 2 is skipped, while one from src 1 is kept.
                if (null != cachedPusheData && cachedPusheData.length > 0) {
                    for (PushData tmpPush : cachedPusheData) {
                        if (tmpPush != null && tmpPush.getAddTime() == pushData.getAddTime() && tmpPush.getSrc() != pushData.getSrc()) {
                            isCacheThenExecuteMode = false;
                            break;
                        }
                    }
                }
            }
            if (isCacheThenExecuteMode) {
                pushList.add(pushData);
            }
            // 保存push到数据库（广播包，不用保存）
            if (isSdkCachePush && !PushUtil.isBroadcastPush(pushData)) {
                // Broadcast pushes are sent but not stored. Duplicates are neither sent nor
                // stored, and with caching off nothing is stored.
                if (isCacheThenExecuteMode) {
                    TicketDB.getStorage().addPushData(accountUin, pushData, pushSrc);
                } else {
                    WnsLog.i(TAG, "push already exist in db ,addtime=" + pushData.getAddTime());
                }
            }
        }
        PushData[] pData = pushList.toArray(new PushData[0]);

        // An empty list, such as a checkCachedPush call with an empty cache, sends nothing and
        // returns false.
        if (pData.length < 1) {
            WnsLog.i(TAG, "there's no push to main proc");
            return false;
        }

        WnsLog.i(TAG, "sending " + pData.length + " pushes to main proc");
        WnsNotify.sendPush(pData, accountUin);

        // The counter and the local broadcast cover only new pushes; a delivery of cached pushes
        // alone skips them.
        if (pushCount > 0) {

            if (Global.isLogcatEnable()) {
                // Increases the stored counter by the number of new pushes and commits it.
                Option.putInt(TEST_PUSH_COUNT, Option.getInt(TEST_PUSH_COUNT, 0) + pushCount).commit();
            }

            WnsLog.i(TAG, "recv new push,sending broadcast " + Const.Push.BROADCASTER_WNS_RECV_PUSH);

            // Carries the uin and the number of new pushes, delivered within this process through
            // LocalBroadcastManager.
            Intent pushIntent = new Intent(Const.Push.BROADCASTER_WNS_RECV_PUSH);
            pushIntent.putExtra("param_uin", accountUin);
            pushIntent.putExtra("param_push_count", pushCount);
            LocalBroadcastManager.getInstance(Global.getContext()).sendBroadcast(pushIntent);
        }
        return true;
    }

    @Override
    public String toString() {
        // Joins five fields with ';': account, guest, push switch, flag and -1. instanceFactory
        // reads the last field as the account type.
        return "" + nameAccount + ";" + guest + ";" + pushEnabled + ";" + pushFlag + ";" + -1;
    }

    /**
     * A string is accepted when it has at least five ';' fields and the first one, the account, is
     * neither blank nor "null". Example: "a;false;true;0;1" passes. ";false;true;0;1" fails, and
     * so does "a;;;;", because split drops trailing empty fields.
     */
    public static boolean isAvailableProtection(String savedInstance) {
        if (savedInstance == null) {
            return false;
        }

        String[] fields = savedInstance.split(";");
        if (fields != null && fields.length >= 5) {
            if(fields[0].trim().length() >= 1 && !"null".equalsIgnoreCase(fields[0])) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * The last field picks the subclass: 0 or 4 give WnsBizServant, 1, 3, 7 or 8 give
     * OAuthBizServant, and 2 gives AnonymousBizServant. Any other value, a null or unparsable
     * string, or a constructor exception returns null.
     */
    public static AbstractBizServant instanceFactory(WnsBinder parent, String savedInstance) {
        AbstractBizServant re = null;
        try {
            String[] fields = savedInstance.split(";");
            switch (Integer.valueOf(fields[fields.length - 1].trim())) {
                case 0:
                case 4:
                    re = new WnsBizServant(parent, fields);
                    break;
                case 1:
                case 3:
                case 7:
                case 8:
                    re = new OAuthBizServant(parent, fields);
                    break;
                case 2:
                    re = new AnonymousBizServant(parent, fields);
                    break;
            }
        } catch (Exception e) {
            WnsLog.e("AbstractBizServant", "BizServant Recovery Failed", e);
        }

        return re;
    }

    /**
     * Same type mapping for a new account. The anonymous type ignores name and guest and gets
     * false as its second argument.
     */
    public static AbstractBizServant instanceFactory(WnsBinder parent, String nameAccount, boolean guest, int accountType) {
        AbstractBizServant re = null;
        try {
            switch (accountType) {
                case 0:
                case 4:
                    re = new WnsBizServant(parent, nameAccount, guest);
                    break;
                case 1:
                case 3:
                case 7:
                case 8:
                    re = new OAuthBizServant(parent, nameAccount, guest);
                    break;
                case 2:
                    re = new AnonymousBizServant(parent, false);
                    break;
            }
        } catch (Exception e) {
            WnsLog.e("AbstractBizServant", "BizServant Recovery Failed", e);
        }

        return re;
    }

    /**
     * Same mapping, also passing push switch and flag; the anonymous type receives only
     * pushEnable.
     */
    public static AbstractBizServant instanceFactory(WnsBinder parent, String nameAccount, boolean guest, boolean pushEnable, int pushFlag, int accountType) {
        AbstractBizServant re = null;
        try {
            switch (accountType) {
                case 0:
                case 4:
                    re = new WnsBizServant(parent, nameAccount, guest, pushEnable, pushFlag);
                    break;
                case 1:
                case 3:
                case 7:
                case 8:
                    re = new OAuthBizServant(parent, nameAccount, guest, pushEnable, pushFlag);
                    break;
                case 2:
                    re = new AnonymousBizServant(parent, pushEnable);
                    break;
            }
        } catch (Exception e) {
            WnsLog.e("AbstractBizServant", "BizServant Recovery Failed", e);
        }

        return re;
    }

    public void fromSavedInstance(String[] fields) {
        try {
            // Fields 0–3 hold account, guest, switch and flag. Boolean.valueOf yields true only
            // for "true", ignoring case. An unparsable flag throws here and leaves every field
            // unset.
            String nc = fields[0];
            boolean g = Boolean.valueOf(fields[1]);
            boolean pe = Boolean.valueOf(fields[2]);
            int pf = Integer.valueOf(fields[3]);
            // xiaomiId comes from field 4 only when there are more than five fields, and huaweiId
            // from field 5 only when there are more than six, so the last (type) field is never
            // read as an id. Example: 6 fields set xiaomiId only, 7 fields set both.
            if(fields.length > 5) {
                xiaomiId = fields[4];
            }
            if (fields.length > 6) {
                huaweiId = fields[5];
            }

            // An account stored as the text "null" stops here after the ids are read, leaving
            // name, guest and push settings at their defaults.
            if("null".equals(nc)) {
                WnsLog.e(TAG, "BizServant Recovery Failed : Account = " + nc);
                return;
            }

            setNameAccount(nc);
            setGuest(g);
            this.pushEnabled = pe;
            this.pushFlag = pf;
        } catch (Exception e) {
            WnsLog.e(TAG, "BizServant Recovery Failed", e);
        }
    }

    public WnsBinder getParent() {
        return parent;
    }

    public void setParent(WnsBinder parent) {
        this.parent = parent;
    }

    public String getNameAccount() {
        return nameAccount;
    }

    public void setNameAccount(String nameAcc) {
        this.nameAccount = nameAcc;
    }

    public boolean isGuest() {
        return guest;
    }

    /**
     * 设置游客帐号标记，变化时重新注册推送
     *
     * @param g 是否游客帐号
     */
    public void setGuest(boolean g) {
        // Only a real change calls onGuestChanged; setting the same value does nothing more.
        boolean old = isGuest();
        this.guest = g;
        if (old != g) {
            onGuestChanged(old, isGuest());
        }
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public int getPushFlag() {
        return pushFlag;
    }

    /**
     * 同步用户选择的推送
     *
     * @param pushEnabled 推送开关
     * @param pushFlag    推送屏蔽标识
     */
    public void setPushArgs(boolean pushEnabled, int pushFlag) {
        // The whole swap happens under the object lock, so onPushRegisterResult's comparison sees
        // either old or new values, never a mix. Guests keep their values.
        synchronized (this) {
            if (isGuest()) {
                WnsLog.w(TAG, "Guest DON'T Support PushArgs Change From Now On :(");
                return;
            }


            boolean oldPushEnable = this.pushEnabled;
            int oldPushFlag = this.pushFlag;

            this.pushEnabled = pushEnabled;
            this.pushFlag = pushFlag;

            // Only a change in switch or flag triggers re-registration.
            if (oldPushEnable != this.pushEnabled || oldPushFlag != this.pushFlag) {
                onPushArgsChanged(oldPushEnable, oldPushFlag, this.pushEnabled, this.pushFlag);
            }
        }
    }

    public void setXiaomiId(String id) {
        // The switch and flag passed are unchanged, so the call only forces re-registration. The
        // id is not compared with the old one, so even an equal id re-registers.
        this.xiaomiId = id;
        onPushArgsChanged(this.pushEnabled, this.pushFlag, this.pushEnabled, this.pushFlag);
    }

    public void setHuaweiId(String huaweiId) {
        // As with setXiaomiId, every call forces re-registration, even with the same id.
        this.huaweiId = huaweiId;
        onPushArgsChanged(this.pushEnabled, this.pushFlag, this.pushEnabled, this.pushFlag);
    }

    public long getAccountUin() {
        return accountUin;
    }

    public void setAccountUin(final long accountUin) {
        // Also renames the log tag, and hands the crash-report user id to the host on the thread
        // pool, off the calling thread.
        this.accountUin = accountUin;
        TAG = "Biz." + getAccountUin();

        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Global.getHostInterface().setCrashReportUserID(String.valueOf(accountUin));
            }
        });
    }

    public boolean isRecovered() {
        return recovered;
    }

    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }

    /**
     * A subclass returning true skips B2 login in transfer.
     */
    public boolean isAnonymous() {
        return false;
    }

    /**
     * A subclass returning false turns registerPush into a no-op.
     */
    protected boolean allowRegPush() {
        return true;
    }

    // 取消正在等待的push.reg
    public void removeAllPendingPushReg() {
        // Takes a snapshot, then clears the set. A task already blocked in waitLoginFinish then
        // exits at its contains check, and queued tasks are removed from the handler.
        Set<Runnable> set = new HashSet<Runnable>(pushRegisterRun);
        pushRegisterRun.clear();

        for (Runnable one : set) {
            bizInvoker.getHandler().removeCallbacks(one);
        }
    }

    private void addLifeTime() {
        // Adds the whole seconds since lastLifetime to the stored key_lifetime. Example: 95,400 ms
        // elapsed adds 95, and the remaining 400 ms are lost because lastLifetime moves to now.
        Option.putInt("key_lifetime", Option.getInt("key_lifetime", 0) + (int) ((SystemClock.elapsedRealtime() - lastLifetime) / 1000));
        Option.apply();
        lastLifetime = SystemClock.elapsedRealtime();
    }

    // 满足上报条件，上报
    private void reportLifetimeIfNeed() {
        // 累积时间超过24小时就当场上报一次
        if (Option.getInt("key_lifetime", 0) >= 24 * 3600) {
            // Fires once the stored total reaches 86,400 s. reportLifetime then removes the key,
            // so counting starts again from 0.
            WnsLog.i(TAG, "lifetime bigger than 24 hours, report now ");
            reportLifetime();
        }
    }

    public void reportWhenStart() {
        // Queues the start-source and lifetime reports on bizInvoker.
        bizInvoker.getHandler().obtainMessage(MSG_START_REPORT).sendToTarget();
    }

    // 上报服务启动来源
    private void reportStartSource() {
        // Reports the current start source with cost 0 and pushes the statistic out at once.
        int reportStartSource = WnsBinder.Instance.getStartSource();

        {
            Statistic statistic = AccessCollector.getInstance().create();

            statistic.setValue(Statistic.CommandId, "wns.start.source");
            statistic.setValue(Statistic.ToUIN, accountUin);
            statistic.setValue(Statistic.TimeCost, 0);
            statistic.setValue(Statistic.ResultCode_i, reportStartSource);
            // 发送统计
            AccessCollector.getInstance().collect(statistic);
            // 立即上报
            AccessCollector.getInstance().forceDeliver();
            AccessCollector.getInstance().flush();
            WnsLog.i(TAG, "start service "+" scene = " + reportStartSource);
        }
    }

    // 上报service寿命
    private void reportLifetime() {
        // Reads the start source saved by the previous run, or the current one if none is stored,
        // and saves the current source for next time. The lifetime is reported with the earlier
        // source.
        int recordedLifetime = Option.getInt("key_lifetime", 0);
        int reportStartSrc = Option.getInt("start_source", WnsBinder.Instance.getStartSource());
        Option.putInt("start_source", WnsBinder.Instance.getStartSource());
        Option.apply();
        if (recordedLifetime > 0) {

            String reportCommand;
            int zzScene;
            // The command name and the scene depend on whether the daemon should be started.
            if (EmptyService.shouldStartDaemon()) {
                reportCommand = "wns.start.lifetime";
                zzScene = 4;
            } else {
                reportCommand = "wns.start.lifetime.nodaemon";
                zzScene = 5;
            }
            Statistic statistic = AccessCollector.getInstance().create();

            statistic.setValue(Statistic.CommandId, reportCommand);
            statistic.setValue(Statistic.ToUIN, accountUin);
            statistic.setValue(Statistic.TimeCost, recordedLifetime);
            statistic.setValue(Statistic.ResultCode_i, reportStartSrc);
            // 发送统计
            AccessCollector.getInstance().collect(statistic);
            // 立即上报
            AccessCollector.getInstance().forceDeliver();
            AccessCollector.getInstance().flush();
            // The key is removed only after a report, so a total of zero keeps accumulating.
            Option.remove("key_lifetime");
            Option.apply();
            ZZReportProxy.getInstance().reportSimpleScene(zzScene, "lifetime", recordedLifetime);
        }

        WnsLog.i(TAG, "wns lifetime = " + recordedLifetime + "sec, start src = " + reportStartSrc);
    }
}
