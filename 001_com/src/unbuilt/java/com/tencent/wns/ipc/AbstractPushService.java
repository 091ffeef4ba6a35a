/*
 * Receives push intents addressed to this app's package and passes them to subclass hooks.
 * onStartCommand checks the action and reads the "push.type" extra: type 1 goes to onPushReceived
 * with the decoded PushData array, and type 3 goes to onWnsTimer with an id and an expiry flag.
 * Other types, and any exception thrown while decoding, are dropped. Binding is refused.
 */
package com.tencent.wns.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;

public abstract class AbstractPushService extends Service
{
    public static String PUSH_ACTION = String.format("wns.push.to.%s", Global.getPackageName());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && PUSH_ACTION.equals(intent.getAction())) {
            try {
                // A missing extra defaults to 0, which matches neither branch, so the intent is
                // ignored.
                int type = intent.getIntExtra("push.type", 0);
                if(type == 1) {
                    PushData[] pushes = PushData.fromIntent(intent);
                    // An empty or null decode result is skipped, so subclasses never receive an
                    // empty array.
                    if (pushes != null && pushes.length > 0) {
                        onPushReceived(pushes);
                    }
                } else if(type == 3) {
                    boolean expired = intent.getBooleanExtra("push.expired", false);
                    String id = intent.getStringExtra("push.data");
                    onWnsTimer(id, expired);
                }
            } catch (Throwable e) {
                // 忽略无效的推送数据
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public abstract boolean onPushReceived(PushData[] pushes);
    
    public void onWnsTimer(String id,boolean expired){}
}
