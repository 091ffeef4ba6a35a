/*
 * Callbacks that PushUtil drives when it handles push, timer and reborn intents, plus the client
 * and thread it needs to do so.
 */
package com.tencent.wns.ipc;

import android.os.HandlerThread;

import com.tencent.base.Global;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.PushData;

/**
 * 推送使用的对外接口
 */
public interface IPushClient {
	
	/**
	 * Built from the app's package name, so each app's receivers filter on an action of their own.
	 */
	public static final String PUSH_ACTION = String.format("wns.push.to.%s", Global.getPackageName());

    public WnsClient getWnsClient();

    public boolean onPushReceived(PushData[] pushes);

    public void onRebornTime();

    public void onWnsTimer(String timerKey, boolean expired);

    public boolean report(String type, String key, String value);
    
    /**
     * Only asyncProcessPushIntent uses this thread, and it requires a non-null one.
     */
    public HandlerThread getPushHandleThread();
}
