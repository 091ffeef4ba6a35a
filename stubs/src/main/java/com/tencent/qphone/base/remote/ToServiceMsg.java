package com.tencent.qphone.base.remote;

import android.os.Bundle;

import com.tencent.qphone.base.util.BaseActionListener;

/** Stand-in for the phone-messenger framework's request message (not the real framework). */
public class ToServiceMsg {
    public Bundle extraData = new Bundle();
    public BaseActionListener actionListener;
    private final String serviceName;
    private final String uin;
    private final String serviceCmd;
    private int appId;
    private int ssoSeq;
    private long timeout;

    public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
        this.serviceName = serviceName;
        this.uin = uin;
        this.serviceCmd = serviceCmd;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setRequestSsoSeq(int ssoSeq) {
        this.ssoSeq = ssoSeq;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "ToServiceMsg[" + serviceName + "," + serviceCmd + ",uin=" + uin + ",appId=" + appId + ",seq=" + ssoSeq + ",timeout=" + timeout + "]";
    }
}
