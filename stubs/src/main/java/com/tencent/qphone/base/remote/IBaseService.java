package com.tencent.qphone.base.remote;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the phone-messenger app's service interface (not the real framework). The
 * messenger app is absent: every request is answered as failed.
 */
public interface IBaseService {

    void sendToServiceMsg(ToServiceMsg msg) throws RemoteException;

    abstract class Stub {
        public static IBaseService asInterface(IBinder binder) {
            return new IBaseService() {
                @Override
                public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
                    if (msg.actionListener != null) {
                        msg.actionListener.onActionResult(new FromServiceMsg(msg.getServiceCmd(), false));
                    }
                }
            };
        }
    }
}
