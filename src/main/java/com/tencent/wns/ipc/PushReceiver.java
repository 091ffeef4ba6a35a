/*
 * Receives pushes as broadcasts. start registers this receiver for PUSH_ACTION and stop
 * unregisters it. Each intent is handled by PushUtil.processPushIntent on a shared background
 * handler instead of the receiver's own thread.
 */
package com.tencent.wns.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;

import com.tencent.base.Global;
import com.tencent.base.os.HandlerThreadEx;

/**
 * 推送使用的对外类, 通过广播接收推送
 */
public abstract class PushReceiver extends BroadcastReceiver implements IPushClient {
	
    public void start() {
        IntentFilter intentFilter = new IntentFilter(PUSH_ACTION);
        Global.registerReceiver(this, intentFilter);
    }

    public void stop() {
        try {
            // An IllegalArgumentException from unregistering is ignored, so stop returns quietly.
            Global.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
    	// The intent is captured as final so the posted runnable can process it later, off the
    	// thread that delivered the broadcast.
    	HandlerThreadEx.getBackgroundHandler().post(new Runnable() {
			@Override
			public void run() {
				PushUtil.processPushIntent(PushReceiver.this, intent);
			}
		});
	}
    
    @Override
    public void onRebornTime() {
	}
    
    @Override
    public HandlerThread getPushHandleThread() {
        // Returns null because this receiver calls processPushIntent directly and never goes
        // through asyncProcessPushIntent.
        return null;
    }
}
