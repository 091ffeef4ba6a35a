package com.tencent.wns.service;

import android.os.Bundle;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.auth.AuthManager;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.RegisterGidRequest;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.push.BusinessPushListener;
import com.tencent.wns.data.push.LogUploadPushListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;
import com.tencent.wns.session.ISessionManagerListener;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.timer.WnsTimerCenter;
import com.tencent.wns.util.DeviceInfos;
import com.tencent.wns.service.upload.UploadCallback;
import com.tencent.wns.service.upload.WnsTraceUpload;
import com.tencent.wns.service.upload.WnsUploader;
import com.tencent.wns.wtlogin.WtHelper;
import com.tencent.wns.wtlogin.WtRegListener;
import com.tencent.wns.wtlogin.WtRegResult;
import com.tencent.wns.wtlogin.WtRegTask;
import com.tencent.wns.wtlogin.WtStatePassListener;
import com.tencent.wns.wtlogin.WtStatePassResult;
import com.tencent.wns.wtlogin.WtStatePassTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WNS服务的Binder：分发客户端调用，管理各帐号的业务(BizServant)，并把服务事件通知客户端
 *
 * 登录帐号(uin)的调用交给该帐号的 service.AbstractBizServant；wns cloud 客户端(不带登录uin)的调用交给唯一的
 * wid 帐号 service.biz.AbstractBizServant
 */
