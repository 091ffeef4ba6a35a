/*
 * Service base for push delivery that queues each start intent on the client's push handler thread
 * and refuses binding.
 */
package com.tencent.wns.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送使用的对外类
 * 
 */
public abstract class AbstractPushService extends Service implements IPushClient {

	public final static String TAG = "AbstractPushService";

	@Override
	public void onRebornTime() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Needs getPushHandleThread to return a thread, or asyncProcessPushIntent throws on the
		// first start.
		PushUtil.asyncProcessPushIntent(this, intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
