package com.tencent.wns.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.wns.data.Const;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.LogUploadPush;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.SessionManager;

/**
 * WNS服务(独立进程)：持有 WnsBinder，启动心跳定时，恢复上次的客户端和帐号
 */
public class WnsMain extends Service {

	private static final String TAG = Const.Tag.Main;

	private WnsBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		WnsGlobal.wnsProcess = true;

		binder = new WnsBinder();

		// 重启保护：短时间内反复重启则进入安全模式
		WnsProtect.check(System.currentTimeMillis());

		SessionManager.Instance().setSessionManagerListener(binder);
		BusinessPush.Instance().setListener(binder);
		LogUploadPush.Instance().setListener(binder);
		WnsGlobal.addRuntimeStateListener(binder);

		binder.recoverProtection();

		WnsAlarm.addListener(binder);
		WnsAlarm.start();

		WnsSuicide.setEnabled(Const.Extra.DefSuicideEnabled);

		WnsLog.i(TAG, "WnsMain created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int ret = START_STICKY;
		if (intent != null) {
			binder.setStartSource(intent.getIntExtra("start_source", -1));
			ret = intent.getIntExtra("onStartCommandReturn", START_STICKY);
		} else {
			binder.setStartSource(-2);
		}
		WnsLog.i(TAG, "onStartCommand start_source=" + binder.getStartSource() + ", return=" + ret);

		binder.reportWhenStart();
		return ret;
	}

	@Override
	public IBinder onBind(Intent intent) {
		WnsLog.i(TAG, "onBind " + intent);
		return binder;
	}

	@Override
	public void onDestroy() {
		WnsLog.w(TAG, "WnsMain destroyed");
		WnsAlarm.removeListener(binder);
		WnsAlarm.stop();
		WnsGlobal.removeRuntimeStateListener(binder);
		super.onDestroy();
	}
}
