/*
 * Keeps the client end of a link to the background service component WnsMain: it starts and binds
 * the service, holds the binder proxy, and rebinds after the service drops. Each remote command is
 * wrapped in a RemoteCode and posted to the request thread. There, remoteService() blocks until a
 * binder exists, and the command is sent with the RemoteCode as its callback. A timer on the
 * timeout thread makes the local callback receive onTimeout when no finishing answer arrives;
 * remoteCodeSet and reqMap track pending and cancellable calls. Service events come back on the
 * event thread and are passed to Observers. init() must run before startService().
 */
package com.tencent.wns.ipcclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.base.Global;
import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.HandlerThreadEx;
import com.tencent.base.os.Native;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.client.WnsObserver;
import com.tencent.wns.client.data.Option;
import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.config.Settings;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.http.BlackWhiteListHelper;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsAlarm;
import com.tencent.wns.util.WnsCrashProtectUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Observers registered here receive the Message objects the service posts to the event thread,
 * except those onServiceEvent consumes.
 */
public class WnsServiceHost extends Observable implements ServiceConnection {

    public static final String TAG = "WnsClient";
    
    /**
     * Upper bound on bind attempts in a single remoteService() call; the growing wait schedule
     * there normally gives up long before this count.
     */
    private static final int SERVICE_START_THRESHOLD = 100;
    
    private Client client;

    
    /**
     * The start path in this class reports only Success or SystemError; the other values are never
     * produced here.
     */
    public enum ServiceStartResult {
        Success, 
        SystemError, 
        NativeDownloadFailed,
        NativeUnzipFailed,
        NativeLoadFailed
    }
    
    /**
     * Labels used only in start and stop log lines; toString returns the label string, so logs
     * show it instead of the constant name.
     */
    private static enum Reason {

        UserCall("用户调用"), 
        
        Restart("断开后重连"), 
        
        Disconnect("服务主动断开"), 
        
        ClientError("发生错误断开"), 
        
        RemoteDead("服务挂了"), 
        
        SystemFatal("服务启动失败");

        private String reason;
        
        private Reason(String reasonStr) {
            reason = reasonStr;
        }
        
        @Override
        public String toString() {
            return reason;
        }
    }

    /**
     * Stays Integer.MIN_VALUE until setClientInfo answers. That same value returned by
     * setClientInfo is treated as failure. killService passes whatever value is stored to
     * killProcess.
     */
    private volatile int servicePid = Integer.MIN_VALUE;

    /**
     * Null means not bound. It is set only in onServiceConnected and cleared in
     * stopAndUnbindService. Readers copy it or null-check it before use.
     */
    private volatile IWnsService remoteService;

    /**
     * True from a successful bindService until onServiceConnected or an unbind. While it is set,
     * further startService calls return true without binding again.
     */
    private volatile boolean serviceConnecting = false;
    /**
     * Monitor that remoteService() waits on; onServiceConnected notifies it at the end of every
     * connect attempt, failed or not.
     */
    private volatile Object SERVICE_LOCK = new Object();

    /**
     * Cleared by stopAndKillService and set again by startService(Reason). onServiceDisconnected
     * schedules a restart only while it is true.
     */
    private volatile boolean userStartService  = true;
    
