/*
 * Client-side facade over WnsServiceHost that turns plain method arguments into RemoteData
 * argument objects (auth, register, state-pass, login, logout, log report, file upload) and hands
 * each to the matching inherited call together with the caller's callback. Settings such as debug
 * or free-flow servers, guest postfixes and suicide timing go through inherited setExtraParams or
 * setPrivateServer, and some are pushed immediately only when isServiceAvailable() reports true. A
 * static initializer cancels two broadcast alarms once per class load. Several wrappers time their
 * own dispatch and log the cost through PerfLog.
 */
package com.tencent.wns.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.debug.PerfLog;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.AccountDB;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.WtFastLoginAccInfo;
import com.tencent.wns.export.EmptyService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WnsClient extends WnsServiceHost implements Const.WtLogin {
	// 取消 WNS 的 MASTER/SLAVE 定时广播
	static {
		// Runs once when the class is loaded, before any constructor, and cancels any alarm
		// registered with the MASTER or SLAVE broadcast actions.
		try {
			AlarmManager am = (AlarmManager) Global.getSystemService("alarm");
			if (am != null) {
				Intent wakeupIntent1 = new Intent("com.tencent.wns.alarm.MASTER");
				Intent wakeupIntent2 = new Intent("com.tencent.wns.alarm.SLAVE");

				// Request code 0 and flags 0 give a PendingIntent equal to one built the same way
				// elsewhere, and AlarmManager.cancel removes every alarm whose intent matches it,
				// so both actions must be spelled exactly as they were when the alarms were set.
				final PendingIntent pendingIntent1 = PendingIntent.getBroadcast(Global.getContext(), 0,
						wakeupIntent1, 0);
				final PendingIntent penddingIntent2 = PendingIntent.getBroadcast(Global.getContext(),
						0, wakeupIntent2, 0);

				am.cancel(pendingIntent1);
				am.cancel(penddingIntent2);
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed, so class initialization still succeeds even
			// if the system service or context cannot be used.
			WnsClientLog.w("WnsBinder", "There's Something Happened, Morgan may Know ... ");
		}
	}

	protected WnsClient() {
		super();
	}

	public WnsClient(Client client) {
		super(client);

		// The measured time covers only AccessCollector.setClient. The super constructor has
		// already run and is not included.
		final long begin = System.currentTimeMillis();
		AccessCollector.getInstance().setClient(client);
		final long end = System.currentTimeMillis();
		PerfLog.w("WnsClient init cost=" + (end - begin));
	}

	// ///////////////////////////////////////////////////////////////////
	// Register

	public void oAuthRegister(String account, byte[] passData, String appData,
			RemoteCallback.RegGidCallback callback, int loginType) {
		// The application data goes into the command field and the pass data into the business
		// data field. Action 0 is fixed for every call made through this method.
		final RemoteData.RegGidArgs args = new RemoteData.RegGidArgs();
		args.setCommand(appData);
		args.setNameAccount(account);
		args.setBusiData(passData);
		args.setAction(0);
		args.setLoginType(loginType);
		regGid(args, callback);
	}

	public void oAuthPassword(String account, RemoteCallback.OAuthLocalCallback callback, int loginType) {
		// Same as the four-argument form with no client info, so the business buffer is set to
		// null.
		oAuthPassword(account, callback, loginType, null);
	}

	public void oAuthPassword(String account, RemoteCallback.OAuthLocalCallback callback, int loginType,
			byte[] clientInfo) {
		final RemoteData.AuthArgs args = new RemoteData.AuthArgs();
		args.setCode(account);
		args.setLoginType(loginType);
		args.setBusiBuff(clientInfo);
		oauth(args, callback);
	}

	/**
	 * 设置由业务方本地获取到的OAuth票据
	 * 
	 * @param openId
	 * @param token
	 * @param loginType
	 * @param callback
	 */
	public void oAuthPassword(String openId, String token, int loginType, RemoteCallback.OAuthLocalCallback callback) {
		// Used when the caller already holds an OAuth token. Only openId, token and login type are
		// filled, with no expiry and no business buffer.
		final RemoteData.AuthArgs args = new RemoteData.AuthArgs();
		args.setOpenId(openId);
		args.setToken(token);
		args.setLoginType(loginType);
		oauth(args, callback);
	}

	/**
	 * 设置由业务QQ登录回来的票据信息
	 * 
	 * @param openId
	 * @param token
	 * @param expireTime
	 * @param callback
	 */
	public void oAuthPasswordQQ(String openId, String token, long expireTime,
			RemoteCallback.OAuthLocalCallback callback) {
		// Delegates with a null client-info buffer.
		oAuthPasswordQQ(openId, token, expireTime, callback, null);
	}

	public void oAuthPasswordQQ(String openId, String token, long expireTime,
			RemoteCallback.OAuthLocalCallback callback, byte[] clientInfo) {
		// The login type is fixed to Const.LoginType.OAUTH_QQ whatever the caller uses elsewhere,
		// and the expiry time is passed through unchanged.
		final RemoteData.AuthArgs args = new RemoteData.AuthArgs();
		args.setOpenId(openId);
		args.setExpireTime(expireTime);
		args.setToken(token);
		args.setLoginType(Const.LoginType.OAUTH_QQ);
		args.setBusiBuff(clientInfo);
		oauth(args, callback);
	}

	@Override
	public void setDomain(ArrayList<String> extraDomains) {
		// Lists of more than five domains are rejected: the error is logged and the superclass is
		// never called, so the previous domain setting stays in effect. Five or fewer pass
		// straight through.
		if (extraDomains.size() > 5) {
			WnsClientLog.e("WnsClient", "the number of domain names over the limit. domain size = "
					+ extraDomains.size());
			return;
		}
		super.setDomain(extraDomains);
	}

	public void authOpenPlatform(String nameAccount, long subAppid,
			RemoteCallback.AuthCallback callback) {
		final long begin = System.currentTimeMillis();
		// Builds an open-platform auth request with the caller's sub app id and null data. The
		// logged cost covers only the time auth() takes to return on this thread.
		RemoteData.AuthArgs args = new RemoteData.AuthArgs(
				nameAccount, 
				ACTION_OPEN_PLATFORM,
				null, 
				APPID_WNS, 
				APPID_OPEN_PLATFORM, 
				subAppid, 
				0);
		
		auth(args, callback);
		final long end = System.currentTimeMillis();
		PerfLog.w("authOpenPlatform cost=" + (end - begin));
	}
	/**
	 * 登录鉴权并刷新票据
	 * 
	 * @param nameAccount
	 * @param callback
	 */
	public void authRefreshTickets(String nameAccount, RemoteCallback.AuthCallback callback) {
		final long begin = System.currentTimeMillis();
		// Same constructor shape as authOpenPlatform, but with the A2 action, APPID_WNS in both
		// app-id slots and this client's own app id as the sub app id.
		RemoteData.AuthArgs args = new RemoteData.AuthArgs(
				nameAccount, 
				ACTION_A2,
				null, 
				APPID_WNS, 
				APPID_WNS, 
				getClient().getAppId(), 
				0);
		
		auth(args, callback);

		final long end = System.currentTimeMillis();
		PerfLog.w("authRefreshTickets cost=" + (end - begin));
	}

	/**
	 * 为已登录的账户重新刷票，等同于 authRefreshTickets
	 * 
	 * @param nameAccount
	 * @param callback
	 */
	public void authWithLogined(String nameAccount, RemoteCallback.AuthCallback callback) {
		// Pure alias: no arguments are changed.
		authRefreshTickets(nameAccount, callback);
	}

	public void regQueryAccount(String nameAccount, int busi, RemoteCallback.RegCallback callback) {

		final long begin = System.currentTimeMillis();

		// The busi value goes into the type field, and the app id always comes from getClient().
		RemoteData.RegArgs args = new RemoteData.RegArgs();
		args.setAction(REG_QUERY_ACCOUNT);
		args.setNameAccount(nameAccount);
		args.setType(busi);
		args.setAppId(getClient().getAppId());

		register(args, callback);

		final long end = System.currentTimeMillis();
		PerfLog.w("regQueryAccount cost=" + (end - begin));
	}

	public void regSubmitMobile(String mobile, String appName, String appVersion, int country, int language,
			int sigPicType, RemoteCallback.RegCallback callback) {

		final long begin = System.currentTimeMillis();

		// Only the fields the mobile-submit step needs are filled. The account name is not set
		// here.
		RemoteData.RegArgs args = new RemoteData.RegArgs();
		args.setAction(REG_SUBMIT_MOBILE);
		args.setMobile(mobile);
		args.setAppId(getClient().getAppId());
		args.setAppName(appName);
		args.setAppVersion(appVersion);
		args.setCountry(country);
		args.setLanguage(language);
		args.setSigPicType(sigPicType);

		register(args, callback);

		final long end = System.currentTimeMillis();
		PerfLog.w("regSubmitMobile cost=" + (end - begin));
	}

	public void regResendDownloadMsg(RemoteCallback.RegCallback callback) {
		final long begin = System.currentTimeMillis();

		// Only the action is set, so any state this step needs must already be held by the
		// receiving side from earlier register calls.
		RemoteData.RegArgs args = new RemoteData.RegArgs();
		args.setAction(REG_RESEND_DOWN_MSG);
		register(args, callback);

		final long end = System.currentTimeMillis();
		PerfLog.w("regResendDownloadMsg cost=" + (end - begin));
	}

	public void regQueryUploadMsgStatus(RemoteCallback.RegCallback callback) {
		final RemoteData.RegArgs args = new RemoteData.RegArgs();
		args.setAction(REG_QUERY_UPMSG_STATUS);
		register(args, callback);
	}

	public void regSubmitCheckMsg(String checkMsg, RemoteCallback.RegCallback callback) {
		// Carries only the check message next to the action.
		final RemoteData.RegArgs args = new RemoteData.RegArgs();
		args.setAction(REG_SUBMIT_CHECKMSG);
		args.setCheckMsg(checkMsg);
		register(args, callback);
	}

	public void regSubmitPassword(String checkMsg, String cgiURI, String password, int busi,
			RemoteCallback.RegCallback callback) {
		// The cgiURI argument is stored in the cgiMsg field, and busi in the type field as in
		// regQueryAccount.
		final RemoteData.RegArgs args = new RemoteData.RegArgs();
		args.setAction(REG_SUBMIT_PASSWORD);
		args.setCheckMsg(checkMsg);
		args.setCgiMsg(cgiURI);
		args.setPassword(password);
		args.setType(busi);
		register(args, callback);
	}

	// ///////////////////////////////////////////////////////////////////
	// State Pass

	public void statepassVerify(String nameAccount, boolean cancel, String cancelMobile, int busi,
			RemoteCallback.StatePassCallback callback) {
		// The cancel-mobile text is carried in the code field and busi in the version field, and
		// the app id is fixed to APPID_WNS.
		final RemoteData.StatePassArgs args = new RemoteData.StatePassArgs();
		args.setAction(STATEPASS_VERIFY);
		args.setNameAccount(nameAccount);
		args.setAppId(APPID_WNS);
		args.setClose(cancel);
		args.setCode(cancelMobile);
		args.setVersion(busi);
		statePass(args, callback);
	}

	public void statepassClose(String nameAccount, String authMobile, int busi,
			RemoteCallback.StatePassCallback callback) {
		// Unlike statepassVerify, no close flag is set. The authorising mobile goes into the code
		// field.
		final RemoteData.StatePassArgs args = new RemoteData.StatePassArgs();
		args.setAction(STATEPASS_CLOSE);
		args.setNameAccount(nameAccount);
		args.setAppId(APPID_WNS);
		args.setCode(authMobile);
		args.setVersion(busi);
		statePass(args, callback);
	}

	// ///////////////////////////////////////////////////////////////////
	// Login

	/**
	 * 账户登录接口<br>
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。
	 * 
	 * @param nameAccount
	 *            登录的账户
	 * @param isGuest
	 *            是否为临时会话
	 * @param pushAuto
	 *            是否启用 push
	 * @param pushMode
	 *            push 标志
	 * @param callback
	 *            登录的回调
	 */
	public void login(String nameAccount, boolean isGuest, boolean pushAuto, int pushMode,
			RemoteCallback.LoginCallback callback) {
		// The cost logged below covers only the dispatch done by the seven-argument overload.
		PerfLog.w("login begin from client");
		final long begin = System.currentTimeMillis();
		// Login type 0 and needAcc false are the defaults for this overload.
		login(nameAccount, isGuest, pushAuto, pushMode, callback, 0, false);
		WnsClientLog.w("starttime", "Login--WnsClient login()-Start(TO WNS) >>");
		final long end = System.currentTimeMillis();
		PerfLog.w("login cost=" + (end - begin));
	}

	/**
	 * 账户登录接口<br>
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。
	 * 
	 * @param nameAccount
	 *            登录的账户
	 * @param isGuest
	 *            是否为临时会话
	 * @param pushAuto
	 *            是否启用 push
	 * @param pushMode
	 *            push 标志
	 * @param callback
	 *            登录的回调
	 * @param loginType
	 *            登录类型
	 * @param needAcc
	 *            是否需要带上账户信息
	 */
	public void login(String nameAccount, boolean isGuest, boolean pushAuto, int pushMode,
			RemoteCallback.LoginCallback callback, int loginType, boolean needAcc) {
		// All arguments are copied one-to-one into LoginArgs. Nothing is validated here.
		final RemoteData.LoginArgs args = new RemoteData.LoginArgs();
		args.setNameAccount(nameAccount);
		args.setGuest(isGuest);
		args.setPushEnabled(pushAuto);
		args.setPushFlag(pushMode);
		args.setLoginType(loginType);
		args.setNeedAcc(needAcc);
		login(args, callback);
	}

	/**
	 * OAuth 方式登录
	 * 
	 * @param openId
	 *            登录的账户
	 * @param uid
	 *            用户 uid
	 * @param isGuest
	 *            是否为临时会话
	 * @param pushAuto
	 *            是否启用 push
	 * @param pushMode
	 *            push 标志
	 * @param callback
	 *            登录的回调
	 * @param loginType
	 *            登录类型
	 */
	public void oAuthLogin(String openId, String uid, boolean isGuest, boolean pushAuto, int pushMode,
			RemoteCallback.LoginCallback callback, int loginType) {
		// The openId is sent as the account name and the uid separately. needAcc is left at
		// whatever LoginArgs holds by default.
		final RemoteData.LoginArgs args = new RemoteData.LoginArgs();
		args.setNameAccount(openId);
		args.setUid(uid);
		args.setGuest(isGuest);
		args.setPushEnabled(pushAuto);
		args.setPushFlag(pushMode);
		args.setLoginType(loginType);
		login(args, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。匿名登录
	 * 
	 * @param callback
	 *            登录的回调
	 */
	public void loginAnonymous(RemoteCallback.LoginCallback callback) {
		// Every field is fixed: the anonymous account constant, not a guest, push on with flag 0,
		// and the ANONYMOUS login type.
		final RemoteData.LoginArgs args = new RemoteData.LoginArgs();
		args.setNameAccount(Const.Login.AnonymousAccount);
		args.setGuest(false);
		args.setPushEnabled(true);
		args.setPushFlag(0);
		args.setLoginType(Const.LoginType.ANONYMOUS);
		login(args, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。匿名注册
	 * 
	 * @param callback
	 *            注册的回调
	 * @param passData
	 *            业务附加数据
	 */
	public void registerAnonymous(RemoteCallback.AuthCallback callback, byte[] passData) {
		// Goes through auth() rather than login(), with action 110, the anonymous account and the
		// ANONYMOUS login type. The pass data is forwarded as the business buffer.
		RemoteData.AuthArgs args = new RemoteData.AuthArgs();
		args.setAction(110);
		args.setNameAccount(Const.Login.AnonymousAccount);
		args.setLoginType(Const.LoginType.ANONYMOUS);
		args.setBusiBuff(passData);
		auth(args, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。账户登出接口
	 * 
	 * @param uin
	 *            用户号码，QQ 号
	 * @param destroy
	 *            是否通知服务器
	 * @param callback
	 *            登出的回调
	 */
	public void logout(long uin, boolean destroy, RemoteCallback.LogoutCallback callback) {
		// The uin-based overloads pass a null name, and the name-based ones pass uin -1. Each
		// logout variant ends in the five-argument overload below.
		logout(uin, null, destroy, false, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。账户登出接口
	 * 
	 * @param nameAccount
	 *            用户名称
	 * @param destroy
	 *            是否通知服务器
	 * @param callback
	 *            登出的回调
	 */
	public void logout(String nameAccount, boolean destroy, RemoteCallback.LogoutCallback callback) {
		logout(-1, nameAccount, destroy, false, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。账户登出接口
	 * 
	 * @param destroy
	 *            是否通知服务器
	 * @param callback
	 *            登出的回调
	 */
	public void logoutAll(boolean destroy, RemoteCallback.LogoutCallback callback) {
		logout(-1, null, destroy, true, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。账户登出所有用户，排除当前指定用户。
	 * 
	 * @param uin
	 *            用户号码，QQ 号
	 * @param destroy
	 *            是否通知服务器
	 * @param callback
	 *            登出的回调
	 */
	public void logoutExcept(long uin, boolean destroy, RemoteCallback.LogoutCallback callback) {
		logout(uin, null, destroy, true, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。账户登出所有用户，排除当前指定用户。
	 * 
	 * @param nameAccount
	 *            用户名称
	 * @param destroy
	 *            是否通知服务器
	 * @param callback
	 *            登出的回调
	 */
	public void logoutExcept(String nameAccount, boolean destroy, RemoteCallback.LogoutCallback callback) {
		logout(-1, nameAccount, destroy, true, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。账户登出接口
	 * 
	 * @param uin
	 *            用户号码，QQ 号
	 * @param destroy
	 *            是否通知服务器
	 * @param exceptMode
	 *            是否排除指定用户
	 * @param callback
	 *            登出的回调
	 */
	public void logout(long uin, boolean destroy, boolean exceptMode, RemoteCallback.LogoutCallback callback) {
		logout(uin, null, destroy, exceptMode, callback);
	}

	/**
	 * 异步接口：调用完请立即返回，不能阻塞当前线程。账户登出接口
	 * 
	 * @param nameAccount
	 *            用户名称
	 * @param destroy
	 *            是否通知服务器
	 * @param exceptMode
	 *            是否排除指定用户
	 * @param callback
	 *            登出的回调
	 */
	public void logout(String nameAccount, boolean destroy, boolean exceptMode,
			RemoteCallback.LogoutCallback callback) {
		logout(-1, nameAccount, destroy, exceptMode, callback);
	}

	public void logout(long uin, String nameAccount, boolean destroy, boolean exceptMode,
			RemoteCallback.LogoutCallback callback) {
		// The except-mode flag chooses between logging out the given account and logging out every
		// account except it. The cost covers only local dispatch.
		final long begin = System.currentTimeMillis();
		final RemoteData.LogoutArgs args = new RemoteData.LogoutArgs();
		args.setUin(uin);
		args.setNameAccount(nameAccount);
		args.setTellServer(destroy);
		args.setExceptMode(exceptMode);
		logout(args, callback);

		final long end = System.currentTimeMillis();
		PerfLog.w("logout cost=" + (end - begin));
	}

	/**
	 * 设置当前运行环境是否在后台
	 * 
	 * @param bg
	 */
	public void setBackgroundMode(boolean bg) {
		// The flag is sent to the service as the string "true" or "false" before the inherited
		// isBackground field is updated.
		setExtraParams("idle.timespan", String.valueOf(bg));
		isBackground = bg;
	}

	public void setSuicideTimespan(long sec) {
		// The seconds value is sent as its decimal string, for example 30 becomes "30".
		setExtraParams("suicide.time.startup", String.valueOf(sec));
	}

	public void setSuicideEnabled(boolean enabled) {
		setExtraParams("suicide.enabled", String.valueOf(enabled));
	}

	/**
	 * 设置 DEBUG/TEST 环境服务器
	 * 
	 * @param ip
	 * @param port
	 */
	@Deprecated
	public void setDebugIp(byte[] ip, int port) {
		// Joins the text form of the four address bytes, a ':' and the port, then uses the string
		// overload.
		setDebugIp(Convert.IPv4ToStr(ip) + ':' + port);
	}

	public void setDebugIp(String ip_plus_port) {
		WnsClientLog.i("WnsClient", "Set Debug Server => " + ip_plus_port);
		// The address is always stored first. It is pushed to the running service only when one is
		// available; otherwise the stored value is left for later use.
		setPrivateServer("wns.debug.ip", ip_plus_port);
		if (isServiceAvailable()) {
			setCustomizeServer();
		}
	}

	/*
	 * ip 为 JSON 字符串，写入 try_port 后作为调试服务器设置
	 */
	public void setDebugIp(String ip, boolean tryPortMode) {
		try {
			// The argument must be a JSON object. try_port is added, the object is re-serialised
			// with two-space indentation and passed to setDebugIp(String). A parse failure is
			// logged, and no server is set.
			JSONObject debugDaemonObj = new JSONObject(ip);
			debugDaemonObj.put("try_port", tryPortMode);
			setDebugIp(debugDaemonObj.toString(2));
		} catch (JSONException debugIpParseError) {
			WnsClientLog.e("WnsClient", "set debug ip fail", debugIpParseError);
		}
	}

	public void setFreeFlowIp(String domain, Operator op, byte[] defaultIp) {
		// The domain, operator and default address are always cached. They are applied at once
		// only if the service is up and the inherited customizeServer is non-null.
		cacheCustomServer("wns.free.flow.domain", domain, op, defaultIp);
		if (isServiceAvailable() && customizeServer != null) {
			setCustomizeServer();
		}
	}

	public void setFreeFlowIp(String ip) {
		WnsClientLog.i("WnsClient", "Set free flow Server => " + ip);
		// Stored locally in every case, and also sent as an extra parameter when the service is
		// available.
		setPrivateServer("wns.free.flow.ip", ip);
		if (isServiceAvailable()) {
			setExtraParams("wns.free.flow.ip", ip);
		}
	}

	/**
	 * 设置访客模式下的account后缀列表
	 * 
	 * @param postfixes
	 */
	public void setGuestPostfix(String[] postfixes) {
		if (postfixes == null) {
			return;
		}
		// Each postfix is followed by ';', so {"a","b"} becomes "a;b;". An empty array sends an
		// empty string, and a null array sends nothing.
		StringBuilder sb = new StringBuilder();
		for (String postfix : postfixes) {
			sb.append(postfix).append(';');
		}
		setExtraParams("guest.postfix", sb.toString());
	}

	/**
	 * 设置账户的访客模式
	 * 
	 * @param nameAccount
	 * @param guest
	 */
	public void setGuestMode(String nameAccount, boolean guest) {
		// The account name is converted with AccountDB.toUin, and the inherited uin-based overload
		// does the rest.
		final long uin = AccountDB.toUin(nameAccount);
		setGuestMode(uin, guest);
	}

	/**
	 * 瘦客户体系下登录鉴权
	 * 
	 * @param appData
	 *            鉴权数据
	 * @param callback
	 *            异步操作回调
	 */
	public void authFastLogin(Intent appData, RemoteCallback.AuthCallback callback) {
		// Wraps the caller's intent in an auth request with a fixed account string and action
		// code, APPID_WNS and this client's app id.
		final RemoteData.AuthArgs args = new RemoteData.AuthArgs("998", 112, appData, 0, APPID_WNS, getClient()
				.getAppId());

		auth(args, callback);
	}

	/**
	 * 获取瘦客户相关信息
	 * 
	 * @param packageName
	 * @return
	 *         瘦客户基础参数信息
	 */
	public WtFastLoginAccInfo getWtFastLoginAccInfo(String packageName) {
		// A null or empty package name yields null and no object is built.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}

		StringBuilder appURL = new StringBuilder("http://imgcache.qq.com/wtlogin");
		{
			// Every dot in the package name becomes a path separator, so "com.example.app" is
			// appended as "/app/com/example/app". The three URLs then differ only in their
			// file-name suffix.
			appURL.append("/app/").append(packageName.replaceAll("\\.", "/"));
		}

		WtFastLoginAccInfo result = new WtFastLoginAccInfo();
		{
			result.iconUrl = appURL + "/icon.png";
			result.adUrl = appURL + "/ad_img.png";
			result.profileUrl = appURL + "/profile.js";
		}
		return result;
	}

	// ///////////////////////////////////////////////////////////////////
	// Log report to Server
	@Deprecated
	public void reportLog(long uin, String title, String content, long timeMs,
			RemoteCallback.ReportLogCallback callback) {

		// The deprecated form uses an empty category.
		reportLog(uin, title, content, timeMs, "", callback);
	}

	public void reportLog(long uin, String title, String content, long backTime, long expireTimeDelta,
			RemoteCallback.ReportLogCallback callback) {
		// Adds an empty category and passes the caller's expiry delta unchanged.
		reportLog(uin, title, content, backTime, expireTimeDelta, "", callback);
	}

	public void reportLog(long uin, String title, String content, long timeMs, String category,
			RemoteCallback.ReportLogCallback callback) {
		// The default expiry delta is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
		reportLog(uin, title, content, timeMs, 24 * 60 * 60 * 1000L, category, callback);
	}

	public void reportLog(long uin, String title, String content, long backTime, long expireTimeDelta,
			String category, RemoteCallback.ReportLogCallback callback) {
		final RemoteData.ReportLogArgs args = new RemoteData.ReportLogArgs();
		args.setAccountUin(uin);
		args.setTitle(title);
		args.setContent(content);
		args.setStartTime(backTime);
		args.setInfo(category);
		// The end time is the start time minus the delta. For example, backTime 1,000,000,000 with
		// the one-day default gives 913,600,000. The category is carried in the info field.
		args.setEndTime(backTime - expireTimeDelta);

		reportLog(args, callback);
	}

	public void reportLog(String openId, String title, String content, long backTime, long expireTimeDelta,
			RemoteCallback.ReportLogCallback callback) {
		final RemoteData.ReportLogArgs args = new RemoteData.ReportLogArgs();
		// This overload identifies the user by openId in the uid field and sets no uin and no
		// category.
		args.setUid(openId);
		args.setTitle(title);
		args.setContent(content);
		args.setStartTime(backTime);
		args.setEndTime(backTime - expireTimeDelta);

		reportLog(args, callback);
	}

	public void reportLog(String openId, String title, String content, long backTime, long expireTimeDelta,
			String category, HashMap<String, String> externMap, RemoteCallback.ReportLogCallback callback) {
		final RemoteData.ReportLogArgs args = new RemoteData.ReportLogArgs();
		args.setUid(openId);
		args.setTitle(title);
		args.setContent(content);
		args.setStartTime(backTime);
		args.setEndTime(backTime - expireTimeDelta);
		// Unlike the uin overload, the category goes into its own field here, along with the extra
		// key/value map.
		args.setCategory(category);
		args.setExternMap(externMap);

		reportLog(args, callback);
	}

	public void uploadFile(long uin, String title, String content, String zipFile, String submitUrl,
			RemoteCallback.ReportLogCallback callback) {
		// A missing path, a path not ending in ".zip", or a missing submit URL is not sent. The
		// callback, if any, gets onTimeout(null, -1) at once on this thread.
		if (TextUtils.isEmpty(zipFile) || !zipFile.endsWith(".zip") || TextUtils.isEmpty(submitUrl)) {
			if (callback != null) {
				callback.onTimeout(null, -1);
			}
		} else {
			final RemoteData.ReportLogArgs args = new RemoteData.ReportLogArgs();
			args.setAccountUin(uin);
			args.setTitle(title);
			args.setContent(content);
			// The zip path travels in the category field and the submit URL in the info field of
			// ReportLogArgs.
			args.setCategory(zipFile);
			args.setInfo(submitUrl);
			uploadFile(args, callback);
		}
	}

	public void removeTimerByPrefix(String prefix) {
		// The prefix gets a trailing '*', so "sync" is passed as "sync*". checkTimerByPrefix
		// builds the same pattern.
		removeTimer(prefix + '*');
	}

	public boolean checkTimerByPrefix(String prefix) {
		return checkTimer(prefix + '*');
	}

	/**
	 * 清空指定账户的登录数据
	 * 
	 * @param nameAccount
	 */
	public void clearLoginData(String nameAccount) {
		// The account name is the value of the clear-login extra parameter.
		setExtraParams("wtlogin.clear.login", nameAccount);
	}

	/**
	 * 设置附加设备信息，以 key=value 形式传递
	 * 
	 * @param key
	 * @param value
	 */
	public void setFeedPicDeviceinfos(String key, String value) {
		// Key and value are joined with '=', so ("model", "x1") is sent as "model=x1" under the
		// extra.deviceinfos key.
		setExtraParams("extra.deviceinfos", key + '=' + value);
	}
	
    public void setExtraDeviceinfosMem(String key, String value) {
        // Passes the pair unchanged to the inherited in-memory variant of setExtraParams.
        setExtraParamsMem(key, value);
    }
	
	public int getNetType() {	
		// Returns whatever the inherited getNetModeType reports, unchanged.
		return getNetModeType();
	}
	
	public void startDaemon() {
		// Starts EmptyService in the app's own context with start_source 0.
		Intent intent = new Intent(Global.getContext(), EmptyService.class);
		intent.putExtra("start_source", 0);
		Global.startService(intent);
	}

}
