package com.tencent.wns.wtlogin;

/**
 * 任务结果，errCode默认为0
 */
public class WtBaseResult {

    private int errCode;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
}
