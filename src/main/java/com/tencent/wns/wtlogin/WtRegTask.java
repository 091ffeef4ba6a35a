/*
 * Holds the inputs for one registration step and runs it on the WtHelper handler thread by mapping
 * its action to a WtBaseHelper call. Its id depends only on the action, so two requests for the
 * same step share one pending entry in WtHelper, and a register callback ends whichever task holds
 * that action. As with login tasks, a return of 257 means the result arrives later through a
 * callback; any other return ends the task at once.
 */
package com.tencent.wns.wtlogin;

import com.tencent.wns.data.Const;

/**
 * 注册任务
 */
public class WtRegTask extends WtBaseTask implements Const.WtLogin {

    /**
     * Example: action 3 gives "Register#3"; the account name and appId play no part.
     */
    public static String getId(int action) {
        return "Register#" + action;
    }

    private int action;

    // 手机号
    private String mobile;
    private String appName;
    private String appVersion;
    private int country;
    private int language;
    private int sigpictype;

    /**
     * Read by the check-message step and again by the password step.
     */
    private String checkMsg;

    private String cgiMsg;

    // 密码
    private String password;
    /**
     * Passed to both the account query and the password step.
     */
    private int type;

    /**
     * 构造方法
     */
    public WtRegTask(String nameAccount, long appId, int action, int type, String mobile,
                     String appName, String appVersion, int country, int language, int sigpictype,
                     String checkMsg, String cgiMsg, String password) {
        setNameAccount(nameAccount);
        setAppId(appId);
        setAction(action);
        setType(type);
        setMobile(mobile);
        setAppName(appName);
        setAppVersion(appVersion);
        setCountry(country);
        setLanguage(language);
        setSigpictype(sigpictype);
        setCheckMsg(checkMsg);
        setCgiMsg(cgiMsg);
        setPassword(password);
    }

    public WtRegTask() {
    }

    /**
     * 获取任务ID
     */
    @Override
    public String getTaskId() {
        return getId(getAction());
    }

    /**
     * 运行任务并产生结果, 257 表示结果将异步回调
     */
    @Override
    public void run() {
        // Any return other than 257 finishes the task at once with just that error code.
        int resu = run(getAction());
        if (resu != 257) {
            WtRegResult result = new WtRegResult();
            result.setErrCode(resu);
            finish(result);
        }
    }

    /**
     * 执行操作<br/>
     */
    public int run(int regAction) {
        WtBaseHelper helper = WtHelper.getHelper();
        int result = 257;
        switch (regAction) {
            // 查询账号
            case REG_QUERY_ACCOUNT:
                result = helper.queryAccount(getNameAccount(),
                        getType(), getAppId());
                break;
            // 后续操作
            case REG_SUBMIT_MOBILE:
                result = helper.submitMobile(getMobile(), getAppName(),
                        getAppId(), getAppVersion(), getCountry(),
                        getLanguage(), getSigpictype());
                break;
            case REG_RESEND_DOWN_MSG:
                result = helper.resendDownloadMsg();
                break;
            case REG_QUERY_UPMSG_STATUS:
                result = helper.queryUploadMsgStatus();
                break;
            case REG_SUBMIT_CHECKMSG:
                result = helper.submitCheckMsg(getCheckMsg());
                break;
            case REG_SUBMIT_PASSWORD:
                // The password step sends checkMsg again, together with cgiMsg, password and type.
                result = helper.submitPassword(getCheckMsg(), getCgiMsg(),
                        getPassword(), getType());
                break;
            default:
                // Unknown actions return 522 directly, skipping the shared return below.
                return 522;
        }
        return result;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getSigpictype() {
        return sigpictype;
    }

    public void setSigpictype(int sigpictype) {
        this.sigpictype = sigpictype;
    }

    public String getCheckMsg() {
        return checkMsg;
    }

    public void setCheckMsg(String checkMsg) {
        this.checkMsg = checkMsg;
    }

    public String getCgiMsg() {
        return cgiMsg;
    }

    public void setCgiMsg(String cgiMsg) {
        this.cgiMsg = cgiMsg;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
