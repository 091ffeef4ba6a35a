/*
 * Runs as a daemon service that starts the WNS main service and answers push-activation requests.
 * onStartCommand runs the daemon superclass or drops foreground state, then startMe reads a scene
 * from the intent. For scene 2 with a valid uin, startMe posts a message to a static main-looper
 * handler. That handler checks the logged-in user, then either acknowledges at once via a
 * broadcast to the package in CONST_QQ_PKG, or arms a timeout and waits for pushReceiver's local
 * push broadcast. The handler, pushReceiver and lastQQPushUin are static, so every instance and
 * receiver shares that state.
 */
package com.tencent.wns.export;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.AbstractBizServant;
import com.tencent.wns.service.WnsBinder;
import com.wns.daemon.service.ForegroundDaemonService;
import com.wns.daemon.util.DaemonLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmptyService extends ForegroundDaemonService {

    private static final String TAG = "EmptyService";

    /**
     * Per instance: startMe sends the WNS start intent only while this is false, so a service
     * instance starts it at most once however often onStartCommand runs.
     */
    private boolean started = false;

    /**
     * Only JSON entries whose pushtype is one of these values are turned into push data by
     * parsePushActData; other types are logged and skipped.
     */
    private static final List<Integer> PUSH_ACT_TYPE = Arrays.asList(1, 2, 4);
    /**
     * Written by startMe when a scene-2 start carries a uin, and read when a push broadcast
     * arrives, to decide between RET_SUCC and RET_DIFF_UIN.
     */
    private static long lastQQPushUin = 0L;

    private static final String PARAM_FROM = "param_from";
    public static final String PARAM_UIN = "param_uin";
    public static final String PARAM_SCENE = "param_scene";
    public static final String PARAM_RETCODE = "param_ret";
    public static final String PARAM_PUSH_COUNT = "param_push_count";
    public static final String PARAM_PUSH_DATA = "param_push_data";//json string

    private static final String CONST_QQ_PKG = "com.tencent.mobileqq";
    private static final String CONST_QQ_RECEIVER_ACTION = "com.tencent.mobileqq.qzone.ACTION_CALL_QZONE_WNS";

    private static final int RET_SUCC = 0x0;

    private static final int RET_SHIFT = 0x7d0;
    /**
     * Added to result or scene codes to mark a variant in reports. For example, RET_NO_PUSH 0xbbd
     * (3005) is reported as 13005 when the request carried push JSON.
     */
    private static final int RET_REPORT_SHIFT = 0x2710;
    private static final int RET_DIFF_UIN = 0xbb9;
    private static final int RET_FAIL = 0xbba;
    private static final int RET_GUEST = 0xbbb;
    private static final int RET_PUSH_CLOSE = 0xbbc;
    private static final int RET_NO_PUSH = 0xbbd;
    private static final int RET_PUSH_ACT_DATA_INVALID = 0xbbe;
    private static final int RET_PUSH_ACT_NOTIFY_FAIL = 0xbbf;
    private static final int RET_NOT_LOGIN = 0xbc0;
    private static final int RET_NOT_SUPPORT = 0xbc1;

    private static final int MSG_LOGIN_BROADCAST = 0x0;
    private static final int MSG_RECV_PUSH_BROADCAST = 0x1;
    private static final int MSG_WAIT_TIMEOUT = 0x2;

    /**
     * Both values are read once, when the class loads, so later config changes have no effect. The
     * wait for a push is their product: 1500 * 6 = 9000 ms by default.
     */
    private static final long QQ_PUSH_BROADCAST_DELAY = ConfigManager.getInstance().getWnsSettingCfg("PushActiveCheckDelay", 1500L);
    private static final int QQ_PUSH_BROADCAST_TRY_TIME = (int)ConfigManager.getInstance().getWnsSettingCfg("PushActiveCheckTimes", 6L);

    private Random random = new Random(System.currentTimeMillis());

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    /**
     * All push-activation state changes happen on the main looper, so the three message kinds run
     * one at a time and do not race over the pending MSG_WAIT_TIMEOUT.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_BROADCAST:
                    // Default result code, sent if no branch below replaces it. msg.obj is a Pair
                    // of the uin and the optional push JSON built in startMe.
                    int ret = RET_NO_PUSH;
                    Pair<Long, String> uinPushData = (Pair<Long, String>) msg.obj;
                    // When the request carried non-empty JSON, every result sent for it, including
                    // a later timeout, gets RET_REPORT_SHIFT added.
                    boolean needShift = !TextUtils.isEmpty(uinPushData.second);
                    long loginUin = uinPushData.first;
                    boolean success = true;
                    // Checks run in order: no login user, a different uin, guest account, push
                    // disabled. Only a user who passes all four reaches push delivery.
                    AbstractBizServant bizServant = WnsBinder.Instance.getLoginUser();
                    if (null != bizServant) {
                        if (bizServant.getAccountUin() != loginUin) {
                            ret = RET_DIFF_UIN;
                        } else if (bizServant.isGuest()) {
                            ret = RET_GUEST;
                        } else if (!bizServant.isPushEnabled()) {
                            ret = RET_PUSH_CLOSE;
                        } else {
                            // startMe sets arg2 to 1, so the net-detect local broadcast goes out
                            // once per request, before the push data is handled.
                            if (msg.arg2 > 0) {
                                WnsLog.i(TAG, "notify detect net");
                                msg.arg2 = 0;
                                LocalBroadcastManager.getInstance(Global.getContext()).sendBroadcast(new Intent(Const.Push.BROADCASTER_WNS_RECV_PUSH_ACT));
                            }
                            // Push JSON is delivered only when the PushActiveShow setting equals
                            // 1. The result is 0 if bizServant accepts the parsed entries,
                            // otherwise RET_PUSH_ACT_NOTIFY_FAIL. An empty or unparsable array
                            // gives RET_PUSH_ACT_DATA_INVALID.
                            if (null != uinPushData.second && ConfigManager.getInstance().getWnsSettingCfg("PushActiveShow", 0L) == 1L) {
                                List<Pair<byte[], Long>> pushActData = EmptyService.parsePushActData(uinPushData.second);
                                if (null != pushActData && !pushActData.isEmpty()) {
                                    WnsLog.i(TAG, "showing " + pushActData.size() + " act pushes");
                                    EmptyService.reportPushActCount("wns.push.act.data.count", loginUin, pushActData.size());
                                    boolean pushed = bizServant.onPushArrivedData(pushActData, (byte)2);
                                    ret = pushed ? 0 : RET_PUSH_ACT_NOTIFY_FAIL;
                                } else {
                                    WnsLog.i(TAG, "ivalid push json string＝" + uinPushData.second);
                                    msg.obj = new Pair<>(uinPushData.first, null);
                                    ret = RET_PUSH_ACT_DATA_INVALID;
                                }
                            } else if (EmptyService.pushActUseNetDetect()) {
                                WnsLog.i(TAG, "Settings.PUSH_ACT_SHOW closed,or null push json=" + uinPushData.second + ",use net detect open , waiting for push");
                                success = false;
                            } else {
                                WnsLog.i(TAG, "reject this push act, json = " + uinPushData.second);
                                ret = RET_NOT_SUPPORT;
                            }
                        }
                    } else {
                        WnsLog.i(TAG, "not login");
                        ret = RET_NOT_LOGIN;
                    }
                    if (!success) {
                        WnsLog.i(TAG, "delay " + (QQ_PUSH_BROADCAST_DELAY * QQ_PUSH_BROADCAST_TRY_TIME ) + "s to wait push,uin=" + loginUin);
                        // Only one timeout is pending at a time. A new request cancels the older
                        // wait, so that earlier uin never gets its timeout ack.
                        if (handler.hasMessages(MSG_WAIT_TIMEOUT)) {
                            WnsLog.i(TAG, "remove a pending timeout msg");
                            handler.removeMessages(MSG_WAIT_TIMEOUT);
                        }
                        // The timeout carries the uin in obj and the shift flag in arg1, because
                        // needShift must still be known when MSG_WAIT_TIMEOUT runs later.
                        Message wait4push = handler.obtainMessage(MSG_WAIT_TIMEOUT, loginUin);
                        wait4push.arg1 = needShift ? 1 : 0;
                        handler.sendMessageDelayed(wait4push, QQ_PUSH_BROADCAST_DELAY * QQ_PUSH_BROADCAST_TRY_TIME);
                        break;
                    }
                    EmptyService.sendPushAck2QQ(loginUin, ret, needShift);
                    break;
                case MSG_RECV_PUSH_BROADCAST:
                    // A push counts only while a timeout is pending; removing the timeout means
                    // this push gives the request's only ack. Pushes with no pending wait are just
                    // logged.
                    if (handler.hasMessages(MSG_WAIT_TIMEOUT)) {
                        handler.removeMessages(MSG_WAIT_TIMEOUT);
                        long msgUin = Long.valueOf(msg.obj.toString());
                        // msg.obj holds the uin from pushReceiver. It matches only if it equals
                        // the uin of the latest scene-2 start. This path uses the two-argument
                        // ack, so no RET_REPORT_SHIFT is added.
                        int result = (msgUin == lastQQPushUin) ? RET_SUCC : RET_DIFF_UIN;
                        EmptyService.sendPushAck2QQ(msgUin, result);
                        // arg1 is the push count from the local broadcast; reportPushActCount
                        // sends one report per push.
                        EmptyService.reportPushActCount("wns.push.act.count", msgUin, msg.arg1);
                    } else {
                        WnsLog.i(TAG, "has no pending push act");
                    }
                    break;
                case MSG_WAIT_TIMEOUT:
                    // No push arrived within the delay, so the request is acknowledged as
                    // RET_NO_PUSH, shifted if arg1 was set to 1 from needShift.
                    long uin = Long.parseLong(msg.obj.toString());
                    WnsLog.i(TAG, "wait for push timeout uin=" + uin);
                    EmptyService.sendPushAck2QQ(uin, RET_NO_PUSH, msg.arg1 == 1);
                    break;
                default:
                    super.handleMessage(msg);
                    WnsLog.i(TAG, "unknown msg " + msg);
                    break;
            }
        }
    };

    /**
     * Builds one (encoded bytes, addTime) pair per accepted array entry. Every key of the entry is
     * copied into a UniAttribute with utf-8 names and encoded. Null or empty input gives an empty
     * list.
     */
    private static List<Pair<byte[], Long>> parsePushActData(String json) {
        WnsLog.i(TAG, "parsePushActData=" + json);
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }
        List<Pair<byte[], Long>> datas;
        try {
            JSONArray arr = new JSONArray(json);
            datas = new ArrayList<>();
            int len = arr.length();
            long addTime = 0;
            for (int i = 0; i < len; i++) {
                JSONObject jsonApp = arr.getJSONObject(i);
                if (null != jsonApp) {
                    // getInt and getLong throw if "pushtype" or "addTime" is missing or not
                    // numeric. The catch below then returns an empty list and drops entries that
                    // were already parsed.
                    int pushType = jsonApp.getInt("pushtype");
                    if (PUSH_ACT_TYPE.contains(pushType)) {
                        addTime = jsonApp.getLong("addTime");
                        Iterator<String> iterator = jsonApp.keys();
                        if (null != iterator && iterator.hasNext()) {
                            UniAttribute uniAttr = new UniAttribute();
                            uniAttr.setEncodeName("utf-8");
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                uniAttr.put(key, jsonApp.get(key));
                            }
                            datas.add(new Pair<>(uniAttr.encode(), addTime));
                        }
                    } else {
                        WnsLog.i(TAG, "unknown push act type " + pushType);
                    }
                }
            }
        } catch (Throwable e) {
            // Any parse or encode failure is logged and yields an empty list, which the login
            // handler reports as RET_PUSH_ACT_DATA_INVALID.
            WnsLog.e(TAG, "", e);
            datas = Collections.emptyList();
        }
        return datas;
    }

    /**
     * Sends count separate forced reports instead of one with a count field; a count of zero or
     * less sends nothing.
     */
    private static void reportPushActCount(String cmd, long uin, int count) {
        WnsLog.i(TAG, "report push active " + cmd + ", count=" + count + ",uin=" + uin);
        for (int i = 0; i < count; i++) {
            AccessCollector.getInstance().reportForce(cmd, uin, 0, 0);
        }
    }

    /**
     * Always records a forced "wns.push.broad" report with the result code, then broadcasts the
     * uin and code to the fixed action and package so only that package receives it.
     */
    private static void sendPushAck2QQ(long uin, int ret) {
        WnsLog.i(TAG, "send broadcast to notify qq uin = " + uin + ", ret=" + ret);
        AccessCollector.getInstance().reportForce("wns.push.broad", uin, ret, 0);
        Intent intent = new Intent();
        intent.setAction(CONST_QQ_RECEIVER_ACTION);
        intent.setPackage(CONST_QQ_PKG);
        intent.putExtra(PARAM_UIN, uin);
        intent.putExtra(PARAM_RETCODE, ret);
        Global.sendBroadcast(intent);
        WnsLog.i(TAG, "send broadcast to notify qq uin = " + uin + ", ret=" + ret + ",end");
    }

    /**
     * Applies the optional RET_REPORT_SHIFT before delegating; for example RET_GUEST 0xbbb (3003)
     * becomes 13003 when shiftReport is true.
     */
    private static void sendPushAck2QQ(long uin, int ret, boolean shiftReport) {
        WnsLog.i(TAG, "send broadcast to notify qq uin = " + uin + ", ret=" + ret + ", shiftRet=" + shiftReport);
        sendPushAck2QQ(uin, shiftReport ? (ret + RET_REPORT_SHIFT) : ret);
    }

    /**
     * Turns a local push broadcast into MSG_RECV_PUSH_BROADCAST on the handler, with the push
     * count in arg1 and the uin in obj.
     */
    private static final BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The PushActiveUseDetect setting is checked again on each receive, so turning it off
            // after registration stops forwarding. A missing uin extra arrives as 0.
            if (ConfigManager.getInstance().getWnsSettingCfg("PushActiveUseDetect", 0L) == 1L && null != intent && Const.Push.BROADCASTER_WNS_RECV_PUSH.equalsIgnoreCase(intent.getAction())) {
                long uin = intent.getLongExtra(PARAM_UIN, 0L);
                int pushCount = intent.getIntExtra(PARAM_PUSH_COUNT, 0);
                WnsLog.i(TAG, "recv localbroadcast push uin = " + uin + ",pushCount=" + pushCount);
                handler.obtainMessage(MSG_RECV_PUSH_BROADCAST, pushCount, 0, Long.valueOf(uin)).sendToTarget();
            }
        }
    };

    /**
     * Daemon start and foreground state follow the StartDaemon2 setting on every start command.
     * Non-internal intents then go through startMe.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (shouldStartDaemon()) {
                WnsLog.i(TAG, "starting daemon");
                super.onStartCommand(intent, flags, startId);
            } else {
                WnsLog.i(TAG, "stopping foreground");
                stopForeground(true);
            }
            if (!isInternalStart(intent)) {
                startMe(intent);
            } else {
                WnsLog.i(TAG, "internal start");
            }
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
        // 0 is Service.START_STICKY_COMPATIBILITY. Exceptions from any step above are logged and
        // swallowed, so a start command never crashes the process.
        return 0;

    }

    @Override
    public void onCreate() {
        try {
            // pushReceiver is registered only when net detection is enabled at creation time; the
            // handler then gets push broadcasts only in that mode.
            if (ConfigManager.getInstance().getWnsSettingCfg("PushActiveUseDetect", 0L) == 1L) {
                LocalBroadcastManager.getInstance(Global.getContext()).registerReceiver(pushReceiver, new IntentFilter(Const.Push.BROADCASTER_WNS_RECV_PUSH));
            }
            // The daemon's logging goes through WnsLog, and the superclass onCreate runs only when
            // the daemon is enabled.
            if (shouldStartDaemon()) {
                DaemonLogger.setLogger(new DaemonLogger.IDaemonLog() {
                    @Override
                    public void i(String className, String method) {
                        WnsLog.i(className, method);
                    }

                    @Override
                    public void d(String className, String method) {
                        WnsLog.d(className, method);
                    }

                    @Override
                    public void w(String className, String method) {
                        WnsLog.w(className, method);
                    }

                    @Override
                    public void e(String className, String method, Throwable tr) {
                        WnsLog.e(className, method, tr);
                    }
                });
                super.onCreate();
            }
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // pushReceiver is static but is unregistered when any instance is destroyed; a later
            // onCreate registers it again if the setting is still on.
            LocalBroadcastManager.getInstance(Global.getContext()).unregisterReceiver(pushReceiver);
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            super.onTrimMemory(level);
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        try {
            super.onRebind(intent);
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);
        } catch (Throwable e) {
            WnsLog.e(TAG, "", e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Works out the start scene from extras: PARAM_SCENE first, then "start_source", else 1. A
     * null intent leaves -1, which is still reported.
     */
    private void startMe(Intent intent) {
        int startScene = -1;
        // Records whether WNS had already been started before this call, so reportStartSource can
        // tell a first start from a repeat.
        boolean prevStart = started;
        try {
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    if (bundle.containsKey(PARAM_SCENE)) {
                        WnsLog.i(TAG, "scene from param_scene");
                        startScene = intent.getIntExtra(PARAM_SCENE, 1);
                    } else if (bundle.containsKey("start_source")) {
                        WnsLog.i(TAG, "scene from start_source");
                        startScene = intent.getIntExtra("start_source", 1);
                    } else {
                        WnsLog.i(TAG, "scene from no key");
                        startScene = 1;
                    }
                } else {
                    WnsLog.i(TAG, "intent has no extra");
                    startScene = 1;
                }
            }
            WnsLog.i(TAG, "start scene = " + startScene + ", started＝" + started);
            // Scene 2 is the push-activation request. A uin below 10000, or the -1 default when
            // missing, is ignored and gets no ack.
            if (2 == startScene) {
                long notifyUin = intent.getLongExtra(PARAM_UIN, -1);
                WnsLog.i(TAG, "qq push start uin=" + notifyUin);
                if (notifyUin >= 10000) {
                    lastQQPushUin = notifyUin;
                    // The optional push JSON travels with the uin in a Pair; the handler reads
                    // arg2 = 1 as "send the net-detect broadcast once".
                    Message braodcast = handler.obtainMessage(MSG_LOGIN_BROADCAST, new Pair<>(notifyUin, intent.getStringExtra(PARAM_PUSH_DATA)));
                    braodcast.arg1 = QQ_PUSH_BROADCAST_TRY_TIME + 1;
                    braodcast.arg2 = 1;
                    handler.sendMessage(braodcast);
                }
            }
            // The scene is forwarded to WnsMain as "start_source", the same key startMe reads as
            // its fallback.
            if (!started) {
                WnsLog.i(TAG, "starting wns");
                Intent startIntent = new Intent();
                startIntent.setComponent(new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"));
                startIntent.putExtra("start_source", startScene);
                Global.startService(startIntent);
                started = true;
            }
        } catch (Throwable e) {
            WnsLog.e(TAG, " ", e);
        }
        // Runs outside the try, so a start attempt is still sampled for reporting even when it
        // failed.
        reportStartSource(startScene, prevStart);
    }

    /**
     * Reports about one start in AccReportSamples (20 by default). A negative nextInt() still
     * gives a 0 remainder when it divides evenly. Repeat starts are reported as scene +
     * RET_REPORT_SHIFT, e.g. scene 5 becomes 10005.
     */
    private void reportStartSource(int scene, boolean started) {
        int samples = (int)ConfigManager.getInstance().getWnsSettingCfg("AccReportSamples", 20L);
        if (random.nextInt() % samples == 0) {
            AccessCollector.getInstance().reportForce("wns.start.source.all", 0L, started ? (scene + RET_REPORT_SHIFT) : scene, 0);
        }
    }

    /**
     * These fixed values configure the ForegroundDaemonService superclass; a port of 0 is what is
     * returned here.
     */
    @Override
    public int getConnMax() {
        return 15;
    }

    @Override
    public int getConnIntervalMs() {
        return 50;
    }

    @Override
    public int getPort() {
        return 0;
    }

    /**
     * Title and content are hard-coded literals rather than resources, so they do not follow the
     * device language.
     */
    @Override
    protected String getNotifyTitle() {
        return "QQ空间";
    }

    @Override
    protected String getNotifyContent() {
        return "QQ空间已启动";
    }

    @Override
    protected int getNotifyIcon() {
        return Global.getHostInterface().getForegroundNotiIcon();
    }

    @Override
    public String getDaemonName() {
        return "daemon";
    }

    /**
     * Reads "StartDaemon2" through getSetting().getLong, not getWnsSettingCfg like the other keys
     * here. Only the value 1 enables the daemon.
     */
    public static boolean shouldStartDaemon() {
        return ConfigManager.getInstance().getSetting().getLong("StartDaemon2", 0L) == 1L;
    }

    /**
     * Also governs pushReceiver registration in onCreate and forwarding in pushReceiver, so the
     * login handler only waits for a push when pushes can actually arrive.
     */
    public static boolean pushActUseNetDetect() {
        return ConfigManager.getInstance().getWnsSettingCfg("PushActiveUseDetect", 0L) == 1L;
    }
}
