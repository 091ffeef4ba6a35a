package com.tencent.wns.wtlogin;

/**
 * 注册任务结果
 */
public class WtRegResult extends WtBaseResult {

    private int hasError;
    private int type;
    private int action;
    private String msg;
    private int nextChkTime;
    private int totalTime;
    private long uin;
    private byte[] superSig;
    private String mobile;
    private String url;
    private byte[] pic;

    public int getHasError() {
        return hasError;
    }

    public void setHasError(int hasError) {
        this.hasError = hasError;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getNextChkTime() {
        return nextChkTime;
    }

    public void setNextChkTime(int nextChkTime) {
        this.nextChkTime = nextChkTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public byte[] getSuperSig() {
        return superSig;
    }

    public void setSuperSig(byte[] superSig) {
        this.superSig = superSig;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getPic() {
        return pic;
    }

    public void setPic(byte[] pic) {
        this.pic = pic;
    }
}