    private HandlerThreadEx eventCenter;
    /**
     * Runs on the event thread. setChanged is required before notifyObservers, because Observable
     * skips notification unless the changed flag is set.
     */
    private Callback eventCallback = new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (!onServiceEvent(msg)) {
                setChanged();
                notifyObservers(msg);
            }
            return false;
        }

    };

    /**
     * Thread that runs every ASYNC body. Because remoteService() can block here for minutes,
     * callers of the public methods are not blocked by binding.
     */
    private HandlerThreadEx requestCenter;
    private Callback requestCallback = new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }

    };
    
    /**
     * Holds the per-call timeout runnables, each posted with its RemoteCode as token. It also runs
     * the restart task after a disconnect.
     */
    private HandlerThreadEx timeoutMonitor;
    private Callback timeoutCallback = new Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }

    };
    
    /**
     * Monitored calls that are not yet finished, guarded by synchronizing on the set itself. Both
     * clear methods drain it.
     */
    private HashSet<RemoteCode> remoteCodeSet;
    
    /**
     * Shared by the disconnect path and Code's dead-object retry. execute() resets it to zero for
     * every new call, so the restart limit applies per call burst.
     */
    private volatile int restartTimes = 0;
    
    /**
     * Sent to the service as "wns.debug.ip" on each connection only, so a change takes effect at
     * the next connect.
     */
    private String mDebugServer = null;
    
    /**
     * Passed to the service in the start intent under "onStartCommandReturn".
     */
    private int onStartCommandReturn;
    
    /**
     * Null until the first foreground or background transition. When set, onServiceConnected
     * re-sends it, and remoteService() uses it to choose the bind-failure code.
     */
    protected Boolean isBackground = null;
    
    protected boolean wnsProbeBackground = false;
    
    protected boolean mIgnoreActivityVisibleCountChange = false;
    /**
     * Number of currently visible activities. Only the 0→1 and 1→0 transitions change the
     * background state.
     */
    private int  mActivityVisibleCount = 0; // 用来进行前后台判断的


    WnsServiceHost() {

    }

    /**
     * Must run before startService, because checkInit tests the flag set at the end. It creates
     * the three worker threads and registers wnsClientObserver so that config pushes update the
     * stored bind wait bounds.
     */
    protected void init(Client client) {

        long begin = System.currentTimeMillis();

        AccessCollector.getInstance().setClient(client);
        setClient(client);
        
        eventCenter = new HandlerThreadEx("Wns.Event.Notifier", true, android.os.Process.THREAD_PRIORITY_BACKGROUND, eventCallback);
        requestCenter = new HandlerThreadEx("Wns.Service.Invoker", true, android.os.Process.THREAD_PRIORITY_DEFAULT, requestCallback);
        timeoutMonitor = new HandlerThreadEx("Wns.Timeout.Monitor", true, android.os.Process.THREAD_PRIORITY_DEFAULT, timeoutCallback);
        
        remoteCodeSet = new HashSet<WnsServiceHost.RemoteCode>();

        addObserver(wnsClientObserver);
        initialized = true;

        long end = System.currentTimeMillis();

        PerfLog.w("WnsServiceHost init cost=" + (end - begin));
    }
    
    /**
     * Returns true to keep a message from the observers. Only RUNTIME_CHANGED is consumed; its
     * arg1 is forwarded as the run mode.
     */
    protected boolean onServiceEvent(Message msg) {

        if (msg.what == Const.Event.RUNTIME_CHANGED) {
            AccessCollector.getInstance().setRunMode(msg.arg1);
            return true;
        }

        return false;
    }
    

    /**
     * Starts the service with startService so it keeps running apart from the binding. Any
     * exception is only printed, so the bind that follows is still attempted.
     */
    private void initService() {

        try {
        	Intent intent = new Intent();
            WnsClientLog.v("WnsClient", "Service Prepared Flag = " + intent.getFlags());
            
            intent.putExtra("onStartCommandReturn", onStartCommandReturn);
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            ComponentName componentName = Global.startService(intent);
            
            WnsClientLog.v("WnsClient", "Service Prepared as <" + componentName + "> with flag = " + intent.getFlags());
            WnsClientLog.i("WnsClient", "Service prepared by startService(), and componentName is " + componentName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws IllegalStateException when init has not run. The result means a bind request was
     * accepted, not that the binder has arrived.
     */
    public boolean startService() throws  Native.NativeException{
        // 初始化检查
        checkInit();
        // 不阻塞式启动WNS服务
        return startService(false, null);
    }
    
    /**
     * @param autoDownloadNativeLibs 未使用
     * @param listener 启动结果回调，可以为null
     * @return boolean true  WNS服务启动动作成功 ， false WNS服务启动失败
     */
    private boolean startService(final boolean autoDownloadNativeLibs, final OnServiceStartListener listener) {
        // The start time is handed to BlackWhiteListHelper. Exceptions from the bind path are
        // logged and reported as false, and as SystemError to the listener.
        long begin = System.currentTimeMillis();
        BlackWhiteListHelper.getInstance().setWnsInitSystemTime(begin);

        // 只进行启动动作
        boolean resu = false;
        try {
            resu = startService(Reason.UserCall);
        } catch (Exception e) {
            WnsClientLog.e(TAG, "startService(Reason.Restart) exception  :" + e.getMessage());
        }

        if (listener != null) {
            listener.onServiceStarted(resu ? ServiceStartResult.Success:ServiceStartResult.SystemError);
        }

        long end = System.currentTimeMillis();
        PerfLog.w("startService  cost=" + (end - begin));

        return resu;
    }

    
    /**
     * Logs out every account, stops and unbinds the service, then kills its process.
     */
    public void stopAndKillService() {
        stopAndKillService(true);
    }
    
    
    /**
     * The flag chooses only whether the process is killed; logout of all accounts is always
     * requested.
     */
    private void stopAndKillService(boolean needKillProcess) {
        stopAndKillService(true, needKillProcess);
    }

    private void stopAndKillService(boolean needLogoutAll, boolean needKillProcess) {

        WnsClientLog.d("WnsClient", "Stop Service By User [ Logout = " + needLogoutAll + ", Kill = " + needKillProcess + " ]");
        
        if (needLogoutAll) {
            // Logout runs first, while the service may still be reachable. It also fails every
            // pending monitored call. It is sent directly, not queued, so it cannot rebind the
            // service after the stop below.
            RemoteData.LogoutArgs args = new RemoteData.LogoutArgs(-1, null, true, true);
            clearTimeoutMonitor(583);
            if (isServiceAlive()) {
                try {
                    remoteService.invoke(Const.IPC.Logout, args.toBundle(), null);
                } catch (RemoteException e) {
                }
            }
        }
        
        // Cleared before stopping so that any later onServiceDisconnected does not schedule a
        // restart.
        userStartService = false;
        stopService(Reason.UserCall);
        
        if (needKillProcess) {
            killService();
        }
    }

    /**
     * Synchronized on this, the same monitor used by the connect, disconnect and stop paths. If
     * bindService fails, it retries once after 100 ms, with the lock still held. When both tries
     * fail, it stops the service and returns false.
     */
    private boolean startService(Reason reason) {

        synchronized (this) {
            WnsClientLog.w("WnsClient", "Service START for " + reason);

            if (serviceConnecting) {
                WnsClientLog.w("WnsClient", "I'm Connecting now, Take it Easy, Man?");
                return true;
            }

            userStartService = true;
            initService();

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            
            
            
            boolean resu = Global.bindService(intent, this, Context.BIND_AUTO_CREATE);
            
            if(!resu)
            {
            	WnsClientLog.i(TAG, "bindService() first time failed!!");
            	
            	try {
        			Thread.sleep(100);
        		} catch (InterruptedException e) {
        		}
            	resu = Global.bindService(intent, this, Context.BIND_AUTO_CREATE);
            	
            	// 两次 bindService 都失败，停掉服务并通过 onServiceConnected(null) 通知调用方
            	if(!resu)
            	{
            		WnsClientLog.i(TAG, "bindService() second time failed too!!");
            		
            		stopService(Reason.SystemFatal);
            		
            		// After 200 ms the main thread runs onServiceConnected with a null binder.
            		// asInterface(null) yields null, so that handler fails, leaves remoteService
            		// null and still wakes any SERVICE_LOCK waiters.
            		new Handler(Global.getMainLooper()).postDelayed(new Runnable() {
						
						@Override
						public void run() {
							WnsClientLog.i(TAG, "bindService() twice failed , then inform the client by called onServiceConnected()");
							
							onServiceConnected(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"), null);
						}
					}, 200);
                    return false;
            	}
            }
            
            WnsClientLog.i(TAG, "bindService() success!!");
            
            // Marks the bind as in flight, so overlapping start requests return true instead of
            // binding twice.
            if (resu) {
                serviceConnecting = true;
            }

            return resu;
        }
    }


    /**
     * The alarm is stopped before the kill. killProcess only affects a process the caller is
     * permitted to kill.
     */
    private void killService() {

        WnsClientLog.e("WnsClient", "Service[" + servicePid + "] will be Terminated");

        WnsAlarm.stop();                     // 停掉定时
        android.os.Process.killProcess(servicePid);    // 杀进程
    }

    /**
     * Returns -1 while unbound, even if servicePid still holds the pid from an earlier connection.
     */
    public int getServicePid() {

        if (remoteService != null) {
            return servicePid;
        }

        return -1;
    }

    /**
     * Reads the "get.curSvr" entry from the service's extra info. Returns null when unbound, when
     * no map comes back, or when the IPC call fails.
     */
    public String getSvrAddress() {
        try {
            if (remoteService == null) {
                return null;
            }

            Map<String, String> rtMap = remoteService.getExtraInfo(new String[] { "get.curSvr" });
            if (rtMap == null) {
                return null;
            }

            return rtMap.get("get.curSvr");
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Returns 0 both when unbound and when the IPC call fails, so 0 cannot tell these cases apart.
     */
    public long getWid() {
        try {
            if (remoteService == null) {
                return 0;
            }

            return remoteService.getWid();
        } catch (RemoteException e) {
            return 0;
        }
    }
    
    /**
     * Returns the empty string when unbound or when the call fails.
     */
    public String getStatus(){
        try {
            if (remoteService == null) {
                return "";
            }
            return remoteService.getStatusInfo();
        } catch (RemoteException e) {
           return "";
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        synchronized (this) {

            try {
                WnsClientLog.e("WnsClient", "onServiceConnected, service=" + service);
                
                if (serviceConnecting) {
                    serviceConnecting = false;
                }
                remoteService = IWnsService.Stub.asInterface(service);

                boolean pingResult = remoteService.ping();
                if (!pingResult) {
                    WnsClientLog.w("WnsClient", "ping failed");
                    stopService(Reason.ClientError);
                }

                Bundle clientInfo = new Bundle();
                clientInfo.putParcelable("ipc.client.info", getClient());
                // This Messenger lets the service post events that reach eventCallback on the
                // event thread.
                clientInfo.putParcelable("ipc.client.notifier", eventCenter.getMessenger());

                servicePid = remoteService.setClientInfo(clientInfo);
                if (servicePid == Integer.MIN_VALUE) {
                    WnsClientLog.w("WnsClient", "setClientInfo failed");
                    stopService(Reason.ClientError);
                } else {
                    WnsClientLog.i("WnsClient", "Set Debug Server => " + mDebugServer);
                    remoteService.setExtraParams("wns.debug.ip", mDebugServer);
                    if (isBackground != null) {
                        WnsClientLog.i("WnsClient", "Set background => " + isBackground);
                        // setExtraParams only queues a Code on the request thread, so nothing
                        // blocks here while the lock on this is held.
                        setExtraParams("idle.timespan", String.valueOf(isBackground));
                    }
                }
            } catch (Exception e) {
                WnsClientLog.w("WnsClient", "", e);
                stopService(Reason.ClientError);
            }

            if (remoteService != null) {
                WnsClientLog.e("WnsClient", "onServiceConnected got a binder");
            }

            synchronized (SERVICE_LOCK) {
                SERVICE_LOCK.notifyAll();
            }
        }
    }

    /**
     * Serializes stops with starts and connects through the lock on this; failures are only
     * printed.
     */
    private void stopService(Reason reason) {

        synchronized (this) {
            try {
                WnsClientLog.w("WnsClient", "Service STOP for " + reason);
                stopAndUnbindService();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Unbinds first, then stops the service, each in its own try so one failure does not skip the
     * other. serviceConnecting is cleared so the next startService binds again. It is also called
     * from remoteService() without the lock on this.
     */
    private void stopAndUnbindService() {
        WnsClientLog.w(TAG, "stopAndUnbindService now" );
        serviceConnecting = false;

        try {

            Global.unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
            Global.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        remoteService = null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        synchronized (this) {
        	restartTimes++;

        	stopService(Reason.Disconnect);

        	if (userStartService) {

        		timeoutMonitor.getHandler().postAtFrontOfQueue(new Runnable() {
        			
        			@Override
        			public void run() {
        				// onServiceDisconnected时需要取消正在进行中的wns调用
        				clearTimeoutMonitorExcept(528);
        				try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
        				
        				// Service 重启超过3次则不再重启
        				if( restartTimes < Const.IPC.MaxRestartTimes)
        				{
	        				try {
	        					startService(Reason.Restart);
	        				} catch (Exception e) {
	        					WnsClientLog.e(TAG, "startService(Reason.Restart) exception  :" + e.getMessage());
	        				}
        				}
        			}
        		});
        	}
        }

        
    }

    /**
     * Checks only that a binder is held; it does not test whether the remote process is still
     * alive.
     */
    public boolean isServiceAvailable() {

        return remoteService != null;
    }

    /**
     * Adds a ping to the binder check. Any exception, such as a dead binder, counts as not alive.
     */
    public boolean isServiceAlive() {

        try {
            return isServiceAvailable() && remoteService.ping();
        } catch (Exception e) {
            // exception can be ignored
            WnsClientLog.e("WnsClient", "Remote Service is Dead");
            return false;
        }
    }
    
    /**
     * Length of one wait on SERVICE_LOCK, and the step by which each bind round's total wait
     * grows.
     */
    private static final long BIND_WAIT_TIME_INTERVAL = 20000;
    /**
     * Both bounds are reloaded from Option on every blocking remoteService() call; onConfigUpdate
     * writes them to Option.
     */
    private long bindWaitTimeMin = 20000;
    private long bindWaitTimeMax = 120000;
    private static final String BIND_FAIL_DIALOG_TITLE = "提示";
    private static final String BIND_FAIL_DIALOG_CONTENT = "异常情况导致应用无法正常启动，请尝试重启手机解决问题";

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * @return RemoteService  only if the Wns Service is alive
     * 
     */
    public IWnsService remoteService() {

        // 获取服务，若未连上，逐步延长等待时间重复尝试

        if (remoteService == null) {
            int count = 0;
            long waitTime = bindWaitTimeMin;
            long lastWaitTime = waitTime;
            long begin = System.currentTimeMillis();

            bindWaitTimeMin = Option.getLong("BindWaitTimeMin", 20000);
            bindWaitTimeMax = Option.getLong("BindWaitTimeMax", 120000);
            boolean resu = false;
            while (remoteService == null && count++ < SERVICE_START_THRESHOLD) {
                try {
                    // Only waits after an accepted bind use up the round's budget. A refused bind
                    // sleeps 1 s and leaves waitTime unchanged; an exception sleeps 5 s.
                    if (resu) {
                        waitTime -= BIND_WAIT_TIME_INTERVAL;

                        if (waitTime <= 0) {
                            // Gives up only once a round at least as long as the max has failed,
                            // and only if the bounds are ordered. With max below min it keeps
                            // unbinding with longer rounds until the attempt count runs out.
                            if (lastWaitTime >= bindWaitTimeMax && bindWaitTimeMax >= bindWaitTimeMin) {

                                WnsClientLog.w(TAG, "post delay to clean app user data");

                                mainHandler.postDelayed(new Runnable() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void run() {
                                        // From API 19, clearApplicationUserData wipes this app's
                                        // data and ends it. Older systems instead show a dialog
                                        // through the global listener.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                            WnsClientLog.w(TAG, "clean app user data to force stop app");
                                            ActivityManager am = (ActivityManager) Global.getApplicationContext()
                                                    .getSystemService(Context.ACTIVITY_SERVICE);
                                            am.clearApplicationUserData();
                                        } else {
                                            WnsClientLog.w(TAG, "warn user to restart device");
                                            Global.getGlobalListener().showDialog(BIND_FAIL_DIALOG_TITLE, BIND_FAIL_DIALOG_CONTENT);
                                        }

                                    }
                                }, 10000);
                                break;
                            }
                            WnsClientLog.w(TAG, "stop and unbind service ,wait time = " + lastWaitTime);
                            stopAndUnbindService();
                            lastWaitTime += BIND_WAIT_TIME_INTERVAL;
                            waitTime = lastWaitTime;
                        }
                    }
                   
                    // After an unbind this binds again. While a bind is in flight it returns true
                    // at once, so the loop simply waits another slice.
                    resu = startService(Reason.Restart);
                    if (resu) {
                        synchronized (SERVICE_LOCK) {
                            try {
                                if (remoteService == null) {
                                    // Rechecked under the lock so a notify that came just before
                                    // the wait is not missed; the timed wait bounds each slice to
                                    // 20 s.
                                    SERVICE_LOCK.wait(BIND_WAIT_TIME_INTERVAL);
                                }
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        SystemClock.sleep(1000);
                    }
                } catch (Exception e) {
                    WnsClientLog.e("WnsClient", "startService(Reason.Restart) exception  :" + e.getMessage());
                    SystemClock.sleep(5000);
                }

            }
            long end = System.currentTimeMillis();

            // toUin ends up as the key of the last map entry iterated. It stays 10000 when
            // unbound, because getLoginedAccounts then returns null.
            Map<Long, String> map = getLoginedAccounts();
            long toUin = 10000;
            if (map != null) {
                for (Map.Entry<Long, String> entry : map.entrySet()) {
                    toUin = entry.getKey();
                }
            }

            Statistic stat = AccessCollector.getInstance().create();
            stat.setValue(Statistic.ToUIN, toUin);
            stat.setValue(Statistic.CommandId, "wns.bind.fail");
            stat.setValue(Statistic.TimeCost, end - begin);
            // 603 前台时 bind 失败，602 其他情况 bind 失败
            int errCode = 0;
            if (remoteService == null) {
                errCode = (null != isBackground && !isBackground) ? 603 : 602;
            }
            stat.setValue(Statistic.ResultCode_i, errCode);
            AccessCollector.getInstance().collect(stat);
            WnsClientLog.i(TAG, "wns.bind.fail report to mm , errCode = " + errCode);
        }

        return remoteService;
    }

    /**
     * @param run Runnable executed in thread centre
     * 
     * <p>eq. Handler#post(Runnable)
     */
    protected void ASYNC(Runnable run) {
        requestCenter.getHandler().post(run);
    }
    
    /**
     * @param run Runnable executed in thread centre
     * 
     * <p>eq. Handler#postDelayed(Runnable, long)
     */
    protected void ASYNC(Runnable run, long delay) {
        requestCenter.getHandler().postDelayed(run, delay);
    }
    
    /**
     * This is the body posted to the single request thread. If the remote side died, the service
     * is dropped and code() is tried again. That retry rebinds through remoteService() and counts
     * as a restart, so it stops once the restart limit is reached. Other RemoteExceptions are only
     * logged.
     */
    protected abstract class Code implements Runnable {

        @Override
        public void run() {
            
            try {
                code();
            } catch(DeadObjectException e) {
                
                stopService(Reason.RemoteDead);
                if (++restartTimes < Const.IPC.MaxRestartTimes) {
                    run();
                }
            } catch (RemoteException e) {

                WnsClientLog.e(TAG, "Remote Code Exception : ", e);
            }
        }

        public abstract void code() throws RemoteException;
    }
    
    private void monitorRemoteCall(RemoteCode remoteCall) {
        
        if (remoteCall.getTimeout() > 1) {
            
            timeoutMonitor.getHandler().postAtTime(remoteCall, remoteCall, SystemClock.uptimeMillis() + remoteCall.getTimeout());
        }
        
        synchronized (remoteCodeSet) {
            
            remoteCodeSet.add(remoteCall);
        }
    }
    
    private void finishRemoteCall(RemoteCode remoteCall) {

        synchronized (remoteCodeSet) {
            
            timeoutMonitor.getHandler().removeCallbacks(remoteCall, remoteCall);
            remoteCodeSet.remove(remoteCall);
        }
    }
    
    /**
     * Acts both as the AIDL callback given to the service and as the timeout Runnable. The
     * finished flag keeps a terminal outcome from being delivered twice. Finishing removes the
     * call from monitoring and from reqMap and drops the callback, so late answers are ignored.
     */
    protected class RemoteCode extends IRemoteCallback.Stub implements Runnable {
        
        private RemoteData args;

        private RemoteCallback.LocalCallback callback;

        private int cmd;
        
        private long timeout = Const.IPC.DefAsyncTimeout;
        
        /**
         * Read and written under this instance's lock in isFinished and setFinished.
         */
        protected volatile boolean finished = false;
        
        /**
         * Becomes true only after invoke returns, which marks the call as delivered for
         * clearTimeoutMonitorExcept.
         */
        protected volatile boolean isWaitingRemote = false;
        
        /**
         * Code passed to onTimeout when the timer fires or binding gives up. The clear methods
         * overwrite it, for example with 583 at logout.
         */
        public int errorCode = 528;
        
        /**
         * Drawn from a static counter shared by every host. It is also written into the args as
         * their sequence number, so answers can be matched to calls.
         */
        int id = idGen.incrementAndGet();

        public RemoteCode(int cmd, RemoteData args, RemoteCallback.LocalCallback callback, long timeout) {
            
            setCmd(cmd);
            setArgs(args);
            setCallback(callback);
            setTimeout(timeout);
            setFinished(false);
            if (args != null) {
                args.setSeqNo(id);
            }
        }

        public RemoteCode(int cmd, RemoteData args, RemoteCallback.LocalCallback callback) {

            this(cmd, args, callback, Const.IPC.DefAsyncTimeout);
        }

        /**
         * Resets the shared restart counter, arms the timeout only when a callback exists, and
         * does the remote work on the request thread. If remoteService() gives up, the call fails
         * at once through run() with its current errorCode instead of waiting for the timer.
         */
        public void execute() {
            
            restartTimes = 0;
            
            if (getCallback() != null) {
                monitorRemoteCall(this);
            }
            
            ASYNC(new Code() {
                @Override
                public void code() throws RemoteException {
                    if (!isFinished()) {
                        
                        IWnsService service = remoteService();
                        
                        if (service != null) {
                            // Cleared before invoke and set after it, so a disconnect during the
                            // call itself does not count the call as delivered.
                            setWaitingRemote(false);
                            service.invoke(cmd, getArgs().toBundle(), RemoteCode.this);
                            setWaitingRemote(true);
                        } else {
                            timeoutMonitor.getHandler().removeCallbacks(this, this);
                            RemoteCode.this.run();  // remoteService not available
                        }
                    }
                }
            });
        }

        @Override
        public void onRemoteCallback(Bundle result) throws RemoteException {
            try {
                synchronized (this) {
                    RemoteCallback.LocalCallback localCallback = getCallback();

                    if (localCallback != null && !isFinished()) {

                        boolean finish = localCallback.onRemoteCallback(args, result);
                        setFinished(finish);
                    }
                }
            } catch (Exception e) {
                WnsClientLog.e("Binder", "Remote Exception Protection : ", e);
            }
        }

        @Override
        public void run() {

            synchronized (this) {

                RemoteCallback.LocalCallback localCallback = getCallback();

                if (localCallback != null && !isFinished()) {
                    
                    setFinished(true);
                    
                    localCallback.onTimeout(args, errorCode);
                }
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

        public boolean isFinished() {
            synchronized (this) {
                return finished;
            }
        }

        /**
         * Returns early when the value is unchanged, so finishing twice cleans up only once. On
         * finish it unschedules the timer, leaves remoteCodeSet, is removed from reqMap and drops
         * its callback.
         */
        public void setFinished(boolean finished) {
            
            if (this.finished == finished) return;
            
            synchronized (this) {
                this.finished = finished;    
            }
            
            if (finished) {
                
                finishRemoteCall(this);
                
                WnsServiceHost.this.finishedTransfer(this.id);
                
                setCallback(null);
            }
        }

        public boolean isWaitingRemote() {
            return isWaitingRemote;
        }

        public void setWaitingRemote(boolean isWaitingRemote) {
            this.isWaitingRemote = isWaitingRemote;
        }
    }

    public void auth(RemoteData.AuthArgs args, RemoteCallback.AuthCallback callback) {

        // Auth and oauth both send Const.IPC.Auth with the default async timeout; only the
        // callback type differs.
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
    
    public void bindUid(RemoteData.BindArgs args, RemoteCallback.LocalCallback callback) {
    	new RemoteCode(Const.IPC.bindUid, args, callback).execute();
    }
    
    private static AtomicInteger idGen = new AtomicInteger();
    
    /**
     * Only transfer registers calls here, so only transfers can be cancelled or checked by id.
     */
    private ConcurrentHashMap<Integer, RemoteCode> reqMap = new ConcurrentHashMap<Integer, RemoteCode>();
    
    /**
     * Monitors the call for 90000 ms plus the request's own timeout; for example, a timeout of
     * 15000 is monitored for 105000 ms. Returns the local id for cancelTransfer and hasCanceled.
     */
    protected int  transfer(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {
        RemoteCode value = new RemoteCode(Const.IPC.Transfer, args, callback, 90000 + args.getTimeout());
        
        int localId = value.id;  
        // The id lets the caller cancel. Any finish, normal or cancelled, removes it again, so
        // hasCanceled is also true after normal completion. It is stored before the call is
        // sent, since a quick answer can finish the call before execute() returns.
        reqMap.put(localId, value);
        value.execute();
        return localId;
    }

    /**取消请求 */
    protected void cancelTransfer(int req) {
        RemoteCode rc = reqMap.get(req);
        if (rc != null) {
            rc.setFinished(true);
        }
    }

    /**请求完成 */
    protected void finishedTransfer(int req) {
        reqMap.remove(req);
    }

    /**
     * Also true for ids that were never issued or that completed normally.
     */
    protected boolean hasCanceled(int req) {
        return !reqMap.containsKey(req);
    }

    /**
     * Uses the same timeout rule as transfer but is not entered in reqMap, so it cannot be
     * cancelled.
     */
    public void transferAnonymous(RemoteData.TransferArgs args, RemoteCallback.TransferCallback callback) {

        new RemoteCode(Const.IPC.TransferAnony, args, callback, 90000 + args.getTimeout()).execute();
    }
    
    public void reportLog(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback) {

        new RemoteCode(Const.IPC.ReportLog, args, callback).execute();
    }

    /**
     * Takes the same argument and callback types as reportLog and differs only in the command
     * sent.
     */
    public void uploadFile(RemoteData.ReportLogArgs args, RemoteCallback.ReportLogCallback callback) {

        new RemoteCode(Const.IPC.UploadFile, args, callback).execute();
    }

    /**
     * Fails every pending monitored call with 583 before queuing the logout. The timeout is
     * Const.IPC.LogoutAsyncTellServerTimeout when the server is to be told, otherwise
     * LogoutAsyncTimeout.
     */
    public void logout(RemoteData.LogoutArgs args, RemoteCallback.LogoutCallback callback) {

        WnsClientLog.w("WnsClient", "Clear All Pendin' Request For LOGOUT");
        
        clearTimeoutMonitor(583);
        
        long timeout = Const.IPC.LogoutAsyncTimeout;
        if (args.isTellServer()) {
            timeout = Const.IPC.LogoutAsyncTellServerTimeout;
        }
       
        new RemoteCode(Const.IPC.Logout, args, callback, timeout).execute();
    }
    
    /**
     * Copies and empties the set under its lock, then fails each call outside it. This is needed
     * because run() reaches finishRemoteCall, which takes the same lock, and the callback code
     * should not run while it is held. Calls already finished are skipped inside run().
     */
    public void clearTimeoutMonitor(int errorCode) {
        Set<RemoteCode> codes = null;
        
        synchronized (remoteCodeSet) {
            
            codes = new HashSet<RemoteCode>(remoteCodeSet);
            remoteCodeSet.clear();
        }

        if (codes != null) {
            for (RemoteCode remoteCall: codes) {
                timeoutMonitor.getHandler().removeCallbacks(remoteCall, remoteCall);
                remoteCall.errorCode = errorCode;
                remoteCall.run();
            }
        }
    }
    
    /**
     * Like clearTimeoutMonitor, but it fails only calls already delivered to the service and keeps
     * the rest pending.
     */
    private void clearTimeoutMonitorExcept(int errorCode) {
        Set<RemoteCode> codes = null;
        
        synchronized (remoteCodeSet) {
            
            codes = new HashSet<RemoteCode>();
            
            for(Iterator<RemoteCode> it = remoteCodeSet.iterator(); it.hasNext(); ) {
                RemoteCode remoteCall = it.next();
                if (remoteCall.isWaitingRemote()) {
                    codes.add(remoteCall);
                    it.remove();
                }
            }
        }

        if (codes != null) {
            for (RemoteCode remoteCall: codes) {
                timeoutMonitor.getHandler().removeCallbacks(remoteCall, remoteCall);
                remoteCall.errorCode = errorCode;
                remoteCall.run();
            }
        }
    }

    /**
     * Returns null when unbound, when the IPC call fails, or when the returned map has the wrong
     * type.
     */
    public Map<Long, String> getLoginedAccounts() {
        if (!isServiceAvailable()) {
            return null;
        }
        try {
            return remoteService.getLoginedAccounts();
        } catch (RemoteException e) {
            return null;
        } catch (ClassCastException e) {
            WnsClientLog.e("WnsClient", "Cannot use the Map", e);
            return null;
        }
    }

    /**
     * A ticket fetched from the service, even a null one, is written to the AccountDB cache. The
     * cache is read when unbound or when the call fails.
     */
    public A2Ticket getA2Ticket(String nameAccount) {
        if(isServiceAvailable()) {
            try {
                A2Ticket result =  remoteService.getA2Ticket(nameAccount);
                AccountDB.cacheA2Ticket(nameAccount, result);
                WnsClientLog.i(TAG, "getA2 from wns " + (null == result));
                return result;
            } catch (RemoteException e) {
            }
        }
        WnsClientLog.i(TAG, "getA2 from db cache");
        return AccountDB.getCachedA2Ticket(nameAccount);
    }
    
    // 获取当前wns服务侧登陆账号A2票据的map集合
    @SuppressWarnings("unchecked")
    public HashMap<AccountInfo, A2Ticket> getA2TicketList() {
    	if (isServiceAvailable()) {
    		// 获取当前访问WNS的账号列表
    		List<AccountInfo> accountList = AccountDB.getAccountList();
    		int len = accountList == null ? 0 : accountList.size();
    		// 只收集有意义的账号票据
    		if (len < 1) return null;
    		String[] nameAccounts = new String[len];
    		for (int i = 0; i < len; i++) {
    			nameAccounts[i] = accountList.get(i).getNameAccount();
    		}
    		try {
    			//获取服务侧的票据A2
    			return (HashMap<AccountInfo, A2Ticket>)remoteService.getA2TicketList(nameAccounts);
    		} catch (RemoteException e) {
    		} catch (ClassCastException e) {
    		}
    	}
    	return AccountDB.getCachedA2TicketList();
    }

    @Deprecated
    public B2Ticket getB2Ticket(long uin) {
        return getB2Ticket(uin, 0);
    }
    
    /**
     * Rejects Const.LoginType.NONE. The service lookup uses only the uin; loginType matters only
     * for the cache fallback.
     */
    public B2Ticket getB2Ticket(long uin, int loginType) {
		if(loginType == Const.LoginType.NONE) 
			throw new IllegalArgumentException("please use proper loginType , see Const.LoginType for more info" );
        if(isServiceAvailable()){
            try {
                B2Ticket result = remoteService.getB2Ticket(uin);
                WnsClientLog.i(TAG, "getB2 from wns " + (null == result));
                return result;
            } catch (RemoteException e) {
            }
        } 
        WnsClientLog.i(TAG, "getB2 from db cache ");
        return AccountDB.getCachedB2Ticket(uin, loginType);
    }
        
    /**
     * The uid must parse as a long; otherwise this logs and returns null.
     */
    public B2Ticket getB2Ticket(String uid, int loginType) {
    	try {
			return getB2Ticket(Long.parseLong(uid), loginType);
		} catch (NumberFormatException e) {
			
			WnsClientLog.e(TAG, "getB2Ticket with invalid uid", e);
		}
    	return null;
    }

    /**
     * Fire and forget: runs on the request thread, may wait there for binding, and is dropped if
     * binding gives up.
     */
    public void setPushState(final long uin, final boolean pushEnabled, final int pushFlag) {
        ASYNC(new Code() {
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
     * The logged cost covers only queuing the work, not the remote call.
     */
    public void setExtraParams(final String key, final String value) {

        long begin = System.currentTimeMillis();
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    service.setExtraParams(key, value);
                }
            }
        });
        long end=System.currentTimeMillis();
        PerfLog.w("setExtraParams cost="+(end-begin));
    }
    
    public void setGuestMode(final long uin, final boolean guestMode) {
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                WnsClientLog.i("WnsClient", "setGuestMode: uin=" + uin + "  ,  guestMode: " + guestMode);
                IWnsService service = remoteService();
                if (service != null) {
                    service.setGuestMode(uin, guestMode);
                }
            }
        });
    }

    /**
     * Returns 0 both when unbound and when the call fails.
     */
    public int getServerState() {        
        if (isServiceAvailable()) {
            try {
                return remoteService.getServerState();
            } catch (RemoteException e) {
                return 0;
            }
        }else {
            return 0;
        }
    }

    public Map<String, Map<String, Object>> getConfigMap() {
        if (isServiceAvailable()) {
            try {
                return remoteService.getConfig();
            } catch (RemoteException e) {
                return null;
            }
        }else {
            return null;
        }
    }
    
    private Settings settings = new Settings();
    
    /**
     * Registered in init. Only config updates act: they save the bind wait bounds so the next
     * blocking remoteService() call uses them.
     */
    WnsObserver wnsClientObserver =  new WnsObserver() {
        
        @Override
        public void onServiceConnected(long pid) {
        }
        
        @Override
        public void onOtherEvent(Message msg) {
        }
        
        @Override
        public void onExpVersionLimit(int reason, String string, String url) {
        }
        
        @Override
        public void onConfigUpdate(Map<String, Map<String, Object>> configMap) {
            settings.onConfigUpdate(configMap);
            Option.putLong("BindWaitTimeMin", settings.getLong("BindWaitTimeMin", 20000));
            Option.putLong("BindWaitTimeMax", settings.getLong("BindWaitTimeMax", 120000));
            Option.commit();
        }

        @Override
        public void onAuthFailed(String nameAccount, int errCode) {
        }

        @Override
        public void onInternalError(int reason, String where) {
        }

        @Override
        public void onSuicideTime(int pid) {
        }

        @Override
        public void onWnsHeartbeat(int h, long code) {
        }

        @Override
        public void onlineStateUpdate() {
        }

        @Override
        public void onServerLoginFailed(long uin, int errCode, String errorMessage) {
        }

        @Override
        public void onServerLoginSucc(long uin, int paramInt2) {
        }

        @Override
        public void onServerStateUpdate(int oldState, int newState) {
        }
        
    };

    public Client getClient() {
        return client;
    }
    
    public void setClient(Client client) {
        this.client = client;
    }
    
    /**
     * Shows the toast only when a debug server is set. Toast needs a thread with a Looper,
     * normally the main thread.
     */
    private void devEnvironmentTips() {
        if (TextUtils.isEmpty(mDebugServer)) {
            return;
        }
        
        /**测试环境水印显示 */
        Toast toast = Toast.makeText(Global.getContext(), "正在使用测试环境", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.RIGHT | Gravity.BOTTOM, 0, 10);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
    
    /**
     * The stored server reaches the service only at the next onServiceConnected.
     */
    public void setDebugServer(final String debugServer) {
        this.mDebugServer = debugServer;
        devEnvironmentTips();
    }
    
    public void setTimer(final String id, final long start, final long end, final boolean wifiOnly) {
        
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    int re = service.setTimer(id, start, end, wifiOnly);
                    WnsClientLog.i("WnsClient", "set wns Timer=" + re + ", id=" + id + ",start=" + start + ",end=" + end + ",now=" + System.currentTimeMillis());
                }
            }
        });
    }
    
    public void removeTimer(final String id) {
        
        ASYNC(new Code() {
            @Override
            public void code() throws RemoteException {
                IWnsService service = remoteService();
                if (service != null) {
                    int re = service.removeTimer(id);
                    WnsClientLog.i("WnsClient", "remove wns Timer=" + re + ",id=" + id);
                }
            }
        });
    }
    
    /**
     * Synchronous and does not bind; returns false when unbound or when the call fails.
     */
    public boolean checkTimer(final String id) {
        if (isServiceAvailable()) {
            try {
                return remoteService.checkTimer(id);
            } catch (RemoteException e) {
                return false;
            }
        }else{
            return false;
        }
    }
    

    protected void setPush(RemoteData.RegPushArgs args, RemoteCallback.LocalCallback callback) {
        new RemoteCode(Const.IPC.SetPush, args, callback).execute();
    }
    
    /**
    *  初始化检查
    */
    
    private volatile boolean initialized = false;
    /**
     * initialized is volatile and is set as the last step of init, so any thread sees it only
     * after the worker threads exist.
     */
    private void checkInit() {
    	if(!initialized) {
    		throw new IllegalStateException("call WnsService.initWnsWithAppInfo(...) to initialize wns first");
    	}
    }

    /**
     * Dispatches only on the 0→1 and 1→0 edges, and only when ignore is false. For example, counts
     * 0→1→2→1→0 give one foreground event and one background event. A change made with ignore
     * moves the count but fires nothing.
     */
    protected void updateActivityVisibleCount(boolean increase, boolean ignore) {
        if (increase) {
            int bakCount  = mActivityVisibleCount;
            mActivityVisibleCount++;
            if (bakCount == 0 && !ignore) { // 原来为0，使用increase
                dispatchApplicationEnterForeground();
            }
        } else {
            mActivityVisibleCount--;
            if (mActivityVisibleCount == 0 && !ignore) { // 减为0，使用decrease
                dispatchApplicationEnterBackground();
            }
        }
    }
    
    private void dispatchApplicationEnterForeground() { 
        // 应用由后台进入前台，其可见 Activity 数从 0 变为 1.
        WnsClientLog.w(TAG, "dispatchApplicationEnterForeground");
        setBackground(false);
        WnsCrashProtectUtil.turnToFrontRecord();
    }
    
    private void dispatchApplicationEnterBackground() {
        // 应用从前台进入后台，其可见 Activity 数变为 0
        WnsClientLog.w(TAG, "dispatchApplicationEnterBackground");
        setBackground(true);
        WnsCrashProtectUtil.turnToBackgroudRecord();
    }
    
    /**
     * Stored first so a later connection can resend it. It is then queued to the service as
     * "idle.timespan" with the text "true" or "false".
     */
    protected void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
        setExtraParams("idle.timespan", String.valueOf(isBackground));
    }

    /**
     * From API 11 it asks the activity directly. On older systems a nonzero
     * changing-configurations mask counts as a configuration change.
     */
    protected boolean isActivityConfigChanging(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            return activity.isChangingConfigurations();
        } else {
            return activity.getChangingConfigurations() != 0;
        }
    }
	
	/**
	 * Receives Success or SystemError from the start path in this class.
	 */
	public interface OnServiceStartListener {
		public void onServiceStarted(ServiceStartResult result);
	}
	
}
