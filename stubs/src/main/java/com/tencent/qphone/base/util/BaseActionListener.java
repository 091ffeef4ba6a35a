package com.tencent.qphone.base.util;

import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;

/** Stand-in for the phone-messenger framework's answer listener (not the real framework). */
public abstract class BaseActionListener {
    public abstract void onActionResult(FromServiceMsg fromServiceMsg) throws RemoteException;
}
