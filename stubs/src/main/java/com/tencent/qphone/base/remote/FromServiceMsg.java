package com.tencent.qphone.base.remote;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the phone-messenger framework's answer message (not the real framework). */
public class FromServiceMsg {
    private final String serviceCmd;
    private final boolean success;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public FromServiceMsg(String serviceCmd, boolean success) {
        this.serviceCmd = serviceCmd;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public String toString() {
        return "FromServiceMsg[" + serviceCmd + ",success=" + success + "]";
    }
}