public class WnsBinder extends IWnsService.Stub implements ISessionManagerListener, BusinessPushListener,
		LogUploadPushListener, WnsAlarm.WnsAlarmListener, WnsTimerCenter.TimerListener, WnsGlobal.RuntimeStateListener {

	private static final String TAG = Const.Tag.Service;

	/** 保存的帐号之间的分隔符(帐号串自身含 ';') */
	private static final String PROTECT_SEPARATOR = "|";

	/** 登录处理等待上限 */
	private static final long LOGIN_WAIT_TIMEOUT = 30 * 1000L;

	public static volatile WnsBinder Instance = null;

	/** uin → 帐号业务 */
	private final Map<Long, AbstractBizServant> bizServants = new ConcurrentHashMap<Long, AbstractBizServant>();

	/** wid 帐号业务(wns cloud) */
	private volatile com.tencent.wns.service.biz.AbstractBizServant widServant = null;

	/** 正在处理的登录数 */
	private int loginPending = 0;

	/** uin → 登录处理中的B2登录结果 */
	private final Map<Long, Integer> b2LoginResults = new ConcurrentHashMap<Long, Integer>();

	private final Object LOGIN_LOCK = new Object();

	private volatile int startSource = -1;

	private volatile Map<String, Map<String, Object>> configMap = null;

	private volatile int serverState = Const.ServerState.NotConnected;

	public WnsBinder() {
		Instance = this;
	}

	// ======================================================= 帐号业务

	public AbstractBizServant bizServantFor(long uin) {
		return bizServants.get(uin);
	}

	public com.tencent.wns.service.biz.AbstractBizServant getWidServant() {
		return widServant;
	}

	/**
	 * 当前登录的非匿名帐号，没有时为null
	 */
	public AbstractBizServant getLoginUser() {
		for (AbstractBizServant biz : bizServants.values()) {
			if (!biz.isAnonymous()) {
				return biz;
			}
		}
		return null;
	}

	public void loginAnonymousFromService(boolean pushEnable) throws RemoteException {
		AbstractBizServant biz = AbstractBizServant.instanceFactory(this, Const.Login.AnonymousAccount, false,
				pushEnable, 0, Const.LoginType.ANONYMOUS);
		if (biz != null) {
			putServant(biz);
			protectBizServants();
		}
	}

	private void putServant(AbstractBizServant biz) {
		AbstractBizServant old = bizServants.put(biz.getAccountUin(), biz);
		if (old != null && old != biz) {
			old.removeAllPendingPushReg();
		}
	}

	/**
	 * 保存所有帐号业务，服务重启时恢复
	 */
	public void protectBizServants() {
		StringBuilder sb = new StringBuilder();
		for (AbstractBizServant biz : bizServants.values()) {
			sb.append(biz.toString()).append(PROTECT_SEPARATOR);
		}
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		if (wid != null) {
			sb.append("wid:").append(wid.toString()).append(PROTECT_SEPARATOR);
		}
		Option.putString(Const.Protection.Account, sb.toString()).commit();
		WnsLog.i(TAG, "protect biz => " + bizServants.keySet() + (wid != null ? ", wid=" + wid.getAccountUin() : ""));
	}

	/**
	 * 恢复保存的客户端信息和帐号业务
	 */
	public void recoverProtection() {
		String client = Option.getString(Const.Protection.Client, null);
		if (!TextUtils.isEmpty(client)) {
			try {
				WnsGlobal.setClient(new Client(client));
			} catch (Exception e) {
				WnsLog.e(TAG, "Client Recovery Failed", e);
			}
		}

		String saved = Option.getString(Const.Protection.Account, "");
		for (String one : saved.split("\\" + PROTECT_SEPARATOR)) {
			if (one.startsWith("wid:")) {
				String wid = one.substring(4);
				if (com.tencent.wns.service.biz.AbstractBizServant.isAvailableProtection(wid)) {
					widServant = com.tencent.wns.service.biz.AbstractBizServant.instanceFactory(this, wid);
				}
			} else if (AbstractBizServant.isAvailableProtection(one)) {
				AbstractBizServant biz = AbstractBizServant.instanceFactory(this, one);
				if (biz != null) {
					putServant(biz);
				}
			}
		}
		WnsLog.i(TAG, "recover biz => " + bizServants.keySet());
	}

	/**
	 * wns cloud 客户端的唯一帐号，没有时建立(getWid)
	 */
	private com.tencent.wns.service.biz.AbstractBizServant ensureWidServant() {
		synchronized (this) {
			if (widServant == null) {
				widServant = com.tencent.wns.service.biz.AbstractBizServant.instanceFactory(this, 0L, false);
			}
			return widServant;
		}
	}

	/**
	 * 服务启动时各帐号上报启动来源和寿命
	 */
	void reportWhenStart() {
		for (AbstractBizServant biz : bizServants.values()) {
			biz.reportWhenStart();
		}
	}

	/**
	 * 帐号资料：OAuth帐号(openId不是号码)的uin和uid只有AuthManager知道，其余的在TicketDB
	 */
	private static AccountInfo accountInfo(String nameAccount, int loginType) {
		AccountInfo info = AuthManager.getInstance().getAccountInfo(nameAccount, loginType);
		return info != null ? info : TicketDB.getAccountInfo(nameAccount);
	}

	public void addAuthRecord(String nameAccount, int localLoginType) {
		AccountInfo info = accountInfo(nameAccount, localLoginType);
		if (info == null) {
			info = new AccountInfo();
			info.setNameAccount(nameAccount);
			info.setUin(TicketDB.toUin(nameAccount));
			// 登录SDK没有签入(签入失败)的帐号没有uin，不记录
			if (info.getUin() == 0) {
				return;
			}
		}
		info.setLocalLoginType(localLoginType);
		info.setLoginTime(System.currentTimeMillis());
		TicketDB.saveAccountInfo(nameAccount, info);
	}

	public int getStartSource() {
		return startSource;
	}

	void setStartSource(int startSource) {
		this.startSource = startSource;
	}

	/**
	 * 等待正在进行的登录处理结束(有上限)
	 */
	public void waitLoginFinish() {
		synchronized (LOGIN_LOCK) {
			long end = System.currentTimeMillis() + LOGIN_WAIT_TIMEOUT;
			while (loginPending > 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					WnsLog.w(TAG, "wait login finish timeout");
					return;
				}
				try {
					LOGIN_LOCK.wait(left);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public void onBizStateUpdate() {
		protectBizServants();
		WnsNotify.sendEvent(Const.Event.ON_MASTER_SESSION_UPDATE);
	}

	public static void generalCallback(RemoteData.WnsInternalBaseResult result, int wnsCode, int bizCode, String errMsg,
			IRemoteCallback cb) {
		if (result == null || cb == null) {
			return;
		}
		result.setInternalWnsCode(wnsCode);
		result.setInternalBizCode(bizCode);
		result.setInternalErrMsg(errMsg);
		try {
			cb.onRemoteCallback(result.toBundle());
		} catch (RemoteException e) {
			WnsLog.e(TAG, "generalCallback failed", e);
		}
	}

	// ======================================================= IWnsService

	@Override
	public boolean ping() throws RemoteException {
		return true;
	}

	@Override
	public int setClientInfo(Bundle info) throws RemoteException {
		if (info == null) {
			return Integer.MIN_VALUE;
		}
		info.setClassLoader(getClass().getClassLoader());
		Client client = info.getParcelable(Const.IPC.ClientInfo);
		if (client == null) {
			return Integer.MIN_VALUE;
		}
		WnsGlobal.setClient(client);
		Option.putString(Const.Protection.Client, client.toString()).commit();

		Messenger messenger = info.getParcelable(Const.IPC.ClientNotifier);
		WnsNotify.setMessenger(messenger);

		WnsLog.i(TAG, "Client Info => " + client + ", proc=" + info.getString("ipc.client.proc_name"));

		// wns cloud 客户端(THIRD_PARTY)：立即建立 wid 帐号的安全通道
		if (client.getLoginType() == Const.LoginType.THIRD_PARTY) {
			ensureWidServant();
		}

		WnsNotify.sendEvent(Const.Event.SERVICE_CONNECTED, 0, Long.valueOf(System.currentTimeMillis()));
		return Process.myPid();
	}

	@Override
	public void invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException {
		if (args != null) {
			args.setClassLoader(getClass().getClassLoader());
		}
		WnsLog.i(TAG, "invoke cmd=" + cmd);
		switch (cmd) {
			case Const.IPC.Auth:
				AuthManager.getInstance().auth(new RemoteData.AuthArgs(args), callback);
				break;
			case Const.IPC.Register:
				register(new RemoteData.RegArgs(args), callback);
				break;
			case Const.IPC.StatePass:
				statePass(new RemoteData.StatePassArgs(args), callback);
				break;
			case Const.IPC.Login:
				login(new RemoteData.LoginArgs(args), callback);
				break;
			case Const.IPC.Transfer:
				transfer(new RemoteData.TransferArgs(args), callback);
				break;
			case Const.IPC.Logout:
				logout(new RemoteData.LogoutArgs(args), callback);
				break;
			case Const.IPC.RegGid:
				regGid(new RemoteData.RegGidArgs(args), callback);
				break;
			case Const.IPC.ReportLog:
				reportLog(new RemoteData.ReportLogArgs(args), callback);
				break;
			case Const.IPC.TransferAnony:
				transferAnony(new RemoteData.TransferArgs(args), callback);
				break;
			case Const.IPC.UploadFile:
				uploadFile(new RemoteData.ReportLogArgs(args), callback);
				break;
			case Const.IPC.SetPush:
				ensureWidServant().regPush(new RemoteData.RegPushArgs(args), callback);
				break;
			case Const.IPC.bindUid: {
				RemoteData.BindArgs bindArgs = new RemoteData.BindArgs(args);
				ensureWidServant().bindUid(bindArgs.getUid(), bindArgs.isBind(), callback);
				break;
			}
			default: {
				WnsLog.w(TAG, "unknown invoke cmd=" + cmd);
				RemoteData.TransferResult result = new RemoteData.TransferResult();
				result.setWnsCode(522);
				result.setBizMsg("unknown cmd " + cmd);
				if (callback != null) {
					callback.onRemoteCallback(result.toBundle());
				}
				break;
			}
		}
	}

	private void register(RemoteData.RegArgs args, final IRemoteCallback callback) {
		WtRegTask task = new WtRegTask(args.getNameAccount(), args.getAppId(), args.getAction(), args.getType(),
				args.getMobile(), args.getAppName(), args.getAppVersion(), args.getCountry(), args.getLanguage(),
				args.getSigPicType(), args.getCheckMsg(), args.getCgiMsg(), args.getPassword());
		task.setListener(new WtRegListener() {
			@Override
			public void onWtRegisterComplete(WtRegTask task, WtRegResult r) {
				RemoteData.RegResult result = new RemoteData.RegResult();
				result.setAction(r.getAction());
				result.setHasError(r.getHasError());
				result.setRetCode(r.getErrCode());
				result.setType(r.getType());
				result.setMsg(r.getMsg());
				result.setNextChkTime(r.getNextChkTime());
				result.setTotalTime(r.getTotalTime());
				result.setUin(r.getUin());
				result.setSuperSig(r.getSuperSig());
				result.setMobile(r.getMobile());
				result.setUrl(r.getUrl());
				result.setPic(r.getPic());
				answer(callback, result.toBundle());
			}
		});
		task.start();
	}

	private void statePass(RemoteData.StatePassArgs args, final IRemoteCallback callback) {
		WtStatePassTask task = new WtStatePassTask(args.getNameAccount(), args.getAppId(), args.getAction(),
				args.isClose(), args.getCode(), args.getVersion());
		task.setListener(new WtStatePassListener() {
			@Override
			public void onWtStatePassComplete(WtStatePassTask task, WtStatePassResult r) {
				RemoteData.StatePassResult result = new RemoteData.StatePassResult();
				result.setAction(r.getAction());
				result.setResultCode(r.getErrCode());
				result.setUserAccount(r.getUserAccount());
				result.setAppName(r.getAppName());
				result.setErrMsg(r.getErrMsg());
				answer(callback, result.toBundle());
			}
		});
		task.start();
	}

	/**
	 * 帐号上线：建立(或替换)该帐号的业务
	 */
	private void login(RemoteData.LoginArgs args, IRemoteCallback callback) throws RemoteException {
		synchronized (LOGIN_LOCK) {
			loginPending++;
		}
		RemoteData.LoginResult result = new RemoteData.LoginResult();
		try {
			String nameAccount = args.getNameAccount();
			int loginType = args.getLoginType();
			AbstractBizServant biz = null;
			if (TextUtils.isEmpty(nameAccount)) {
				result.setResultCode(522);
				result.setErrMsg("empty account");
			} else if (loginType == Const.LoginType.WNS && getA2Ticket(nameAccount) == null) {
				// 登录SDK没有签入的帐号(没有A2)
				result.setResultCode(581);
				result.setErrMsg("account not signed in");
			} else if ((biz = AbstractBizServant.instanceFactory(this, nameAccount, args.isGuest(),
					args.isPushEnabled(), args.getPushflag(), loginType)) == null) {
				result.setResultCode(533);
				result.setErrMsg("cannot create bizServant");
			} else {
				putServant(biz);
				protectBizServants();
				// 回答前完成B2登录(推送注册等待登录处理结束后才用B2)，回答带B2登录的结果
				b2LoginResults.remove(biz.getAccountUin());
				if (!biz.isAnonymous()) {
					biz.ensureB2Login();
				}
				biz.registerPush(true, Const.PushRegScene.AFTER_AUTH);

				Integer b2Result = b2LoginResults.remove(biz.getAccountUin());
				if (b2Result == null && !biz.isAnonymous() && !TicketDB.checkB2Ticket(nameAccount, biz.getAccountUin())) {
					// 等待B2登录的回答超时
					b2Result = 528;
				}
				result.setResultCode(b2Result == null ? 0 : b2Result);
				result.setAccountInfo(accountInfo(nameAccount, loginType));
				if (result.getResultCode() == 0) {
					WnsNotify.sendEvent(Const.Event.SAFE_MODE_B2_SUCC, loginType, Long.valueOf(biz.getAccountUin()));
				}
			}
		} finally {
			synchronized (LOGIN_LOCK) {
				loginPending--;
				LOGIN_LOCK.notifyAll();
			}
		}
		answer(callback, result.toBundle());
	}

	private void transfer(RemoteData.TransferArgs args, IRemoteCallback callback) {
		AbstractBizServant biz = bizServantFor(args.getAccountUin());
		if (biz != null) {
			biz.transfer(args, callback);
		} else if (args.getAccountUin() == 0) {
			// wns cloud 客户端不带登录uin
			ensureWidServant().transfer(args, callback);
		} else {
			answerNotLogin(callback, "account not login");
		}
	}

	private void transferAnony(RemoteData.TransferArgs args, IRemoteCallback callback) {
		AbstractBizServant biz = bizServantFor(Const.Login.AnonymousUin);
		if (biz != null) {
			biz.transfer(args, callback);
		} else {
			answerNotLogin(callback, "anonymous account not login");
		}
	}

	/** 请求的帐号没有登录：581 */
	private void answerNotLogin(IRemoteCallback callback, String msg) {
		RemoteData.TransferResult result = new RemoteData.TransferResult();
		result.setWnsCode(581);
		result.setBizMsg(msg);
		answer(callback, result.toBundle());
	}

	/**
	 * 登出：一个帐号；uin为-1且没有帐号名时为全部；exceptMode时登出指定帐号以外的全部
	 */
	public void logout(RemoteData.LogoutArgs args, IRemoteCallback callback) throws RemoteException {
		long uin = args.getUin();
		String nameAccount = args.getNameAccount();
		if (uin <= 0 && !TextUtils.isEmpty(nameAccount)) {
			uin = TicketDB.toUin(nameAccount);
		}
		boolean all = uin == -1 && nameAccount == null;

		List<AbstractBizServant> outs = new ArrayList<AbstractBizServant>();
		for (Map.Entry<Long, AbstractBizServant> e : bizServants.entrySet()) {
			boolean match = e.getKey() == uin;
			if (all || (args.isExceptMode() ? !match : match)) {
				outs.add(e.getValue());
			}
		}
		for (AbstractBizServant biz : outs) {
			bizServants.remove(biz.getAccountUin());
			biz.removeAllPendingPushReg();
			try {
				biz.logout(args.isTellServer());
			} catch (Exception e) {
				WnsLog.e(TAG, "logout failed", e);
			}
			WnsLog.i(TAG, "logout " + biz.getAccountUin());
		}

		// wns cloud 客户端：不带登录帐号的登出交给 wid 帐号
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		if (wid != null && (all || (outs.isEmpty() && !bizServants.containsKey(uin)))) {
			wid.logout(args.isTellServer());
		}

		protectBizServants();

		RemoteData.LogoutResult result = new RemoteData.LogoutResult();
		result.setResultCode(0);
		answer(callback, result.toBundle());
	}

	private void regGid(final RemoteData.RegGidArgs args, final IRemoteCallback callback) {
		long uin = AuthManager.getInstance().getUin(args.getNameAccount());
		if (uin <= 0) {
			uin = TicketDB.toUin(args.getNameAccount());
		}
		RegisterGidRequest request = new RegisterGidRequest(uin, args.getLoginType());
		// RegisterGidRequest不设命令字：用客户端给的(oAuthRegister的appData)
		request.setCommand(args.getCommand());
		request.setCallback(new OnDataSendListener() {
			@Override
			public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasTlv) {
				RemoteData.RegGidResult result = new RemoteData.RegGidResult();
				result.setWnsCode(errCode);
				result.setBizCode(0);
				result.setBizBuffer(obj == null ? null : String.valueOf(obj).getBytes());
				result.setHasError(0);
				answer(callback, result.toBundle());
			}

			@Override
			public void onDataSendProgress(long uin, boolean hasNext, byte[] data) {
			}

			@Override
			public void onDataSendFailed(long uin, int errCode, String errMsg) {
				RemoteData.RegGidResult result = new RemoteData.RegGidResult();
				result.setWnsCode(errCode);
				result.setBizMsg(errMsg);
				result.setHasError(1);
				answer(callback, result.toBundle());
			}
		});
		if (!SessionManager.Instance().executeRequest(request)) {
			RemoteData.RegGidResult result = new RemoteData.RegGidResult();
			result.setWnsCode(605);
			result.setHasError(1);
			answer(callback, result.toBundle());
		}
	}

	private long reportUin(RemoteData.ReportLogArgs args) {
		long uin = args.getAccountUin();
		if (uin <= 0 && !TextUtils.isEmpty(args.getUid())) {
			uin = AuthManager.getInstance().getUin(args.getUid());
		}
		if (uin <= 0) {
			com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
			uin = wid != null ? wid.getAccountUin() : Const.Login.AnonymousUin;
		}
		return uin;
	}

	private UploadCallback uploadAnswer(final IRemoteCallback callback) {
		return new UploadCallback() {
			@Override
			public void onComplete(boolean success) {
				RemoteData.TransferResult result = new RemoteData.TransferResult();
				result.setWnsCode(success ? 0 : 601);
				answer(callback, result.toBundle());
			}
		};
	}

	private static String reportServer() {
		String ip = (String) ConfigManager.getInstance().getSetting().getObject("ReportLogServer", "203.0.113.10");
		return "http://" + ip;
	}

	private void reportLog(RemoteData.ReportLogArgs args, IRemoteCallback callback) {
		// uin重载里分类放在info，openId重载放在category
		String category = !TextUtils.isEmpty(args.getInfo()) ? args.getInfo() : args.getCategory();
		WnsTraceUpload.send(reportUin(args), reportServer(), null, args.getStartTime(), args.getEndTime(), 0,
				args.getTitle(), args.getContent(), 0, category, 0, "", uploadAnswer(callback));
	}

	private void uploadFile(RemoteData.ReportLogArgs args, IRemoteCallback callback) {
		// 上传文件时category是zip文件路径，info是提交地址
		WnsUploader.uploadFileAsync(reportUin(args), args.getInfo(), new File(args.getCategory()), args.getTitle(),
				args.getContent(), args.getCategory(), null, uploadAnswer(callback));
	}

	private static void answer(IRemoteCallback callback, Bundle bundle) {
		if (callback == null) {
			return;
		}
		try {
			callback.onRemoteCallback(bundle);
		} catch (RemoteException e) {
			WnsLog.e(TAG, "remote callback failed", e);
		}
	}

	@Override
	public Map getLoginedAccounts() throws RemoteException {
		HashMap<Long, String> accounts = new HashMap<Long, String>();
		for (AbstractBizServant biz : bizServants.values()) {
			accounts.put(biz.getAccountUin(), biz.getNameAccount());
		}
		return accounts;
	}

	@Override
	public A2Ticket getA2Ticket(String nameAccount) throws RemoteException {
		// 票据以登录SDK的为准(数据库里的是客户端的缓存)
		A2Ticket ticket = null;
		try {
			ticket = WtHelper.getInstance().getLocalA2Ticket(nameAccount, WnsGlobal.getClient().getAppId());
		} catch (Throwable e) {
			WnsLog.e(TAG, "getA2Ticket failed", e);
		}
		return ticket;
	}

	@Override
	public Map getA2TicketList(String[] nameAccounts) throws RemoteException {
		HashMap<AccountInfo, A2Ticket> re = new HashMap<AccountInfo, A2Ticket>();
		if (nameAccounts != null) {
			for (String name : nameAccounts) {
				A2Ticket ticket = getA2Ticket(name);
				if (ticket != null) {
					AccountInfo info = new AccountInfo();
					info.setNameAccount(name);
					info.setUin(TicketDB.toUin(name));
					re.put(info, ticket);
				}
			}
		}
		return re;
	}

	@Override
	public B2Ticket getB2Ticket(long uin) throws RemoteException {
		return TicketDB.getLocalB2Ticket(uin);
	}

	@Override
	public void setPushState(long uin, boolean enabled, int flag) throws RemoteException {
		AbstractBizServant biz = bizServantFor(uin);
		if (biz != null) {
			biz.setPushArgs(enabled, flag);
		}
	}

	@Override
	public void setExtraInfos(String key, Bundle value) throws RemoteException {
		if ("ipc.server.info".equals(key) && value != null) {
			value.setClassLoader(getClass().getClassLoader());
			CustomizeServer server = value.getParcelable(key);
			SessionManager.Instance().setCustomServer(server);
		}
	}

	@Override
	public void setExtraParams(String key, String value) throws RemoteException {
		WnsLog.i(TAG, "setExtraParams " + key + " => " + value);
		if (key == null) {
			return;
		}
		if (Const.Extra.BackgroundMode.equals(key)) {
			WnsGlobal.setBackground(Boolean.parseBoolean(value));
		} else if (Const.Extra.SuicideEnabled.equals(key)) {
			WnsSuicide.setEnabled(Boolean.parseBoolean(value));
		} else if (Const.Extra.SuicideTimespan.equals(key)) {
			try {
				WnsSuicide.setTimespan(Long.parseLong(value) * 1000L);
			} catch (NumberFormatException e) {
				WnsLog.e(TAG, "bad suicide timespan " + value);
			}
		} else if (Const.Extra.GuestPostfix.equals(key)) {
			WnsGlobal.setGuestPrefix(value);
		} else if (Const.Extra.WnsDebugIP.equals(key) || "wns.free.flow.ip".equals(key)
				|| "wns.free.flow.domain".equals(key)) {
			CustomizeServer server = null;
			if (!TextUtils.isEmpty(value)) {
				server = new CustomizeServer();
				server.setType(key);
				server.setAccAddress(value);
			}
			SessionManager.Instance().setCustomServer(server);
		} else if (Const.Extra.WtLoginTestIP.equals(key)) {
			WtHelper.setDebugIP(value);
		} else if (Const.Extra.CLEAR_LOGIN_DATA.equals(key)) {
			TicketDB.deleteLocalTicket(value);
			WtHelper.getHelper().ClearUserLoginData(value, WnsGlobal.getClient().getAppId());
		} else if ("extra.deviceinfos".equals(key)) {
			DeviceInfos.getInstance().setExtraDeviceinfos(value);
		}
	}

	@Override
	public void setExtraParamsMemKV(String group, String key, String value) throws RemoteException {
		if ("extra.deviceinfos".equals(group)) {
			DeviceInfos.getInstance().setExtraDeviceinfosMemKV(key, value);
		}
	}

	@Override
	public void setGuestMode(long uin, boolean guestMode) throws RemoteException {
		AbstractBizServant biz = bizServantFor(uin);
		if (biz != null) {
			biz.setGuest(guestMode);
			protectBizServants();
		}
	}

	@Override
	public int getServerState() throws RemoteException {
		return serverState;
	}

	@Override
	public Map getConfig() throws RemoteException {
		return configMap;
	}

	@Override
	public int setTimer(String id, long start, long end, boolean wifiOnly) throws RemoteException {
		return WnsTimerCenter.getInstance().setTimer(id, start, end, wifiOnly);
	}

	@Override
	public int removeTimer(String id) throws RemoteException {
		return WnsTimerCenter.getInstance().removeTimer(id);
	}

	@Override
	public boolean checkTimer(String id) throws RemoteException {
		return WnsTimerCenter.getInstance().checkTimer(id);
	}

	@Override
	public boolean setXiaoMiId(long uin, String id) throws RemoteException {
		AbstractBizServant biz = bizServantFor(uin);
		if (biz == null) {
			return false;
		}
		biz.setXiaomiId(id);
		protectBizServants();
		return true;
	}

	@Override
	public boolean setHuaweiId(long uin, String id) throws RemoteException {
		AbstractBizServant biz = bizServantFor(uin);
		if (biz == null) {
			return false;
		}
		biz.setHuaweiId(id);
		protectBizServants();
		return true;
	}

	@Override
	public Map getServiceInfos(String key) throws RemoteException {
		HashMap<String, Object> re = new HashMap<String, Object>();
		if ("wns.net.info".equals(key)) {
			int type = 0;
			if (NetworkDash.isAvailable()) {
				type = NetworkDash.isWifi() ? 1 : (NetworkDash.isMobile() ? 2 : 3);
			}
			re.put("net.type", Integer.valueOf(type));
		}
		return re;
	}

	@Override
	public void ackPush(long time, long uin) throws RemoteException {
		int rows = TicketDB.getStorage().delOldPushDataByTime(uin, time);
		WnsLog.i(TAG, "ackPush uin=" + uin + ", time=" + time + ", deleted=" + rows);
	}

	@Override
	public Map getExtraInfo(String[] keys) throws RemoteException {
		HashMap<String, String> re = new HashMap<String, String>();
		if (keys != null) {
			for (String key : keys) {
				if (Const.Extra.GetCurSvr.equals(key)) {
					CustomizeServer server = SessionManager.Instance().getCustomServer();
					re.put(key, server == null ? null : server.getAccAddress());
				}
			}
		}
		return re;
	}

	@Override
	public long getWid() throws RemoteException {
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		return wid == null ? 0 : wid.getAccountUin();
	}

	@Override
	public String getStatusInfo() throws RemoteException {
		return "wid=" + getWid() + ", state=" + serverState + ", accounts=" + bizServants.keySet()
				+ ", startSource=" + startSource;
	}

	// ======================================================= 网络层回调

	private static int toServerState(int sessionState) {
		if (sessionState <= SessionManager.NO_SESSION_STATE) {
			return Const.ServerState.NotConnected;
		}
		if (sessionState < SessionManager.MASTER_SESSION_STATE) {
			return Const.ServerState.Connecting;
		}
		return Const.ServerState.Connected;
	}

	@Override
	public boolean onOpenSessionResult(long wid, int result) {
		WnsLog.i(TAG, "open session result=" + result);
		return true;
	}

	@Override
	public boolean onB2LoginResult(long wid, int result, B2Ticket t) {
		b2LoginResults.put(wid, result);
		AbstractBizServant biz = bizServantFor(wid);
		if (biz != null) {
			biz.onB2LoginResult(result);
		}
		if (result != 0 && biz != null) {
			WnsNotify.sendEvent(Const.Event.SERVER_LOGIN_FAIL, result, Long.valueOf(wid),
					com.tencent.wns.data.Error.getErrorMessage(result));
		}
		return true;
	}

	@Override
	public boolean onHeartBeatResult(long wid, int result, byte[] data, byte scene, Request req) {
		AbstractBizServant biz = bizServantFor(wid);
		if (biz != null) {
			biz.onHeartBeatResult(result, scene);
		}
		com.tencent.wns.service.biz.AbstractBizServant widBiz = widServant;
		if (widBiz != null && widBiz.getAccountUin() == wid) {
			widBiz.onHeartBeatResult(result, scene);
		}
		WnsNotify.sendEvent(Const.Event.WNS_HEARTBEAT, result, Long.valueOf(wid));
		return true;
	}

	@Override
	public boolean onPushRegister(long wid, int result, byte[] data, Request req) {
		AbstractBizServant biz = bizServantFor(wid);
		if (biz != null) {
			biz.onPushRegisterResult(result, req);
		}
		return true;
	}

	@Override
	public boolean onSessionStateChanged(int oldState, int newState) {
		int oldServer = toServerState(oldState);
		int newServer = toServerState(newState);
		serverState = newServer;
		for (AbstractBizServant biz : bizServants.values()) {
			biz.onSessionStateChanged(oldState, newState);
		}
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		if (wid != null) {
			wid.onSessionStateChanged(oldState, newState);
		}
		WnsNotify.sendEvent(Const.Event.SERVER_STATE_UPDATED, oldServer, Integer.valueOf(newServer));
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean onError(int code, String errMessage, Object param) {
		if (code == SessionManager.CONFIG_UPDATED && param instanceof Map) {
			configMap = (Map<String, Map<String, Object>>) param;
			WnsNotify.sendEvent(Const.Event.CONFIG_UPDATED, 0,
					param instanceof Serializable ? param : new HashMap<String, Map<String, Object>>(configMap));
		} else {
			WnsNotify.sendEvent(Const.Event.WNS_INTERNAL_ERROR, code, errMessage,
					param instanceof String ? (String) param : null);
		}
		return true;
	}

	@Override
	public boolean onPingFailed(int errorCount) {
		WnsLog.w(TAG, "ping failed " + errorCount);
		return true;
	}

	@Override
	public boolean onNewSession() {
		for (AbstractBizServant biz : bizServants.values()) {
			biz.onNewSession();
		}
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		if (wid != null) {
			wid.onNewSession();
		}
		return true;
	}

	@Override
	public void onMasterSessionUpdate() {
		WnsNotify.sendEvent(Const.Event.ON_MASTER_SESSION_UPDATE);
	}

	// ======================================================= 推送

	@Override
	public boolean notifyListener(long uin, ArrayList<STMsg> msgs, byte src) {
		AbstractBizServant biz = bizServantFor(uin);
		if (biz != null) {
			return biz.onPushArrived(msgs, src);
		}
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		if (wid != null && wid.getAccountUin() == uin) {
			return wid.onPushArrived(msgs);
		}
		WnsLog.w(TAG, "no biz for push of " + uin);
		return false;
	}

	@Override
	public void notifyListener(long uin, WnsCmdLogUploadReq request) {
		WnsTraceUpload.send(uin, reportServer(), null, request.starttime, request.endtime, request.loglevel,
				request.batchid, request.attach_info);
	}

	// ======================================================= 定时

	@Override
	public void onAlarmArrived() {
		for (AbstractBizServant biz : bizServants.values()) {
			biz.heartbeat((byte) 3);
		}
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		if (wid != null) {
			wid.heartbeat((byte) 3);
		}
		WnsTimerCenter.getInstance().triggerTimer(this);
	}

	@Override
	public void onTime(String id, boolean expired, boolean wifiOnly) {
		if (wifiOnly && !NetworkDash.isWifi()) {
			return;
		}
		WnsNotify.sendTimer(id, expired);
	}

	@Override
	public void onRuntimeStateListener(WnsGlobal.RuntimeState oldState, WnsGlobal.RuntimeState newState) {
		boolean foreground = newState == WnsGlobal.RuntimeState.Foreground;
		for (AbstractBizServant biz : bizServants.values()) {
			if (foreground) {
				biz.onEnterForeground();
			} else if (oldState == WnsGlobal.RuntimeState.Foreground) {
				biz.onEnterBackground();
			}
		}
		com.tencent.wns.service.biz.AbstractBizServant wid = widServant;
		if (wid != null) {
			if (foreground) {
				wid.onEnterForeground();
			} else if (oldState == WnsGlobal.RuntimeState.Foreground) {
				wid.onEnterBackground();
			}
		}
	}
}
