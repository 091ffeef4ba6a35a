package com.tencent.wns.wtlogin;

public abstract class WtLoginListener implements WtBaseListener {
    /**
     * 登陆任务回调
     * <p>
     * 登陆成功后WtLoginResult.getAccountInfo()为账号信息
     * </p>
     *
     * @param task   任务信息
     * @param result 回调结果
     */
    public abstract void onWtLoginComplete(WtLoginTask task, WtLoginResult result);

    @Override
    public void onTaskComplete(WtBaseTask task, WtBaseResult result) {
        // The casts assume only WtLoginTask and WtLoginResult reach this listener.
        onWtLoginComplete((WtLoginTask) task, (WtLoginResult) result);
    }
}
