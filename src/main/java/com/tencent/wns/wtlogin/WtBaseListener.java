package com.tencent.wns.wtlogin;

/**
 * 任务结束回调
 */
public interface WtBaseListener {

    void onTaskComplete(WtBaseTask task, WtBaseResult result);
}
