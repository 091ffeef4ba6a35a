/*
 * Runs WtLogin login, registration and state-pass requests as tasks on one handler thread, and
 * routes the SDK's result callbacks back to the tasks waiting for them. A lazily created singleton
 * builds a WtBaseHelper on that thread while it is being constructed, and blocks until the helper
 * exists. execute() stores each task in a shared map under its task id, so a second task with the
 * same id only adds its listener to the one already running. Each on*Result callback builds a
 * result, derives the matching id from its own arguments, and hands both to endTask(), which
 * removes the task and finishes it. The two error callbacks end every pending task of one kind,
 * and static helpers turn SDK sig data into A2Ticket and AccountInfo objects.
 */
package com.tencent.wns.wtlogin;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.debug.PerfLog;
import com.tencent.base.os.Native;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.WnsGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WFastLoginInfo;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.LogCallBack;
import oicq.wlogin_sdk.tools.RSACrypt;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

/**
 * QQ登录平台
 */
public class WtHelper implements WtBaseHelper.HelperCallback {

	// ==============================================
	private static volatile WtHelper instance = null;

	/**
	 * 获取 WtHelper 实例
	 */
	public static WtHelper getInstance() {
		// Double-checked locking. The volatile field lets the unlocked read see a fully built
		// instance, and the second check stops two threads that both passed the first check from
		// each constructing one, which would start two handler threads.
		if (instance == null) {
			synchronized (WtHelper.class) {
				if (instance == null) {
					instance = new WtHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取帮助器
	 */
	public static WtBaseHelper getHelper() {
		// Construction waits in init() until baseHelper is set, so this returns a created helper
		// once getInstance has returned.
		return getInstance().getBaseHelper();
	}

	/**
	 * 创建本地A2票据
	 */
	public static A2Ticket createA2Ticket(String nameAccount, long appId) {
		// Reads the locally stored sig for this account and app; if that yields null, the overload
		// below returns null.
		WUserSigInfo userInfo = getHelper().GetLocalSig(nameAccount, appId);
		return createA2Ticket(userInfo);
	}

	/**
	 * 从WFastLoginInfo里面创建A2票据
	 */
	public static A2Ticket createA2Ticket(WFastLoginInfo fastLoginInfo) {
		if (fastLoginInfo == null) {
			return null;
		}
		A2Ticket re = new A2Ticket();
		// Any exception, for example from a null _outA1, is only logged. The ticket is still
		// returned with no A2 set, so the result is non-null whenever fastLoginInfo is non-null.
		try {
			// A1值
			byte[] a1 = fastLoginInfo._outA1.clone();
			// RSA公钥
			byte[] pubkey = util.get_cp_pubkey(Global.getContext(), WnsGlobal.getClient().getAppId(), 1L);
			// 用公钥加密A1
			byte[] buff = new RSACrypt(Global.getContext()).EncryptData(pubkey, a1);
			// On this path the A2 field holds the RSA-encrypted A1, not a sig fetched by type as
			// in the WUserSigInfo overload.
			re.setA2(buff);
		} catch (Exception e) {
			WnsLog.w("WtLogin", "createA2Ticket from WFastLoginInfo fail", e);
		}
		return re;
	}

	/**
	 * 创建A2票据
	 */
	public static A2Ticket createA2Ticket(WUserSigInfo userSig) {
		// A null user sig (an account not signed in) gives null. Each sig type the user sig lacks
		// leaves its field unset.
		if (userSig == null) {
			return null;
		}
		A2Ticket re = new A2Ticket();
		Ticket ticket = WtloginHelper.GetUserSigInfoTicket(userSig, 0x40);
		if (ticket != null) {
			re.setA2(ticket._sig);
		}
		ticket = WtloginHelper.GetUserSigInfoTicket(userSig, 0x1000);
		if (ticket != null) {
			re.setSkey(ticket._sig);
		}
		// This type fills two fields: the sig and its session key.
		ticket = WtloginHelper.GetUserSigInfoTicket(userSig, 0x80);
		if (ticket != null) {
			re.setStSig(ticket._sig);
			re.setStKey(ticket._sig_key);
		}
		// Here the pair is mapped crosswise: _sig_key becomes the openid and _sig becomes the
		// openkey.
		ticket = WtloginHelper.GetUserSigInfoTicket(userSig, 0x4000);
		if (ticket != null) {
			re.setOpenid(ticket._sig_key);
			re.setOpenkey(ticket._sig);

		}
		ticket = WtloginHelper.GetUserSigInfoTicket(userSig, 0x20);
		if (ticket != null) {
			re.setWebKey(ticket._sig);
		}
		// This type carries a map (_pskey_map) instead of a single sig.
		ticket = WtloginHelper.GetUserSigInfoTicket(userSig, 0x100000);
		if (ticket != null) {
			re.setpSkey(ticket._pskey_map);
		}

		return re;
	}

	/**
	 * 创建账户信息
	 */
	public static AccountInfo createAccountInfo(String nameAccount, long loginTime) {
		// A null account yields null. Otherwise an AccountInfo is always returned with at least
		// the name and login time, even when the basic-info lookup fails.
		if (nameAccount == null)
			return null;
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setNameAccount(nameAccount);
		accountInfo.setLoginTime(loginTime);
		WloginSimpleInfo simpleInfo = new WloginSimpleInfo();
		boolean resu = getHelper().GetBasicUserInfo(nameAccount, simpleInfo);
		if (resu) {
			accountInfo.setUin(simpleInfo._uin);
			// Age and gender arrive as byte arrays; only the first byte is used, and a null or
			// empty array leaves the field unset.
			if (simpleInfo._age != null && simpleInfo._age.length > 0) {
				accountInfo.setAge(simpleInfo._age[0]);
			}
			if (simpleInfo._gender != null && simpleInfo._gender.length > 0) {
				accountInfo.setGender(simpleInfo._gender[0]);
			}
			accountInfo.setFaceId(Convert.bytesToShort(simpleInfo._face));
			accountInfo.setNickName(Convert.bytesToStr(simpleInfo._nick));
		} else {
			WnsLog.e("WtLogin", "获取用户基础信息失败...");
		}
		return accountInfo;
	}

	/**
	 * 获取本地保存的A2票据
	 */
	public A2Ticket getLocalA2Ticket(String nameAccount, long appId) {
		// Instance form of the static createA2Ticket(String, long); it goes through the
		// singleton's helper either way.
		return createA2Ticket(nameAccount, appId);
	}

	// ==============================================
	private HandlerThread thread;
	/**
	 * Bound to the looper of thread, so the helper construction from init and every posted task
	 * run one after another on that single thread.
	 */
	private Handler handler;
	/**
	 * Created on the handler thread and read from other threads, hence volatile; it stays null
	 * until the runnable posted by init sets it.
	 */
	private volatile WtBaseHelper baseHelper;
	/**
	 * Monitor that init waits on until the handler thread has built baseHelper.
	 */
	private volatile Object helperLock = new Object();

	/**
	 * Pending tasks keyed by task id and guarded by this; an entry lives from execute until
	 * endTask removes it.
	 */
	private HashMap<String, WtBaseTask> taskMap;

	/**
	 * 最近的日志
	 */
	private String jsonLog = "{}";

	// ==============================================
	public String getJsonLog() {
		// Holds the last JSON log object passed to logCallBack; this getter never returns null.
		if (jsonLog == null) {
			return "{}";
		} else {
			return jsonLog;
		}
	}

	/**
	 * 设置调试IP
	 */
	public static void setDebugIP(String address) {
		// A null address passes flag 0 with no host; any other address passes flag 1 together with
		// the address.
		if (address == null) {
			getHelper().SetTestHost(0, null);
		} else {
			getHelper().SetTestHost(1, address);
		}
	}

	/**
	 * 登陆回调处理函数
	 */
	@Override
	public void onLoginResult(String userAccount, long appId, long subAppId, WUserSigInfo userSigInfo,
			WFastLoginInfo fastLoginInfo, byte[] verifyCode, int ret, boolean isSync, String errMsg) {
		// Account info and ticket are built for every outcome, failures included. The ticket comes
		// from fastLoginInfo when it is present, otherwise from userSigInfo, and it is null when
		// both are null.
		WtLoginResult result = new WtLoginResult();
		result.setErrCode(ret);
		// 保存账户信息
		result.setAccountInfo(createAccountInfo(userAccount, System.currentTimeMillis()));
		// 保存票据
		result.setA2Ticket(fastLoginInfo == null ? createA2Ticket(userSigInfo) : createA2Ticket(fastLoginInfo));
		// 错误信息
		result.setErrMsg(errMsg);

		// 需要输入验证码时处理验证图片
		if (ret == 2) {
			result.setVerifyCodeImage(getBaseHelper().GetPictureData(userAccount));
			// 获取额外的图片提示
			byte[] promptData = getHelper().GetPicturePrompt(userAccount);
			if (promptData != null) {
				result.setErrMsg(WtBaseHelper.getImagePrompt(userAccount, promptData));
			}
		} else {
			result.setVerifyCodeImage(verifyCode);
		}

		// 移除并回调
		String taskId = WtLoginTask.getId(userAccount, appId, subAppId);
		endTask(taskId, result);
	}

	/**
	 * 注册回调处理函数
	 */
	@Override
	public void onRegisterResult(int action, int type, int ret, String msg, int nextChkTime,
			int totalTime, long uin, byte[] superSig, String mobile, String url, byte[] pic) {
		WtRegResult result = new WtRegResult();
		// Zero marks a normal callback; onRegError stores its own code in this field instead.
		result.setHasError(0);
		result.setErrCode(ret);
		result.setType(type);
		result.setAction(action);
		result.setMsg(msg);
		result.setNextChkTime(nextChkTime);
		result.setTotalTime(totalTime);
		result.setUin(uin);
		result.setSuperSig(superSig);
		result.setMobile(mobile);
		result.setUrl(url);
		result.setPic(pic);

		// 移除并回调
		String taskId = WtRegTask.getId(action);
		endTask(taskId, result);
	}

	/**
	 * 挂失回调处理函数
	 */
	@Override
	public void onStatePassResult(int action, String userAccount, byte[] appName, byte[] errMsg, long time,
			int ret, byte[][] data) {
		WtStatePassResult result = new WtStatePassResult();
		result.setErrCode(ret);
		result.setAction(action);
		result.setUserAccount(userAccount);
		result.setAppName(appName);
		result.setErrMsg(errMsg);
		result.setTime(time);
		result.setData(data);

		// 移除并回调
		String taskId = WtStatePassTask.getId(action);
		endTask(taskId, result);
	}

	/**
	 * 错误回调, 结束所有正在执行的登陆任务
	 */
	@Override
	public void onLoginError(int cmd) {
		// Ids are collected first because endTask removes map entries, and removing them while
		// iterating entrySet would break the loop. All pending login tasks receive the same result
		// object, with error code 512.
		synchronized (this) {
			// 获取所有的登陆任务
			ArrayList<String> taskIdList = new ArrayList<String>();
			for (Map.Entry<String, WtBaseTask> task : taskMap.entrySet()) {
				if (task.getValue() instanceof WtLoginTask) {
					taskIdList.add(task.getKey());
				}
			}
			// 回调所有的任务
			WtLoginResult result = new WtLoginResult();
			result.setErrCode(512);
			for (String taskId : taskIdList) {
				endTask(taskId, result);
			}
		}
	}

	/**
	 * 错误回调, 结束所有正在执行的注册任务
	 */
	@Override
	public void onRegError(int ret) {
		// Same pattern for register tasks; the code goes into setHasError and errCode is not set.
		synchronized (this) {
			// 获取所有的注册任务
			ArrayList<String> taskIdList = new ArrayList<String>();
			for (Map.Entry<String, WtBaseTask> task : taskMap.entrySet()) {
				if (task.getValue() instanceof WtRegTask) {
					taskIdList.add(task.getKey());
				}
			}
			// 回调所有的任务
			WtRegResult result = new WtRegResult();
			result.setHasError(ret);
			for (String taskId : taskIdList) {
				endTask(taskId, result);
			}
		}
	}

	/**
	 * 构造函数
	 */
	private WtHelper() {
		taskMap = new HashMap<String, WtBaseTask>();
		// Field initializers such as helperLock and logCallBack run before this body, so init()
		// can lock on helperLock; the call blocks until the helper exists.
		init();
	}

	/**
	 * 日志处理回调
	 */
	private LogCallBack logCallBack = new LogCallBack() {
		// Messages without a tag are dropped.
		@Override
		public void OnLog(String msg) {
		}

		// Tagged SDK messages are written to WnsLog at warn level.
		@Override
		public void OnLog(String tag, String msg) {
			WnsLog.w(tag, msg);
		}

		@Override
		public void OnLog(JSONObject obj) {
			// The newest JSON log replaces the previous one; null stores an empty object so that
			// getJsonLog keeps returning valid JSON.
			if (obj != null) {
				jsonLog = obj.toString();
			} else {
				jsonLog = "{}";
			}
		}
	};

	/**
	 * 初始化
	 */
	private void init() {
		util.LOG_LEVEL = 1;
		// Creation and start are guarded, so a thread that already exists and is alive is reused.
		if (thread == null) {
			thread = new HandlerThread("Wns.WtLogin.Helper");
		}
		if (!thread.isAlive()) {
			thread.start();
		}
		handler = new Handler(thread.getLooper());
		// The helper is built on the handler thread, the same thread that tasks later run on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				long begin = System.currentTimeMillis();
				synchronized (helperLock) {
					// 加载 so 库
					Native.prepareLibForBuild("wtecdh", "txlib");
					// 在指定的线程创建
					baseHelper = new WtBaseHelper(Global.getContext(), WtHelper.this);
					// The helper is registered as its own SDK listener; WtHelper.this was passed
					// in above as its callback.
					baseHelper.SetListener(baseHelper);
					// 通知
					synchronized (helperLock) {
						helperLock.notifyAll();
					}
				}
				long end = System.currentTimeMillis();
				PerfLog.w("helper init=" + (end - begin));
			}
		});
		// 等待初始化完毕
		synchronized (helperLock) {
			// Loops because wait can return before baseHelper is set; an interrupt is ignored and
			// the wait resumes.
			while (baseHelper == null) {
				try {
					helperLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * 执行一个任务, 相同ID的任务正在执行时只追加监听器
	 */
	public void execute(WtBaseTask task) {
		synchronized (this) {
			String taskId = task.getTaskId();
			// A duplicate id is never posted again, and its listener is attached to the running
			// task so that both get one result.
			if (taskMap.containsKey(taskId)) {
				WtBaseTask oldTask = taskMap.get(taskId);
				oldTask.appendListener(task.getListener());
			} else {
				taskMap.put(taskId, task);
				// The task runs later on the handler thread; its map entry stays until endTask
				// removes it.
				handler.post(task);
			}
		}
	}

	/**
	 * 删除一个任务并回调结果
	 */
	private void endTask(String taskId, WtBaseResult result) {
		// The task is removed under the lock, but finish runs outside it so listeners do not hold
		// this. Because removal comes first, a second result for the same id finds nothing and is
		// dropped.
		WtBaseTask task = null;
		synchronized (this) {
			task = taskMap.remove(taskId);
		}
		if (task != null) {
			task.finish(result);
		}
	}

	// ==============================================
	public WtBaseHelper getBaseHelper() {
		return baseHelper;
	}
}
