/*
 * Base broadcast receiver that applications subclass to get WNS pushes addressed to their own
 * package. start() registers it for PUSH_ACTION and stop() unregisters it. onReceive ignores other
 * actions and dispatches on the "push.type" extra: business pushes go to onPushReceived after
 * being decoded by PushData.fromIntent; other types go to onRebornTime or onWnsTimer.
 */
package com.tencent.wns.client.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.data.Const;

/**
 * 推送接收
 * 
 * 调用start()注册后，一旦有推送消息，将通过该Broadcast通知应用。
 * <br>
 * 1.继承该类，实现并实例化自己的PushReceiver。
 * <br>
 * 2.调用PushReceiver.start()来启动推送，在不需要推送时请调用PushReceiver.stop()。
 *
 */
public abstract class PushReceiver extends BroadcastReceiver
{
	/**
	 * this action is for PushReceiver to receive
	 */
	public static String PUSH_ACTION = String.format("wns.push.to.%s", Global.getPackageName());

	/**
	 * 启动对推送信息的侦听
	 */
	public void start() {
        // The action embeds the package name, so the receiver only matches broadcasts aimed at
        // this app.
        final IntentFilter filter = new IntentFilter(PUSH_ACTION);
		Global.registerReceiver(this, filter);
	}
	
	public void stop() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException;
		// catching it lets stop() be called before start() or twice.
		try
		{
			Global.unregisterReceiver(this);
		}
		catch (IllegalArgumentException e)
		{
			// not registered
		}
	}

    @Override
    final public void onReceive(Context context, Intent intent)
    {
    	// 回调到应用程序门面
    	// 仅仅推送指定action的push data
    	if (PUSH_ACTION.equals(intent.getAction()) == false) {
    		return;
    	}
    	
    	// Every Throwable, including those thrown by subclass callbacks, is swallowed here, so a
    	// failing handler does not propagate out of onReceive.
    	try {
        	// A missing type reads as 0. Any value other than the three handled below is silently
        	// ignored.
        	final int type = intent.getIntExtra("push.type", 0);
        	if (type == Const.Push.TYPE_BIZ_PUSH) {
        		final PushData[] data = PushData.fromIntent(intent);
            	onPushReceived(data);
        	} else if (type == Const.Push.TYPE_REBORN){
        		onRebornTime();
        	} else if (type == Const.Push.TYPE_TIMER) {
        		boolean expire = intent.getBooleanExtra("push.expired", false);
        		// For timer broadcasts "push.data" holds the timer name as a String, while
        		// business pushes store byte arrays under indexed "push.data" keys.
        		String id = intent.getStringExtra("push.data");
        		onWnsTimer(id, expire);
        	}
    	} catch (Throwable e) {
    		// ignored
    	}
    }

    /**
     * 当有Push消息到达
     * 
     * @param pushData 推送消息内容
     */
	public abstract boolean onPushReceived(PushData[] pushData);

	/**
	 * 当定时器超时
	 * 
	 * @param name	定时器名
	 * @param expire	是否过期了
	 */
	public void onWnsTimer(String name, boolean expire) {
		
	}
	/**
	 * 收到重启时间通知
	 */
	public void onRebornTime() {
		
	}
}
