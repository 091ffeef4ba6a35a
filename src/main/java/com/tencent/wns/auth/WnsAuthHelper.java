/*
 * Runs a WtLogin account login and reports its outcome. auth takes the account name from
 * quick-login data when present, validates it and the network, then starts a WtLoginTask. The
 * task's completion listener turns the WtLoginResult into an AuthResult bundle for the remote
 * callback, records the account in WnsBinder and uploads a failure log when the result is missing
 * or nonzero. It then hands the timing to reportWtLogin, which sends one access statistic for
 * recognized actions.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.wtlogin.WtHelper;
import com.tencent.wns.wtlogin.WtLoginListener;
import com.tencent.wns.wtlogin.WtLoginResult;
import com.tencent.wns.wtlogin.WtLoginTask;

public class WnsAuthHelper extends AuthHelper {
	private static final AuthHelper instance = new WnsAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(final RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException {
		// Quick-login data takes precedence: the account name is replaced by the one WtHelper
		// extracts from it.
		if (args.getAuthData() != null) {
			final String uin = WtHelper.getHelper().getUserAccountFromQuickLoginResultData(args.getAuthData());
			WnsLog.d(TAG, "getUserAccountFromQuickLoginResultData, uin = " + uin);
			args.setNameAccount(uin);
		}
		WnsLog.d(TAG, "WnsAuthHelper auth.args=" + args.toString());
		// A missing or empty account name is answered with code 522 as an AuthResult bundle, and
		// -1 is returned.
		if (args == null || args.getNameAccount() == null || args.getNameAccount().length() < 1) {
			RemoteData.AuthResult result = new RemoteData.AuthResult();
			result.setResultCode(522);
			if (callback != null)
				callback.onRemoteCallback(result.toBundle());
			return -1;
		}

		if (!NetworkDash.isAvailable()) {
			RemoteData.AuthResult result = new RemoteData.AuthResult();
			result.setResultCode(519);
			if (callback != null)
				callback.onRemoteCallback(result.toBundle());
			return -1;
		}

		try {
			WtLoginTask task = new WtLoginTask(args.getNameAccount(), args.getAction(), args.getData(), args.getSrcAppId(), args.getAppId(), args.getSubAppId(), args.getAuthData());
			// The begin time is stored on the task so the listener can compute the elapsed time.
			task.setBeginTime(System.currentTimeMillis());
            WnsLog.i(TAG, "BEGIN Auth => " + task);
			task.setListener(new WtLoginListener() {
				@Override
				public void onWtLoginComplete(WtLoginTask task, WtLoginResult result) {
					long beginTime = task.getBeginTime();
					long endTime = System.currentTimeMillis();
					WnsLog.i(TAG, "END Auth => " + task.getTaskId() + " => " + result + ", timeCost = " + (endTime - beginTime));

                    if (callback != null) {
                    	try {
	                    	RemoteData.AuthResult connectResult = new RemoteData.AuthResult();
							AccountInfo account = null;
	                    	// A null result maps to code 525, with no ticket or account.
	                    	if (result != null) {
								account = result.getAccountInfo();
								connectResult.setResultCode(result.getErrCode());
								connectResult.setTicket(result.getA2Ticket());
								connectResult.setAccountInfo(account);
								connectResult.setVerifyCode(result.getVerifyCodeImage());
								connectResult.setErrorMessage(result.getErrMsg());
							}
	                    	else {
								connectResult.setResultCode(525);
							}
							// Only a result that carries account info is added as an auth record,
							// keyed by name account and local login type.
							if (account != null) {
								WnsBinder.Instance.addAuthRecord(account.getNameAccount(), account.getLocalLoginType());
                            }
							PerfLog.w("auth callback from server now");
                   			callback.onRemoteCallback(connectResult.toBundle());
							if (result == null || result.getErrCode() != 0) {
								// Failure logs are filed under the account's uin, or under 10000
								// when no account is known.
								uploadFailLog(account != null ? account.getUin() : 10000);
							}
                    	} catch (RemoteException e) {
                    		// Even when delivery to the remote callback fails, an unsuccessful
                    		// result still gets its failure log uploaded.
                    		WnsLog.e(TAG, "auth callback failed", e);
                    		if (result == null || result.getErrCode() != 0) {
                    			AccountInfo failAccount = result != null ? result.getAccountInfo() : null;
                    			uploadFailLog(failAccount != null ? failAccount.getUin() : 10000);
                    		}
                    	}
                    }

                    // Reporting runs whether or not a callback was given and whether its delivery
                    // succeeded.
                    reportWtLogin(task, result, beginTime, endTime);
				}
			});
			task.start();
		} catch (Exception e) {
			// Any exception from building or starting the task is rethrown as an Error, which
			// catch blocks for Exception do not intercept.
			throw new Error(e);
		}

		return 0;
	}
	
	private void reportWtLogin(WtLoginTask task, WtLoginResult result, long beginTime, long endTime) {
		// No statistic is sent for a null result or for result code 519.
		if (result == null)
			return;
		// The valid range is 1 to 3600000 ms, so an elapsed time of 0 or 4000000 ms is replaced.
		long time = endTime - beginTime;
		// out-of-range durations are reported as a marker value
		if (time < 1 || time > 1 * 60 * 60 * 1000) {
			time = 1234567;
		}
		int retCode = result.getErrCode();
		String topic = null;
		String detail = null;
		if (retCode == 519)
			return;
		else {
			// The action picks the topic and detail. ACTION_VERIFY_CODE and 112 share one topic
			// with only WtHelper's JSON log, A2 and SYNC_FROM_MSF prepend the task's extra in
			// braces, and any other action is not reported.
			switch (task.getAction()) {
			case Const.WtLogin.ACTION_VERIFY_CODE:
			case 112:
				topic = "wns.internal.login.wt";
                detail = WtHelper.getInstance().getJsonLog();
				break;
			case Const.WtLogin.ACTION_A2:
				topic = "wns.internal.login.wt.refresh";
                detail = "{" + task.getExtra() + "}" + ", " + WtHelper.getInstance().getJsonLog();
				break;
			case Const.WtLogin.ACTION_SYNC_FROM_MSF:
				topic = "wns.internal.login.wt.qq";
                detail = "{" + task.getExtra() + "}" + ", " + WtHelper.getInstance().getJsonLog();
				break;
			default:
				return;
			}
		}

        WnsLog.v(TAG, "WTLOGIN-DETAIL: " + detail);
		final Statistic stat = AccessCollector.getInstance().create();
		stat.setValue(Statistic.ToUIN, task.getNameAccount());
		stat.setValue(Statistic.CommandId, topic);
		stat.setValue(Statistic.TimeCost, time);
		stat.setValue(Statistic.ResultCode_i, result.getErrCode());
		stat.setValue(Statistic.Detail, detail);
		stat.setValue(Statistic.RequestSize, 0);

		stat.setValue(Statistic.ResponseSize, 0);
		stat.setValue(Statistic.ServerIP, "N/A");
		stat.setValue(Statistic.Port, "0");

		stat.setValue(Statistic.Sequence, 0);
		// The statistic is collected before the forced delivery and flush, so both of them include
		// it.
		AccessCollector.getInstance().collect(stat);
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
	}

	public static final String TAG = "WnsAuthHelper";
}
