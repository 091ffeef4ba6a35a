/*
 * Describes one login request and runs it on the WtHelper handler thread by dispatching its action
 * to a WtBaseHelper call. The task id, built from account, appId and subAppId, keys the task in
 * WtHelper's pending map, so a login callback carrying the same three values ends it. A return of
 * 257 leaves the task pending for that callback, while any other code ends it at once with that
 * code.
 */
package com.tencent.wns.wtlogin;

import android.content.Intent;

import com.tencent.base.Global;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;

/**
 * WtLogin 登陆任务
 */
public class WtLoginTask extends WtBaseTask implements Const.WtLogin {
	/**
	 * Fixed appId for verify-code tasks. The two constants below give subAppIds of -1 and -2, so
	 * each special action gets its own id.
	 */
	public static final long SPECIAL_TASK = 0;

	public static final long SUBMIT_VERIFY_CODE = SPECIAL_TASK - 1;
	public static final long REFRESH_VERIFY_CODE = SPECIAL_TASK - 2;
	
    /**
     * Example: account "u", appId 0 and extra -2 give "Login#u#0#-2".
     */
    public static String getId(String nameAccount, long appId, long extra) {
        return "Login#" + nameAccount + "#" + appId + "#" + extra;
    }

	private int action;
	/**
	 * Keeps APPID_WNS when the no-argument constructor is used.
	 */
	private long sourceAppId = APPID_WNS;
	private long subAppId;
	private byte[] param;
	private Object extra;

	private Intent authData;

	/**
	 * 登陆
	 */
	public WtLoginTask(String nameAccount, int action, byte[] param, long sourceAppId, long appId, long subAppId,
			Intent authData) {
		setNameAccount(nameAccount);
		setAction(action);
		setSourceAppId(sourceAppId);
		setParam(param);
		setAuthData(authData);
		// 刷新验证码
		if (action == ACTION_REFRESH_VERIFY_CODE) {
			setAppId(SPECIAL_TASK);
			setSubAppId(REFRESH_VERIFY_CODE);
		// 提交验证码
		} else if (action == ACTION_VERIFY_CODE) {
			setAppId(SPECIAL_TASK);
			setSubAppId(SUBMIT_VERIFY_CODE);
		} else {
			setAppId(appId);
			setSubAppId(subAppId);
		}
	}

    public WtLoginTask() {
    }

    /**
     * 运行任务并产生结果, 257 表示结果将异步回调
     */
    @Override
    public void run() {
        // Any other code, including 522 for an unknown action, finishes the task here with only
        // errCode set.
        int resu = run(getAction());
        if (resu != 257) {
            WtLoginResult result = new WtLoginResult();
            result.setErrCode(resu);
            finish(result);
        }
    }

    @Override
    public String getTaskId() {
        return getId(getNameAccount(), getAppId(), getSubAppId());
    }

	/**
	 * 运行任务的主方法
	 */
	public int run(int loginAction) {
		WtBaseHelper helper = WtHelper.getHelper();
		switch (loginAction) {
		// 密码登陆
		case ACTION_A2:
			return helper.login(getNameAccount(), getSourceAppId(), getSubAppId(), getAppId());

		// 刷新验证码
		case ACTION_REFRESH_VERIFY_CODE:
			setAppId(SPECIAL_TASK);
			setSubAppId(REFRESH_VERIFY_CODE);
			return helper.refresh(getNameAccount());

		// 提交验证码
		case ACTION_VERIFY_CODE:
			setAppId(SPECIAL_TASK);
			setSubAppId(SUBMIT_VERIFY_CODE);
			return helper.login(getNameAccount(), getParam());

		// 使用本地票据
		case ACTION_LOCAL:
			// The stored sig is passed to the helper's onLoginResult with code 0, and returning
			// 257 keeps run() from finishing the task itself.
			WUserSigInfo sigInfo = helper.GetLocalSig(getNameAccount(), getAppId());
			helper.onLoginResult(getNameAccount(), getAppId(), getSubAppId(), sigInfo, null, 0, false, null);
			return 257;

		// 从手机QQ同步账号
		case ACTION_SYNC_FROM_MSF:
			MobileQQSync.MobileQQSyncHelper syncHelper = new MobileQQSync.MobileQQSyncHelper();
			WnsLog.i("WtBaseTask", "task begin " + this);
			// The listener fires later. A null account makes the helper sync with null A2, D2 and
			// A2Key; otherwise the account's values are used. The extraData string is kept on the
			// task in either case.
			syncHelper.sync(Global.getContext(), (int) getSourceAppId(), getNameAccount(), new MobileQQSync.OnSyncAccountCompleteListener() {

				@Override
				public void onSyncAccountComplete(MobileQQSync.MobileQQAccount account, String extraData) {
					WnsLog.i("WtBaseTask", "task begin complete ,account=" + account + ", extraData=" + extraData);
					setExtra(extraData);
					if (account == null) {
						WtHelper.getHelper().sync(getNameAccount(), getAppId(), getSubAppId(), null, null, null);
					} else {
						WtHelper.getHelper().sync(getNameAccount(), getAppId(), getSubAppId(), account.A2, account.D2, account.A2Key);
					}
				}

			});
			return 257;

		// 使用授权数据登陆
		case 112:
			// Authorization login passes the Intent together with appId and subAppId, and no
			// account name.
			return helper.login(getAppId(), getSubAppId(), getAuthData());

		case ACTION_OPEN_PLATFORM:
			return helper.open(getNameAccount(), getSourceAppId(), getSubAppId());

		default:
			// run() then reports 522 as the task's error code.
			return 522;
		}
	}
	
    /**
     * Builds a quick-login parameter for the given ids, with a fixed sig map value and the domain
     * game.qq.com added to its user sig's domain list.
     */
    public WtloginHelper.QuickLoginParam getQuickLoginParam(long appid, long subAppId) {
        WtloginHelper.QuickLoginParam quickLoginParam = new WtloginHelper.QuickLoginParam();
        quickLoginParam.appid = appid;
        quickLoginParam.subAppid = subAppId;
        quickLoginParam.sigMap = 1085664;
        quickLoginParam.userSigInfo._domains.add("game.qq.com");
        return quickLoginParam;
    }

    @Override
    public String toString() {
        // Shows only whether param is present, never its bytes.
        return "WtLoginTask [action=" + action + ", sourceAppId="+ sourceAppId + ",appId=" + getAppId() + ", subAppId=" + subAppId + ", param="
                + (param == null ? "<NULL>" : "<OK>") + ", extra=" + extra + "]";
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getSourceAppId() {
        return sourceAppId;
    }

    public void setSourceAppId(long sourceAppId) {
        this.sourceAppId = sourceAppId;
    }

    public long getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(long subAppId) {
        this.subAppId = subAppId;
    }

    public byte[] getParam() {
        return param;
    }

    public void setParam(byte[] param) {
        this.param = param;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Intent getAuthData() {
        return authData;
    }

    public void setAuthData(Intent authData) {
        this.authData = authData;
    }
}
