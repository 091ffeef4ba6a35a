package com.tencent.wns.wtlogin;

import com.tencent.wns.data.Const;

/**
 * 挂失任务: 300 验证, 301 关闭
 */
public class WtStatePassTask extends WtBaseTask implements Const.WtLogin {

    public static String getId(int action) {
        return "StatePass#" + action;
    }

    private int action;
    private boolean close;
    // 手机号
    private String code;
    private int version;

    public WtStatePassTask(String nameAccount, long appId, int action, boolean close, String code, int version) {
        setNameAccount(nameAccount);
        setAppId(appId);
        setAction(action);
        setClose(close);
        setCode(code);
        setVersion(version);
    }

    public WtStatePassTask() {
    }

    @Override
    public String getTaskId() {
        return getId(getAction());
    }

    /**
     * 运行任务并产生结果, 257 表示结果将异步回调
     */
    @Override
    public void run() {
        int resu = run(getAction());
        if (resu != 257) {
            WtStatePassResult result = new WtStatePassResult();
            result.setErrCode(resu);
            finish(result);
        }
    }

    public int run(int stateAction) {
        WtBaseHelper helper = WtHelper.getHelper();
        switch (stateAction) {
            case STATEPASS_VERIFY:
                return helper.verify2DCode(getCode(), getAppId(), isClose(), null, new int[1], getVersion());
            case STATEPASS_CLOSE:
                return helper.close2DCode(getNameAccount(), getAppId(), getCode() == null ? null : getCode().getBytes(), getVersion(), null);
            default:
                return 522;
        }
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isClose() {
        return close;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
