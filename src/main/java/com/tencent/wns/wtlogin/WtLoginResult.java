/*
 * Carries the outcome of one login task to its listener: the error code from the base result, plus
 * the A2 ticket, account info, verify-code picture, an extra string and the error message, each
 * filled in by the code that ends the task.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;

public class WtLoginResult extends WtBaseResult {
    private A2Ticket a2Ticket;
    private AccountInfo accountInfo;
    /**
     * Picture bytes fetched from the helper when a verify code is required; otherwise whatever
     * verify bytes came with the callback.
     */
    private byte[] verifyCodeImage;
    private String extra;
    private String errMsg;

    /**
     * A2票据对象
     */
    public A2Ticket getA2Ticket() {
        return a2Ticket;
    }

    public void setA2Ticket(A2Ticket a2Ticket) {
        this.a2Ticket = a2Ticket;
    }

    /**
     * 账号信息
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * 验证码图片
     */
    public byte[] getVerifyCodeImage() {
        return verifyCodeImage;
    }

    public void setVerifyCodeImage(byte[] verifyCodeImage) {
        this.verifyCodeImage = verifyCodeImage;
    }

    /**
     * 扩展参数
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // Shows only whether an image is present, never its bytes.
        return "WtLoginResult [a2Ticket=" + a2Ticket + ", accountInfo=" + accountInfo + ", verifyCodeImage=" + (verifyCodeImage != null ? "YES" : "N/A") + ", extra=" + extra
                + ", errCode=" + getErrCode() + ", errMsg=" + errMsg + "]";
    }
}
