/*
 * Sends service events and push intents to the client side. Events go as Message objects to the
 * Messenger given to setMessenger. The shorter overloads fill in arg1 0, no object and no origin
 * URL. Push, reborn and timer notices go as PUSH_ACTION intents restricted to this app's package.
 */
package com.tencent.wns.service;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.base.Global;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.PushData;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IPushClient;

import java.io.Serializable;

public class WnsNotify {
	static final String TAG = "WnsNotify";
	
	/**
	 * Null until setMessenger is called; while null, every sendEvent only logs and returns false.
	 */
	private static Messenger CLIENT_MESSENGER = null;

	
	
	public static final boolean sendEvent(int event) {
		return sendEvent(event, 0);
	}

	public static final boolean sendEvent(int event, int arg1) {
		return sendEvent(event, arg1, null);
	}

	public static final boolean sendEvent(int event, int arg1, Object object) {
		return sendEvent(event, arg1, object,null);
	}
	
	/**
	 * Returns true only when the message was handed to the Messenger.
	 */
	public static boolean sendEvent(int event, int arg1, Object object ,String originUrl) {
		
		Messenger messenger = getMessenger();
		if(messenger != null){
			Message message = Message.obtain();
			message.what = event;
			message.arg1 = arg1;

			// The order of checks decides where the payload goes. An Integer goes into arg2; a
			// String or Long goes under "event.extra" before the Serializable check. Any other
			// type that is not Serializable is dropped without notice. OAuthBizServant passes a
			// long uin, which arrives as a Long extra, with its message under "event.extra2".
			if (object != null){
				if(object instanceof String){
					message.getData().putString("event.extra", object.toString());
				}else if(object instanceof Integer){
					message.arg2 =  ((Integer)object).intValue();
				}else if(object instanceof Long){
					message.getData().putLong("event.extra", (Long) object);
				}else if(object instanceof Serializable){
					message.getData().putSerializable("event.extra", (Serializable) object);
				}
			}
			
			if(originUrl != null){
				message.getData().putString("event.extra2", originUrl);
			}
			try {
				messenger.send(message);
				return true;
			} catch (RemoteException e) {
				// A failed delivery is logged, and the method falls through to return false.
				WnsLog.e(TAG, "sendEvent failed",e);
			}
		}else{
			WnsLog.i(TAG, "sendEvent messenger is null " + ", event=" + event + ",arg1=" + arg1
					+ "obj=" + object + ",ext=" + originUrl);
		}
		
		return false;
	}
	
	

	public static void sendPush(PushData[] pushData,long uin) {
		Intent pushBcIntent = new Intent(IPushClient.PUSH_ACTION);
		// setPackage keeps the intent inside this app, both when started as a service and when
		// broadcast.
		pushBcIntent.setPackage(Global.getPackageName());
		PushData.toIntent(pushBcIntent, pushData);
		pushBcIntent.putExtra("uin", uin);
		try{
			// The same intent goes to both a service and a broadcast. A SecurityException from
			// either is logged, and any remaining delivery is skipped.
			Global.startService(pushBcIntent);
			Global.sendBroadcast(pushBcIntent);
		}catch(SecurityException e){
			WnsLog.e(TAG,"",e);
		}
	}

	public static void sendPush(com.tencent.wns.client.data.PushData[] pushData) {
		// Same delivery as the other overload, for the client-side PushData type and without a uin
		// extra.
		Intent pushBcIntent = new Intent(IPushClient.PUSH_ACTION);
		pushBcIntent.setPackage(Global.getPackageName());
		com.tencent.wns.client.data.PushData.toIntent(pushBcIntent, pushData);
		try{
			Global.startService(pushBcIntent);
			Global.sendBroadcast(pushBcIntent);
		}catch(SecurityException e){
			WnsLog.e(TAG,"",e);
		}
	}

	public static void sendReborn() {
		Intent rebornBcIntent = new Intent(IPushClient.PUSH_ACTION);
		rebornBcIntent.setPackage(Global.getPackageName());
		// push type 2: reborn
		rebornBcIntent.putExtra("push.type", Const.Push.TYPE_REBORN);

		// Only started as a service, never broadcast.
		Global.startService(rebornBcIntent);
	}

	public static void sendTimer(String timerName, boolean expired) {
		Intent timerBcIntent = new Intent(IPushClient.PUSH_ACTION);
		timerBcIntent.setPackage(Global.getPackageName());
		// push type 3: timer
		timerBcIntent.putExtra("push.type", Const.Push.TYPE_TIMER);
		// Carries the timer's name and whether it has expired.
		timerBcIntent.putExtra("push.data", timerName);
		timerBcIntent.putExtra("push.expired", expired);

		Global.startService(timerBcIntent);
	}
	
	static void setMessenger(Messenger msg) {
		// Package-private, so only classes in this package can set or replace the event target.
		CLIENT_MESSENGER = msg; 
	}
	
	public static Messenger getMessenger(){
		return CLIENT_MESSENGER;
	}

}
