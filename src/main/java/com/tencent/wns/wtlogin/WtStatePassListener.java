/*
 * Turns the generic completion callback into a state-pass one by casting task and result to
 * WtStatePassTask and WtStatePassResult; any other types throw ClassCastException.
 */
package com.tencent.wns.wtlogin;

public abstract class WtStatePassListener implements WtBaseListener {

	/**
	 * 挂失返回结果
	 * 
	 * @param task   任务信息
	 * @param result 回调结果
	 */
	public abstract void onWtStatePassComplete(WtStatePassTask task, WtStatePassResult result);

	@Override
	public void onTaskComplete(WtBaseTask task, WtBaseResult result) {
		onWtStatePassComplete((WtStatePassTask) task, (WtStatePassResult) result);
	}

}
