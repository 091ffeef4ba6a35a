/*
 * Turns the generic completion callback into a register-specific one by casting task and result;
 * any other types throw ClassCastException.
 */
package com.tencent.wns.wtlogin;

public abstract class WtRegListener implements WtBaseListener {

	/**
	 * 注册返回结果
	 * 
	 * @param task   任务信息
	 * @param result 回调结果
	 */
	public abstract void onWtRegisterComplete(WtRegTask task, WtRegResult result);

	@Override
	public void onTaskComplete(WtBaseTask task, WtBaseResult result) {
		onWtRegisterComplete((WtRegTask) task, (WtRegResult) result);
	}

}
