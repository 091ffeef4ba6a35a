/*
 * Starts, binds and supervises a background Android service reached by an explicit component, and
 * forwards client requests to it over a binder interface. Binding is started by startService; when
 * the system calls onServiceConnected, the host pings the binder and sends its client details,
 * including a messenger for its event thread. It gets back the service pid, then pushes the cached
 * server settings, the background flag and the saved extra values again. Asynchronous requests are
 * wrapped in RemoteCode and queued on a single request thread, which blocks in remoteService()
 * until a binder exists. Replies run on a separate business thread that a watchdog checks for
 * stalls, and pending requests are tracked in a shared set so that timeouts, logout and
 * disconnects can fail them with an error code. Events sent by the service reach the eventCenter
 * thread and are passed to Observable observers unless onServiceEvent intercepts them.
 */
package com.tencent.wns.client;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.base.Global;
import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.Native;
import com.tencent.base.util.CaseInsensitiveHashMap;
import com.tencent.base.util.ExceptionUtil;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.config.Operator;
import com.tencent.wns.config.Settings;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.Option;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.Set;

/**
 * The host is itself the ServiceConnection given to bindService and unbindService, so binding
 * callbacks land on this object. Observers registered through Observable receive the raw Message
 * objects that the service posts to eventCenter.
 */
public class WnsServiceHost extends Observable implements ServiceConnection {
    public static final String	TAG = "WnsClient";
    /**
     * Upper bound on loop passes in remoteService(); each pass either waits up to 20 s for a
     * connection or sleeps 1 s or 5 s.
     */
    private static final int SERVICE_START_THRESHOLD = 100;  //调用startService()超过这个次数还没成功就不再尝试
    private Client			client;



    /**
     * Tags every start and stop so the log line shows why it happened; toString returns the stored
     * label in place of the constant name.
     */
    private enum Reason {
        UserCall	("用户调用"),
        Restart		("断开后重连"),
        Disconnect	("服务主动断开"),
        ClientError	("发生错误断开"),
        RemoteDead  ("服务挂了"),
        SystemFatal	("服务启动失败");

        private String reason;
        private Reason(String reasonStr) {
            reason = reasonStr;
        }

        public String toString() {
            return reason;
        }
    }

    /**
     * Integer.MIN_VALUE means no pid has been received from setClientInfo. onServiceConnected
     * treats that value as a failed handshake. getServicePid hides the field behind -1 while
     * unbound.
     */
    private volatile int				servicePid = Integer.MIN_VALUE;
    /**
     * A null value means no usable binder. It is set only in onServiceConnected and cleared in
     * stopAndUnbindService, and it is read without locking from the request, timeout and caller
     * threads, hence volatile.
     */
    private volatile IWnsService		remoteService;
    /**
     * True from an accepted bindService until onServiceConnected or an unbind. While it is set,
     * startService(Reason) returns true at once without binding again.
     */
    private volatile boolean			serviceConnecting = false;
    /**
     * Monitor that remoteService() waits on for up to 20 s; onServiceConnected calls notifyAll on
     * it whether or not the handshake succeeded.
     */
    private volatile Object				SERVICE_LOCK = new Object();
    /**
     * Cleared by a user stop so that a later onServiceDisconnected does not schedule a restart;
     * any startService(Reason) sets it again, including the one triggered by a blocked remote
     * call.
     */
    private volatile boolean			userStartService = true;

