package com.tencent.wns.wtlogin;

/**
 * 挂失任务结果
 */
public class WtStatePassResult extends WtBaseResult {

    private int action;
    private String userAccount;
    private byte[] appName;
    private byte[] errMsg;
    private long time;
    private byte[][] data;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public byte[] getAppName() {
        return appName;
    }

    public void setAppName(byte[] appName) {
        this.appName = appName;
    }

    public byte[] getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(byte[] errMsg) {
        this.errMsg = errMsg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[][] getData() {
        return data;
    }

    public void setData(byte[][] data) {
        this.data = data;
    }
}