    private HandlerThreadEx eventCenter;
    /**
     * Runs on the eventCenter thread for each message the service sends through the messenger
     * handed over in onServiceConnected; it always returns false.
     */
    private Handler.Callback eventCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Intercepted events are not passed on to the observers.
            if (onServiceEvent(msg)) {
                return false;
            }
            // Observable ignores notifyObservers unless setChanged was called first.
            setChanged();
            notifyObservers(msg);
            return false;
        }
    };

    private HandlerThreadEx requestCenter;
    /**
     * No messages are handled here; requestCenter only runs the Runnables posted by ASYNC.
     */
    private Handler.Callback requestCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    private HandlerThreadEx timeoutMonitor;
    /**
     * No messages are handled here; the thread only runs posted RemoteCode timeouts,
     * BizCallbackMonitor checks and the restart task from onServiceDisconnected.
     */
    private Handler.Callback timeoutCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    // 业务回调线程
    private HandlerThreadEx bizCenter;
    /**
     * No messages are handled here; bizCenter only runs the reply Runnables posted by
     * RemoteCode.onRemoteCallback, one at a time.
     */
    private Handler.Callback bizCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    /**
     * Start time in ms of the business callback now running on bizCenter, or 0 when none is
     * running. BizCallbackMonitor compares it with the value it captured.
     */
    private volatile long asyncDealGuard = 0;
    /**
     * RemoteCodes that have a callback and have not yet finished or timed out. Every access
     * synchronizes on the set itself.
     */
    private HashSet<RemoteCode> remoteCodeSet;
    /**
     * Counts consecutive restarts. onServiceDisconnected and dead-binder retries raise it,
     * RemoteCode.execute resets it to 0, and restarts stop once it reaches
     * Const.IPC.MaxRestartTimes.
     */
    private volatile int restartTimes = 0;
    private String mPrivateServer = null;
    private String mPrivateServerType = "wns.debug.ip";

    /**
     * Built by cacheCustomServer and sent to the service by setCustomizeServer after every
     * successful connect.
     */
    protected CustomizeServer customizeServer;

    private int onStartCommandReturn;

    protected WnsServiceHost() {

    }

    /**
     * The process check only logs an error with a stack trace and does not stop construction. The
     * four handler threads must exist before any binding, because onServiceConnected hands
     * eventCenter's messenger to the service.
     */
    public WnsServiceHost(Client client) {

        long begin =System.currentTimeMillis();
        // An empty process name skips the check, so only a known non-main process is reported.
        if (!TextUtils.isEmpty(ProcessUtils.myProcessName(Global.getContext()))
                && !ProcessUtils.isMainProcess(Global.getContext())) {
            WnsClientLog.e(TAG, "", ExceptionUtil.here("call this from main proc!,curr proc name is " + ProcessUtils.myProcessName(Global.getContext())));
        }

        setClient(client);

        // Event dispatcher, pushes service messages out to the observers.
        // Invoker for calling the remote api of WnsService.
        // Timeout monitor.
        // Business callback dispatcher.
        eventCenter	  = new HandlerThreadEx("Tencent_Wns.Event.Notifier", true, Process.THREAD_PRIORITY_BACKGROUND, eventCallback);
        requestCenter = new HandlerThreadEx("Tencent_Wns.Service.Invoker", true, Process.THREAD_PRIORITY_DEFAULT, requestCallback);
        timeoutMonitor = new HandlerThreadEx("Tencent_Wns.Timeout.Monitor", true, Process.THREAD_PRIORITY_DEFAULT, timeoutCallback);
        bizCenter = new HandlerThreadEx("Tencent_Wns.Service.callback", true, Process.THREAD_PRIORITY_DEFAULT, bizCallback);

        remoteCodeSet = new HashSet<WnsServiceHost.RemoteCode>();

        // The built-in observer persists bind wait limits from config updates; see
        // wnsClientObserver.
        addObserver(wnsClientObserver);

        long end =System.currentTimeMillis();
        PerfLog.w("WnsServiceHost init cost="+ (end-begin));
    }

    /**
     * The list is kept by reference and applied only in auth, not in oauth.
     */
    protected void setDomain(ArrayList<String> domain) {
        domainForPSkey = domain;
    }

    /**
     * 字面意思是服务事件, 就是来自WnsService运行时的事件
     * @return return-值标识消息是否已被处理掉, 若未处理掉则返回false, 否则返回true(表示被截获了)
     */
    protected boolean onServiceEvent(Message msg) {
        // The run mode arrives in arg1 and goes to AccessCollector. Returning true means observers
        // never receive this event.
        if (msg.what == Const.Event.RUNTIME_CHANGED) {
            AccessCollector.getInstance().setRunMode(msg.arg1);

            return true;
        }

        return false;
    }




    /**
     * Starting the service before binding makes it a started service, so it keeps running after
     * unbind until stopAndUnbindService stops it. Any failure is only logged, and
     * startService(Reason) still tries to bind.
     */
    private void initService() {
        try {
            Intent intent = new Intent();
            intent.putExtra("start_source", 0);
            intent.putExtra("onStartCommandReturn", onStartCommandReturn);

            // Set ComponentName Explicitly.
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));

            // Do start Service. Result is an object of ComponentName.
            ComponentName componentName = Global.startService(intent);
            WnsClientLog.i(TAG, "Service Prepared as <" + componentName + "> with flag = " + intent.getFlags());
        } catch (Exception e) {
            WnsClientLog.e(TAG, "initService failed", e);
        }
    }

    /**
     * Of these, the shown start path only produces Success or SystemError.
     */
    public static enum ServiceStartResult {
        Success,
        SystemError,
        NativeDownloadFailed,
        NativeUnzipFailed,
        NativeLoadFailed
    }

    public interface OnServiceStartListener {
        void onServiceStarted(ServiceStartResult errorCode);
    }







    /**
     * Returns whether binding was accepted, not whether the service is connected yet.
     */
    public boolean startService() throws Native.NativeException {
        return startService(false, null);
    }

    public boolean startService(OnServiceStartListener cb) {
        return startService(true, cb);
    }

    /**
     * The listener is called synchronously on the caller's thread right after the bind request,
     * usually before onServiceConnected. Success only means bindService returned true, and an
     * exception during start is reported as SystemError.
     */
    private boolean startService(boolean autoDownloadNativeLibs, OnServiceStartListener listener) {
        long begin = System.currentTimeMillis();

        // 1、启动 wns
        boolean resu = false;
        try {
            resu = startService(Reason.UserCall);
        } catch (Exception e) {
            WnsClientLog.e(TAG, "startService(Reason.Restart) exception  :", e);
        }


        // 2、关联回调
        if (listener != null) {
            listener.onServiceStarted(resu ? ServiceStartResult.Success : ServiceStartResult.SystemError);
        }

        long end = System.currentTimeMillis();
        PerfLog.w("startService  cost="+(end-begin));
        return resu;
    }


    //////////////////////////////////////
    // 服务关闭

    public void stopService() {
        stopService(true);
    }

    /**
     * Always logs out all accounts first; only the kill step is optional.
     */
    public void stopService(boolean needKillProcess) {
        stopService(true, needKillProcess);
    }

    /**
     *
     * @param needLogoutAll 在关闭wns主进程前, 是否先退出所有账号
     * @param needKillProcess 是否要直接杀掉wns主进程
     */

    public void stopService(boolean needLogoutAll, boolean needKillProcess) {
        WnsClientLog.d(TAG, "Stop Service By User [ Logout = " + needLogoutAll + ", Kill = " + needKillProcess + " ]");

        // 0、先logout service中的账号，再停止wns主进程
        if (needLogoutAll) {
            // 退出所有
            RemoteData.LogoutArgs args = new RemoteData.LogoutArgs(-1, null, true, true);
            if (this.isServiceAlive()) {
                try {
                    remoteService.invoke(Const.IPC.Logout, args.toBundle(), null);
                } catch (RemoteException e) {
                }
            }

        }
        // 1、停止主wns进程
        userStartService = false;
        stopService(Reason.UserCall);
        if (needKillProcess) {
            // Uses the pid from the last successful handshake.
            killService();
        }
    }

    /**
     * 启动并绑定服务, 返回是否绑定成功
     */
    private boolean startService(Reason reason) {
        synchronized (this) {
            WnsClientLog.w(TAG, "Service START for " + reason);

            // 1. We are connecting ...
            if (serviceConnecting == true) {
                WnsClientLog.w(TAG, "I'm Connecting now, Take it Easy, Man?");
                return true;
            }

            // A fresh start cancels an earlier user stop, so later disconnects schedule restarts
            // again.
            userStartService = true;

            // 2. Prepare
            initService();

            // 3. Do bind Service to check if it has been started already.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            // BIND_AUTO_CREATE creates the service if it is not running, so binding works even
            // when initService failed.
            boolean resu = Global.bindService(intent, this, Context.BIND_AUTO_CREATE);


            // 4. Check result
            if (!resu) {
                WnsClientLog.i(TAG, "bindService() first time failed!!");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}

                resu = Global.bindService(intent, this, Context.BIND_AUTO_CREATE);

                if (!resu) {
                    WnsClientLog.i(TAG, "bindService() second time failed too!!");
                    // Unbinds and stops the service components and nulls remoteService before
                    // reporting failure.
                    stopService(Reason.SystemFatal);
                    //bindservice两次都失败,则延迟200ms执行onServiceConnected通知客户端
                    new Handler(Global.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WnsClientLog.i(TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
                            onServiceConnected(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"), null);
                        }
                    }, 200);
                    return false;//直接返回失败
                }
            }
            WnsClientLog.i(TAG, "bindService() success!!");

            if (resu) {
                // 5. mark the status ...
                serviceConnecting = true;
            }

            return resu;
        } // ~ end "synchronized"
    }

    /**
     * WnsAlarm.stop runs first, then the process with the last known servicePid is killed.
     */
    public void killService() {
        WnsClientLog.e(TAG, "Service[" + servicePid +"] will be Terminated");
        WnsAlarm.stop();

        android.os.Process.killProcess(servicePid);
    }

    /**
     * Returns -1 while unbound, even though servicePid still holds the last pid received.
     */
    public int getServicePid() {
        if (remoteService != null) {
            return servicePid;
        } else {
            return -1;
        }
    }

    //////////////////////////////////////
    // 服务连结

    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this){
            try {
                WnsClientLog.e(TAG, "onServiceConnected, service="+service);
                // Clearing the flag lets the next startService(Reason) bind again if this
                // handshake fails.
                if (serviceConnecting) {
                    serviceConnecting = false;
                }

                remoteService = IWnsService.Stub.asInterface(service);

                boolean pingResult = false;
                if (remoteService != null) {
                    pingResult = remoteService.ping();
                }

                // A failed ping nulls remoteService through stopAndUnbindService, so the
                // isServiceAvailable check below skips setClientInfo.
                if (!pingResult) {
                    WnsClientLog.w(TAG, "ping failed");
                    stopService(Reason.ClientError);
                }

                Bundle clientInfo = new Bundle();
                clientInfo.putParcelable("ipc.client.info", getClient());
                // The messenger lets the service post events straight to the eventCenter thread,
                // where eventCallback dispatches them.
                clientInfo.putParcelable("ipc.client.notifier", this.eventCenter.getMessenger());

                clientInfo.putString("ipc.client.proc_name", ProcessUtils.myProcessName(Global.getContext()));

                if (isServiceAvailable()) {
                    servicePid = remoteService.setClientInfo(clientInfo);
                }

                // A pid still equal to the initial Integer.MIN_VALUE is treated as a failed
                // handshake, and the binding is dropped.
                if (servicePid == Integer.MIN_VALUE) {
                    WnsClientLog.w(TAG, "setClientInfo failed");
                    stopService(Reason.ClientError);
                } else {
                    if (isServiceAlive()) {
                        setCustomizeServer();
                    }
                    // Null means no background state was ever set. Otherwise the Boolean goes to
                    // the service as the text "true" or "false" under the idle.timespan key.
                    if (isBackground != null) {
                        WnsClientLog.i(TAG, "Set background => " + isBackground);
                        setExtraParams("idle.timespan", String.valueOf(isBackground));
                    }

                    // Replays every value recorded by setExtraParamsMem, so a restarted service
                    // gets them back.
                    setExtraKV();
                }

            } catch (Exception e) {
                WnsClientLog.w(TAG, "", e);
                stopService(Reason.ClientError);
            }
            if (remoteService != null) {
                WnsClientLog.e(TAG, "onServiceConnected got a binder");
            }
            // Wakes every remoteService() caller, which then rechecks remoteService for null.
            synchronized (SERVICE_LOCK) {
                SERVICE_LOCK.notifyAll();
            }
        }
    }



    /**
     * Serialises stops with starts and connection callbacks; errors are only logged.
     */
    private void stopService(Reason reason) {
        synchronized (this) {
            try {
                WnsClientLog.w(TAG, "Service STOP for " + reason);
                stopAndUnbindService();
            } catch (Exception e) {
                WnsClientLog.e(TAG, "", e);
            }
        }
    }


    /**
     * Not synchronized itself: stopService(Reason) calls it under the monitor, but remoteService()
     * calls it directly. Each of the three steps has its own try so one failure does not skip the
     * rest, and remoteService is nulled last.
     */
    private void stopAndUnbindService() {
        WnsClientLog.w(TAG, "stopAndUnbindService now");
        // Clearing the flag first means the next startService(Reason) really binds again.
        serviceConnecting = false;
        // MUST try-catch, unbindService will cause exception.
        try {
            Global.unbindService(this);
        } catch (Exception e) {
            WnsClientLog.e(TAG, "",e);
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            Global.stopService(intent);
        } catch (Exception e) {
            WnsClientLog.e(TAG, "",e);
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.export.EmptyService"));
            Global.stopService(intent);
        } catch (Exception e) {
            WnsClientLog.e(TAG, "",e);
        }

        remoteService = null;
    }

    /**
     * The system calls this when the bound service goes away unexpectedly. The host counts a
     * restart, cleans up the binding, and schedules a restart unless the user stopped the service.
     */
    public void onServiceDisconnected(ComponentName name) {
        synchronized (this){
            restartTimes++;
            stopService(Reason.Disconnect);

            // 即使捕获到了onServiceDisconnected,如果是用户主动停止服务的,也
            // 不会去自动重启.这样做是为了容错
            if (userStartService) {
                // postAtFrontOfQueue puts the restart ahead of pending timeout runnables. It first
                // fails only the calls already handed to the dead service, with 528; calls still
                // queued stay registered and are sent after rebinding. The 500 ms sleep blocks the
                // timeout thread for that time. For example, once restartTimes reaches
                // MaxRestartTimes no restart happens until a new RemoteCode.execute resets the
                // count.
                timeoutMonitor.getHandler().postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        clearTimeoutMonitorExcept(528);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }

                        //最多重启三次
                        if (restartTimes < Const.IPC.MaxRestartTimes) {
                            //启动服务出现异常时不让整个任务异常退出
                            try {
                                startService(Reason.Restart);
                            } catch (Exception e) {
                                WnsClientLog.e(TAG, "startService(Reason.Restart) exception  :", e);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Only a null check; a dead binder still counts as available until it is cleared.
     */
    public boolean isServiceAvailable() {
        return (remoteService != null);
    }

    /**
     * Pings the binder; any exception, such as DeadObjectException, yields false.
     */
    public boolean isServiceAlive() {
        try {
            return isServiceAvailable() ? remoteService.ping() : false;
        } catch (Exception e) {
            WnsClientLog.e(TAG, "Remote Service is Dead", e);
            return false;
        }
    }

    /**
     * Initial wait budget for remoteService(); each blocking call overwrites both fields from
     * Option, which onConfigUpdate keeps current.
     */
    private long bindWaitTimeMin = 20000l; //这里设置为20秒
    private long bindWaitTimeMax = 60000l;
    /**
     * Defaults used when Option holds no config value.
     */
    private static final long MAX_BIND_WAIT_TIME = 60000; //最大是60s
    private static final long MIN_BIND_WAIT_TIME = 20000; //最小是20s
    private static final long BIND_WAIT_TIME_INTERVAL = 20000;//绑定服务的间隔
    private static final String BIND_FAIL_DIALOG_TITLE = "提示";
    private static final String BIND_FAIL_DIALOG_CONTENT = "异常情况导致应用无法正常启动，请尝试重启手机解决问题";

    /**
     * Runs the delayed last-resort action that remoteService() posts after it gives up.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 拿接口, 服务未连接时会阻塞等待绑定
     */
    public IWnsService remoteService() {
        if (remoteService == null) {
            int count = 0;
            long waitTime = this.bindWaitTimeMin;
            long lastWaitTime = waitTime;

            long begin = System.currentTimeMillis();

            bindWaitTimeMin = Option.getLong("BindWaitTimeMin", MIN_BIND_WAIT_TIME);
            bindWaitTimeMax = Option.getLong("BindWaitTimeMax", MAX_BIND_WAIT_TIME);

            boolean resu = false;
            int errCode = 0;
            // count++ is checked before each pass, so at most SERVICE_START_THRESHOLD passes run.
            while (remoteService == null && (count++) < SERVICE_START_THRESHOLD) {
                try {
                    // The first pass skips budget accounting because resu starts false; later
                    // passes skip it whenever the previous start was refused.
                    if (resu) {
                        if ((waitTime = waitTime - BIND_WAIT_TIME_INTERVAL) <= 0) {
                            // Gives up only if the last budget reached the maximum and the limits
                            // are ordered; a minimum above the maximum keeps it rebinding until
                            // the pass limit.
                            if (lastWaitTime >= this.bindWaitTimeMax && this.bindWaitTimeMax >= this.bindWaitTimeMin) {
                                WnsClientLog.w(TAG, "post delay to clean app user data");
                                // Error 604 marks the KITKAT-and-later path and 605 the older
                                // path, and both reach the statistic below.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                    errCode = 604;
                                } else {
                                    errCode = 605;
                                }
                                // After 10 s, on KITKAT or later, clearApplicationUserData wipes
                                // the app's data and ends it; older systems only show a restart
                                // hint through the host interface.
                                mainHandler.postDelayed(new Runnable() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                            WnsClientLog.w(TAG, "clean app user data to force stop app");
                                            ActivityManager am = (ActivityManager) Global.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                                            am.clearApplicationUserData();
                                        } else {
                                            WnsClientLog.w(TAG, "warn user to restart device");
                                            Global.getHostInterface().showDialog(BIND_FAIL_DIALOG_TITLE, BIND_FAIL_DIALOG_CONTENT);
                                        }
                                    }
                                }, 10000);
                                break;
                            }
                            else {
                                WnsClientLog.w(TAG, "stop and unbind service ,wait time = " + lastWaitTime);
                                stopAndUnbindService();
                                // Example: after the first 20 s budget runs out, waitTime and
                                // lastWaitTime both become 40 000 and the next start binds afresh
                                // because stopAndUnbindService cleared serviceConnecting.
                                waitTime = lastWaitTime+BIND_WAIT_TIME_INTERVAL;
                                lastWaitTime = waitTime;
                            }
                        }
                    }
                    // Also sets userStartService to true, so a request made after a user stop
                    // brings the service back.
                    resu = startService(Reason.Restart);

                    if (resu) {
                        synchronized (SERVICE_LOCK) {
                            // The null test inside the lock avoids waiting when onServiceConnected
                            // already ran between the start and this point.
                            try { if (remoteService == null) SERVICE_LOCK.wait(20 * 1000); } catch (InterruptedException e) {}
                        }
                    } else {
                        // A refused bind is retried after 1 s without touching the budget.
                        SystemClock.sleep(1000);
                    }
                } catch ( Exception e ) {
                    WnsClientLog.e(TAG, "startService(Reason.Restart) exception  ", e);
                    // An unexpected failure backs off for 5 s before the next pass.
                    SystemClock.sleep(5 * 1000);
                }
            } // ~ end "while"

            long end =System.currentTimeMillis();
            // Whole seconds spent in the loop; the statistic is recorded every time the loop ran,
            // with errCode 0 when binding succeeded.
            long tmcost = (end - begin) / 1000;
            long toUin = 10000;

            // Only reachable while connected; otherwise it returns null and the uin stays 10000.
            Map<Long, String> map = getLoginedAccounts();

            //如果返回的map为空的话,uin默认是10000
            if (map != null) {

                // Keeps the last key in the map's iteration order.
                for (Map.Entry<Long, String> entry : map.entrySet()) {
                    toUin = entry.getKey();
                }

            }

            com.tencent.wns.access.Statistic stat = AccessCollector.getInstance().create();
            stat.setValue(Statistic.ToUIN, toUin);
            stat.setValue(Statistic.CommandId, "wns.bind.fail");
            stat.setValue(Statistic.TimeCost, tmcost);
            if (remoteService == null){
                // The mail goes out only when no binder was obtained, at least 2 h have passed
                // since the last mail across all instances, and a 1-in-100000 draw hits.
                Random rm = new Random(System.currentTimeMillis());
                //bind失败的发邮件,也不是每次都发.
                if (System.currentTimeMillis() - lastReportLogTime >= 2 * 60 * 60 * 1000
                        && rm.nextInt(100000) == 0) {
                    lastReportLogTime = System.currentTimeMillis();
                    // The subject joins the client QUA, SDK level, uin (0 for the default 10000),
                    // error code and seconds.
                    Global.getHostInterface().mailLog(getClient().getQUA()+"-"+android.os.Build.VERSION.SDK_INT + "-wns.bind.fail-" + (toUin == 10000?0:toUin)+ "-"+errCode+"-"+tmcost,"");
                }
            }
            stat.setValue(Statistic.ResultCode_i, errCode);
            AccessCollector.getInstance().collect(stat);
            WnsClientLog.i(TAG, "wns.bind.fail report to mm , errCode = "+errCode +",timecost=" + tmcost +" s");
        }


        return remoteService;
    }



    //////////////////////////////////////
    // 远程请求调用措施

    protected void ASYNC(Runnable runnable) {
        requestCenter.getHandler().post(runnable);
    }

    protected void ASYNC(Runnable runnable, long delay) {
        requestCenter.getHandler().postDelayed(runnable, delay);
    }

    /**
     * 所有远程请求都以本抽象类的子类形式被封装起来。
     */
    protected abstract class Code implements Runnable {
        public abstract void code() throws RemoteException;

        public void run() {
            try {
                code();
            } catch (DeadObjectException e) {
                // Dropping the dead binder makes the retried code() find remoteService null and
                // rebind through remoteService(). The retry counts as a restart, so it stops once
                // the restart limit is reached.
                stopService(Reason.RemoteDead);
                // Pre-increment counts the retry before it runs: if the limit were 3 and
                // restartTimes were 1, the retry runs at 2, and a second dead binder makes it 3
                // and stops.
                if (++restartTimes < Const.IPC.MaxRestartTimes) {
                    run();
                }
            } catch (RemoteException e) {
                WnsClientLog.e(TAG, "Remote Code Exception : ", e);
            }
        }
    };

    /**
     * A timeout of 0 or 1 ms registers no timer, but the call still joins the set, so logout or a
     * disconnect can fail it. Posting the RemoteCode as its own token lets finishRemoteCall remove
     * exactly this timer.
     */
    private void monitorRemoteCall(RemoteCode remoteCall) {
        if (remoteCall.getTimeout() > 1) {
            timeoutMonitor.getHandler().postAtTime(remoteCall, remoteCall, SystemClock.uptimeMillis() + remoteCall.getTimeout());
        }
        synchronized (remoteCodeSet) {
            remoteCodeSet.add(remoteCall);
        }
    }

    /**
     * Removes the timer and the set entry under the set lock, so clearTimeoutMonitor cannot take a
     * half-removed call.
     */
    private void finishRemoteCall(RemoteCode remoteCall) {
        synchronized (remoteCodeSet) {
            timeoutMonitor.getHandler().removeCallbacks(remoteCall, remoteCall);
            remoteCodeSet.remove(remoteCall);
        }
    }

    /**
     * Takes a snapshot and empties the set under the lock, then cancels each timer and runs each
     * call outside the lock on the caller's thread. Each call reports errorCode through onTimeout
     * unless it had already finished.
     */
    private void clearTimeoutMonitor(int errorCode) {
        Set<RemoteCode> codes = null;
        synchronized (remoteCodeSet) {
            codes = new HashSet<RemoteCode>(remoteCodeSet);
            remoteCodeSet.clear();
        }

        if (codes != null) {
            for (RemoteCode remoteCall : codes) {
                timeoutMonitor.getHandler().removeCallbacks(remoteCall, remoteCall);
                // The code must be set before run so that onTimeout reports it in place of the
                // default 528.
                remoteCall.errorCode = errorCode;
                remoteCall.run();
            }
        }
    }

    /**
     * Fails only calls whose invoke already returned (isWaitingRemote), since their reply will
     * never come from the dead service. Calls not yet sent stay in the set and are sent once the
     * service is bound again.
     */
    private void clearTimeoutMonitorExcept(int errorCode){
        Set<RemoteCode> codes = null;
        synchronized (remoteCodeSet) {
            codes = new HashSet<RemoteCode>();
            for (Iterator<RemoteCode> it = remoteCodeSet.iterator(); it.hasNext();){
                RemoteCode remoteCall = it.next();
                if (remoteCall.isWaitingRemote()){
                    codes.add(remoteCall);
                    it.remove();
                }
            }
        }

        if (codes != null) {
            for (RemoteCode remoteCall : codes) {
                timeoutMonitor.getHandler().removeCallbacks(remoteCall, remoteCall);
                remoteCall.errorCode = errorCode;
                remoteCall.run();
            }
        }
    }

    /**
     * 这个类用来监控用户调用业务反回包给用户回调时出现用户在回调中阻塞
     */
    protected class BizCallbackMonitor implements Runnable {
        private long dealGuard = 0 ;
        /**
         * Always 10000 here; nothing in this class changes it.
         */
        private long uin = 10000;
        public static final int TIMEOUT = 10*1000;

        public BizCallbackMonitor(long guard) {
            dealGuard = guard;
        }

        public void run() {
            // A finished callback resets the guard to 0 and a newer callback writes a new time, so
            // either case makes this check fail.
            if (dealGuard == asyncDealGuard) {
                //定位就是靠它了
                RuntimeException exception = new RuntimeException("business callback timeout, please check!");
                try {
                    StackTraceElement[] stackTrace = bizCenter.getThread().getStackTrace();
                    exception.setStackTrace(stackTrace);
                    WnsClientLog.e("BizCallbackMonitor", "bizCenter thread blocking, asyncDealGuard = " + dealGuard, exception);


                    String stackTraceStr = Log.getStackTraceString(exception);
                    Statistic stat = AccessCollector.getInstance().create();
                    stat.setValue(Statistic.ToUIN, uin);
                    stat.setValue(Statistic.CommandId, "wns.callback.monitor");
                    // The guard is a currentTimeMillis start time, so the cost is how long the
                    // callback had been running, in ms.
                    stat.setValue(Statistic.TimeCost, System.currentTimeMillis() - dealGuard);
                    stat.setValue(Statistic.ResultCode_i, 0);
                    stat.setValue(Statistic.Detail, stackTraceStr);
                    AccessCollector.getInstance().collect(stat);

                    // Sends the report now, since the stuck business thread may be followed by the
                    // app being killed.
                    AccessCollector.getInstance().forceDeliver();
                    AccessCollector.getInstance().flush();
                } catch (Throwable e) {
                    WnsClientLog.e(TAG, "BizCallbackMonitor", e);
                }
            }

        }

        public void startMonitor() {
            // Runs on the timeout thread TIMEOUT ms (10 s) after the callback starts.
            timeoutMonitor.getHandler().postDelayed(this,TIMEOUT);
        }

        public void cancelMonitor() {
            timeoutMonitor.getHandler().removeCallbacks(this,this);
        }

        public void stopMonitor(){
            cancelMonitor();
        }
    }

    /**
     * One object plays two roles. It is the binder callback stub passed to invoke, so the service
     * calls onRemoteCallback on a binder thread. It is also the timeout Runnable whose run reports
     * onTimeout. The finished flag guarantees that onTimeout runs at most once and never after the
     * callback has ended the call.
     */
    protected class RemoteCode extends IRemoteCallback.Stub implements Runnable {
        private RemoteData args;
        private RemoteCallback.LocalCallback callback;
        private int cmd;
        private long timeout = Const.IPC.DefAsyncTimeout;	// 150s default.

        // 完成标志位。正确的返回或者超时后置为true，
        protected volatile boolean finished = false;
        //正在等待对方（远端）响应
        protected volatile boolean isWaitingRemote = false;

        /**
         * Reported to onTimeout: 528 by default and for disconnects, 583 when logout clears
         * pending calls.
         */
        public int errorCode = 528;

        public RemoteCode(int cmd, RemoteData args, RemoteCallback.LocalCallback callback, long timeout) {
            super();
            setCmd(cmd);
            setArgs(args);
            setCallback(callback);
            setTimeout(timeout);
            setFinished(false);
        }

        public RemoteCode(int cmd, RemoteData args, RemoteCallback.LocalCallback callback) {
            this(cmd, args, callback, Const.IPC.DefAsyncTimeout); // 150s default.
        }

        /**
         * Resets the restart count because a new request shows the client is active. Only calls
         * with a callback get a timer and a set entry.
         */
        public void execute() {
            //如果执行了逻辑,则将连续重启启动服务的次数清0
            restartTimes = 0;
            if (callback != null) monitorRemoteCall(this);
            ASYNC(new Code() {
                @Override
                public void code() throws RemoteException {
                    // Skips calls that timed out or were cleared while waiting in the request
                    // queue.
                    if (!isFinished()) {
                        IWnsService service = remoteService();
                        if (service != null) {
                            // isWaitingRemote becomes true only after invoke returns, so a
                            // disconnect before that point leaves the call pending for resend; if
                            // invoke throws, the flag stays false.
                            setWaitingRemote(false);
                            service.invoke(cmd, getArgs().toBundle(), RemoteCode.this);
                            setWaitingRemote(true);
                        } else {
                            timeoutMonitor.getHandler().removeCallbacks(this,this);
                            // remoteService() gave up and returned null, so the call fails at once
                            // through onTimeout with the current errorCode.
                            RemoteCode.this.run();

                        }
                    }
                }
            });
        }

        /**
         * May be called several times for one request. Each reply is posted to bizCenter, so
         * replies run in arrival order and one at a time. The call ends only when the local
         * callback returns true, and exceptions from the callback are logged and swallowed.
         */
        public void onRemoteCallback(final Bundle result) throws RemoteException {
            bizCenter.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Stamps the start so BizCallbackMonitor can spot a callback still running 10
                    // s later.
                    asyncDealGuard = System.currentTimeMillis();
                    WnsClientLog.d(TAG, "bizcallback begin, guard = "+asyncDealGuard+", args = "+args);
                    BizCallbackMonitor bizCallbackMonitor = new BizCallbackMonitor(asyncDealGuard);
                    bizCallbackMonitor.startMonitor();
                    try {
                        RemoteCallback.LocalCallback mCallback = callback;
                        if (mCallback != null && !isFinished()) {
                            boolean finish = mCallback.onRemoteCallback(args, result);
                            //如果返回true，则callback整个过程结束，不再接受该callback的其它返回
                            if (finish) {
                                setFinished(finish);
                            }
                        }
                    } catch(Exception e) {
                        WnsClientLog.e("Binder", "Remote Exception Protection : ", e);
                    }

                    bizCallbackMonitor.cancelMonitor();
                    WnsClientLog.d(TAG,"bizcallback end, guard = "+asyncDealGuard+",cost(ms) = "+(System.currentTimeMillis()-asyncDealGuard));
                    // Zero marks bizCenter as idle for any monitor that fires late.
                    asyncDealGuard = 0;
                }
            });
        }

        /**
         * Timeout or failure path. The synchronized test-and-set makes a timer firing together
         * with a clear report only once, and calls without a callback do nothing.
         */
        public void run() {
            RemoteCallback.LocalCallback mCallback = callback;
            if (mCallback != null) {
                synchronized (this) {
                    if (finished) {
                        return;
                    }
                    finished = true;
                }
                finishRemoteCall(this);
                mCallback.onTimeout(args, errorCode);
            }
        }

        public final RemoteData getArgs() {
            return args;
        }

        public final void setArgs(RemoteData args) {
            this.args = args;
        }

        public final RemoteCallback.LocalCallback getCallback() {
            return callback;
        }

        public final void setCallback(RemoteCallback.LocalCallback callback) {
            this.callback = callback;
        }

        public final int getCmd() {
            return cmd;
        }

        public final void setCmd(int cmd) {
            this.cmd = cmd;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public long getTimeout() {
            return timeout;
        }


        private boolean isFinished() {
            synchronized (this) {
                return finished;
            }
        }

        /**
         * Writing the same value again does nothing. Setting true also cancels the timer and drops
         * the set entry, so no timeout follows a completed call.
         */
        private void setFinished(boolean finished) {
            if (this.finished == finished)
                return;
            boolean protect = false;

            protect = finished;

            synchronized (this) {
                this.finished = finished;
            }
            if (protect) {
                finishRemoteCall(this);
            }
        }

        public boolean isWaitingRemote() {
            return isWaitingRemote;
        }

        public void setWaitingRemote(boolean isWaitingRemote) {
            this.isWaitingRemote = isWaitingRemote;
        }
    };



    //////////////////////////////////////
    //@desc		远程调用公共请求

    public void auth(RemoteData.AuthArgs args, RemoteCallback.AuthCallback callback) {
        if (domainForPSkey != null) {
            args.setDomain(domainForPSkey);
        }
        new RemoteCode(Const.IPC.Auth, args, callback).execute();
    }

    public void oauth(RemoteData.AuthArgs args, RemoteCallback.OAuthLocalCallback callback) {
        new RemoteCode(Const.IPC.Auth, args, callback).execute();
    }

    public void register(RemoteData.RegArgs args, RemoteCallback.RegCallback callback) {
        new RemoteCode(Const.IPC.Register, args, callback).execute();
    }

    public void statePass(RemoteData.StatePassArgs args, RemoteCallback.StatePassCallback callback) {
        new RemoteCode(Const.IPC.StatePass, args, callback).execute();
    }

    public void login(RemoteData.LoginArgs args, RemoteCallback.LoginCallback callback) {
        new RemoteCode(Const.IPC.Login, args, callback).execute();
    }

    /**
     * transfer的超时时间是请求本身的超时时间再多加90s
     *
     * @param args
     * @param callback
     */
    public void transfer(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        new RemoteCode(Const.IPC.Transfer, args, callback, Const.IPC.TransferAsyncTimeoutEx + args.getTimeout()).execute();
    }

    public void transferAnonymous(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        new RemoteCode(Const.IPC.TransferAnony, args, callback, Const.IPC.TransferAsyncTimeoutEx + args.getTimeout()).execute();
    }


    public void regGid(RemoteData.RegGidArgs args, RemoteCallback.RegGidCallback callback) {
        new RemoteCode(Const.IPC.RegGid, args, callback).execute();
    }

    public void reportLog(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback) {
        new RemoteCode(Const.IPC.ReportLog, args, callback).execute();
    }

    public void uploadFile(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback){
        new RemoteCode(Const.IPC.UploadFile, args, callback).execute();
    }

    /**
     * Every pending call, sent or not, fails with 583 before the logout is queued, so callers
     * never get replies for the old session.
     */
    public void logout(RemoteData.LogoutArgs args, RemoteCallback.LogoutCallback callback) {
        WnsClientLog.w(TAG, "Clear All Pendin' Request For LOGOUT");
        clearTimeoutMonitor(583);
        //如果要等待server回包,超时时间延长到20s
        int timeout = 15 * 1000;
        if(args.isTellServer()){
             timeout = 20 * 1000;
        }
        new RemoteCode(Const.IPC.Logout, args, callback, timeout).execute();
    }

    //////////////////////////////////////

    public Map<Long, String> getLoginedAccounts() {
        if (isServiceAvailable()) {
            try {
                return remoteService.getLoginedAccounts();
            } catch (RemoteException e) {
                return null;
            } catch (ClassCastException e) {
                WnsClientLog.e(TAG, "Cannot use the Map", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A successful remote read is written to the AccountDB cache even when it is null. A
     * RemoteException or a missing binder falls back to that cache.
     */
    public A2Ticket getA2Ticket(String nameAccount) {
        if (isServiceAvailable()) {
            try {
                A2Ticket a2 = remoteService.getA2Ticket(nameAccount);
                AccountDB.cacheA2Ticket(nameAccount, a2);
                if (a2 == null) {
                    WnsClientLog.i(TAG, "getA2 from wns is null");
                }
                return a2;
            } catch (RemoteException e) {
            }
        }
        WnsClientLog.i(TAG, "getA2 from db cache");
       return AccountDB.getCachedA2Ticket(nameAccount);
    }

    /**
     * Names come from the local account list. With no accounts it returns null even while bound,
     * and any remote failure falls back to the cached list.
     */
    public HashMap<AccountInfo, A2Ticket> getA2TicketList() {
        if (isServiceAvailable()) {
            List<AccountInfo> accounts = AccountDB.getAccountList();
            int len = (accounts == null ? 0 : accounts.size());
            if (len < 1)
                return null;
            String[] nameAccounts = new String[len];
            for (int i=0; i<len; ++i) {
                nameAccounts[i] = accounts.get(i).getNameAccount();
            }
            try {
                return (HashMap<AccountInfo, A2Ticket>) remoteService.getA2TicketList(nameAccounts);
            } catch (RemoteException e) {
            } catch (ClassCastException e) {
            }
        }
        return AccountDB.getCachedA2TicketList();
    }

    /**
     * Rejects NONE before any lookup. The remote lookup uses only the uin, and loginType matters
     * only for the cache fallback.
     */
    public B2Ticket getB2Ticket(long uin, int loginType) {
        if (loginType == Const.LoginType.NONE) throw new IllegalArgumentException("please use proper loginType , see Const.LoginType for more info");

        if (isServiceAvailable()) {
            try {
                B2Ticket b2 = remoteService.getB2Ticket(uin);
                if (b2 == null) {
                    WnsClientLog.i(TAG, "getB2 from wns is null");
                }
                return b2;
            } catch (RemoteException e) {}
        }
        WnsClientLog.i(TAG, "getB2 from db cache ");
        return AccountDB.getCachedB2Ticket(uin, loginType);
    }

    @Deprecated
    public B2Ticket getB2Ticket(long uin) {
        return getB2Ticket(uin, 0);
    }

    /**
     * A uid that is not a number yields null, but a NONE loginType still throws from the called
     * overload.
     */
    public B2Ticket getB2Ticket(String uid, int loginType){
        try{
            return getB2Ticket(Long.parseLong(uid), loginType);
        }catch(NumberFormatException e){
            WnsClientLog.e(TAG, "getB2Ticket with invalid uid",e);
            return null;
        }
    }



    /**
     * Fire-and-forget on the request thread; if no binder can be obtained the call is dropped
     * silently.
     */
    public void setPushState(final long uin, final boolean pushEnabled, final int pushFlag) {
        this.ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    service.setPushState(uin, pushEnabled, pushFlag);
                }
            }
        });
    }

    /**
     * Replayed on every successful connect by onServiceConnected.
     */
    protected Boolean isBackground = null;

    /**
     * Sends the bundle even when customizeServer is null, so the service then receives a bundle
     * without server info.
     */
    public void setCustomizeServer() {
        Bundle bd = new Bundle();
        bd.putParcelable("ipc.server.info", customizeServer);
        if (customizeServer != null) {
            WnsClientLog.i(TAG, "Set customizeServer =>" + customizeServer);
        }
        setExtraInfos("ipc.server.info", bd);
    }

    /**
     * The measured cost covers only queueing the task; the binder call runs later on the request
     * thread.
     */
    public void setExtraInfos(final String key, final Bundle value) {
        long begin = System.currentTimeMillis();
        this.ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    service.setExtraInfos(key, value);
                }
            }
        });
        long end =System.currentTimeMillis();
        PerfLog.w("setExtraInfos cost="+(end-begin));
    }

    public void setExtraParams(final String key, final String value) {
        long begin = System.currentTimeMillis();
        this.ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    service.setExtraParams(key, value);
                }
            }
        });
        long end =System.currentTimeMillis();

        PerfLog.w("setExtraParams cost="+(end-begin));

    }


    /**
     * Set through setDomain and read only by auth.
     */
    private ArrayList<String> domainForPSkey = null;

    // 保存所有搜集到的各个SDK想要上报的特殊值
    private Map<String, String> extraKV = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * The value is kept in extraKV before it is sent, so a restarted service gets it again; a
     * repeated key overwrites the earlier value.
     */
    public void setExtraParamsMem(final String valueKey, final String val) {
        // 重要的map只做保存
        extraKV.put(valueKey, val);

        // 把它们在搜集到的时候上报给wns-service
        this.ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    service.setExtraParamsMemKV("extra.deviceinfos", valueKey, val);
                }
            }
        });
    }

    // 当WnsService重新启动后，可以快速的使用setExtraParamsMem接口 补全sdk数据
    private void setExtraKV(){
        // Iterating a synchronizedMap requires holding its lock. The put inside setExtraParamsMem
        // only replaces existing values, so the map keeps its structure and the iterator stays
        // valid on this re-entrant lock.
        synchronized (extraKV) {
            Iterator<Map.Entry<String, String>> iterator = extraKV.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, String> entry = iterator.next();
                setExtraParamsMem( entry.getKey(), entry.getValue());
            }
        }
    }

    //设置游客模式
    public void setGuestMode(final long uin, final boolean guestMode) {
        // Queued like setPushState and dropped when no binder can be obtained.
        this.ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                WnsClientLog.i(TAG,  "setGuestMode: uin="+uin +"  ,  guestMode: "+guestMode);
                IWnsService service = remoteService();
                if (service != null) {
                    service.setGuestMode(uin, guestMode);
                }
            }
        });
    }

    /**
     * Synchronous; returns 0 when unbound or on RemoteException.
     */
    public int getServerState() {
        if (isServiceAvailable()) {
            try {
                return remoteService.getServerState();
            } catch (RemoteException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Synchronous; returns null when unbound or on RemoteException.
     */
    public Map<String, Map<String, Object>> getConfigMap() {
        if (isServiceAvailable()) {
            try {
                return remoteService.getConfig();
            } catch (RemoteException e) {
                return null;
            }
        } else {
            return null;
        }
    }




    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }




    ///////////////////////////////////////////////////////////////////////////////////
    // 私有测试接口 ET

    public void cacheCustomServer(String serverType, String privateServer, Operator operator, byte[] bizBuf) {
        //将数据封装到customizeServer中
        customizeServer = new CustomizeServer();
        customizeServer.setType(serverType);
        customizeServer.setAccAddress(privateServer);
        customizeServer.setOperator(operator);
        customizeServer.setBizBuf(bizBuf);
    }



    /**
     * Same as cacheCustomServer with an unknown operator and no business buffer.
     */
    public void setPrivateServer(String serverType, String privateServer) {
        cacheCustomServer(serverType, privateServer, Operator.Unknown, null);
    }


    //============================设置wns闹钟相关======================================
    public void setTimer(final String id,final long start, final long end, final boolean wifiOnly){
        // The int result from the service is only logged, not returned.
        this.ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    int re = service.setTimer(id, start, end, wifiOnly);
                    WnsClientLog.i(TAG,  "set wns Timer=" + re+ ", id="+id+",start="+start+",end="+end+",now="+System.currentTimeMillis());
                }
            }
        });
    }


    public void removeTimer(final String id){
        // Queued on the request thread; the result is only logged.
        this.ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    int re = service.removeTimer(id);
                    WnsClientLog.i(TAG,  "remove wns Timer=" + re+ ",id="+id);
                }
            }
        });
    }

    /**
     * 检查是不是定时器
     * @param id
     * @return
     */
    public boolean checkTimer(String id) {
        // Synchronous; returns false when unbound or on RemoteException.
        if (isServiceAvailable()) {
            try {
                return remoteService.checkTimer(id);
            } catch (RemoteException e) {
                return false;
            }
        } else {
            return false;
        }
    }
    //====================================================================

    //============================小米推送相关===================================
    public boolean setXiaoMiId(long uin, String id) {
        // Synchronous; returns false when unbound or on RemoteException, which is logged.
        if (isServiceAvailable()) {
            try {
                return remoteService.setXiaoMiId(uin, id);
            } catch (RemoteException e) {
                WnsClientLog.e(TAG,"",e);
                return false;
            }
        } else {
            return false;
        }
    }

    //============================华为推送相关===================================
    public boolean setHuaweiId(long uin, String id) {
        // Synchronous; returns false when unbound or on RemoteException, which is logged.
        if (isServiceAvailable()) {
            try {
                return remoteService.setHuaweiId(uin, id);
            } catch (RemoteException e) {
                WnsClientLog.e(TAG,"",e);
                return false;
            }
        } else {
            return false;
        }
    }

    //===========================网络类型==========================================
    public int getNetModeType() {
        // Reads the net.type entry from the wns.net.info map. Returns 0 when unbound, when the map
        // is null, or on RemoteException.
        if (isServiceAvailable()) {
            try {
                Map<String, Object> infoMap = remoteService.getServiceInfos("wns.net.info");
                if (null == infoMap) {
                    return 0;
                }

                return (Integer) infoMap.get("net.type");

            } catch (RemoteException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     *
     * 推送返回回来之后调用ackPush方法
     *
     * @param time time value from the push packet
     * @param uin uin of the push receiver
     */
    public void ackPush(long time, long uin){
        // Synchronous; when unbound the ack is not sent or queued, only logged.
        if (isServiceAvailable()) {
            try {
                remoteService.ackPush(time, uin);
            } catch (RemoteException e) {
                WnsClientLog.e(TAG,"",e);
            }
        } else {
            WnsClientLog.i(TAG, "service not available, client ack push failed");
        }

    }

    /**
     * Static, so the 2 h throttle on bind-failure mails applies to every host in the process.
     */
    private static long lastReportLogTime = 0;

    /**
     * Registered in the constructor and notified through eventCallback; among its callbacks only
     * onConfigUpdate does any work here.
     */
    WnsObserver wnsClientObserver = new WnsObserver() {
        @Override
        public void onServiceConnected(long timePoint) {

        }

        @Override
        public void onSuicideTime(int suicideType) {

        }

        @Override
        public void onAuthFailed(String nameAccount, int reason) {

        }

        @Override
        public void onServerStateUpdate(int lastState, int currentState) {

        }

        @Override
        public void onInternalError(int errCode, String errMsg) {

        }

        @Override
        public void onWnsHeartbeat(int heartbeat, long elapsedTime) {

        }

        @Override
        public void onServerLoginSucc(long uin, int channelId) {

        }

        @Override
        public void onServerLoginFailed(long uin, int channelId, String errMsg) {

        }

        @Override
        public void onOtherEvent(Message msg) {

        }

        @Override
        public void onExpVersionLimit(int reason, String message, String version) {

        }

        @Override
        public void onlineStateUpdate() {

        }

        @Override
        public void onConfigUpdate(Map<String, Map<String, Object>> configMap) {
            // Keys are made case-insensitive before Settings sees them. The bind wait limits are
            // then committed to Option, which the next blocking remoteService() call reads.
            Map<String, Map<String, Object>> temp = CaseInsensitiveHashMap.transform(configMap);
            settings.onConfigUpdate(temp);
            Option.putLong("BindWaitTimeMin", settings.getLong("BindWaitTimeMin", MIN_BIND_WAIT_TIME));
            Option.putLong("BindWaitTimeMax", settings.getLong("BindWaitTimeMax", MAX_BIND_WAIT_TIME));
            Option.commit();
        }
    };

    /**
     * Holds the config that onConfigUpdate applies, and supplies the bind wait limits to Option.
     */
    private Settings settings = new Settings();
}
