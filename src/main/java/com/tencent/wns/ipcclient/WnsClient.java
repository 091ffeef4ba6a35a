/*
 * Implements the public WnsService API on top of WnsServiceHost. Each call validates its
 * arguments, packs them into a RemoteData argument object and hands it to a host method such as
 * transfer, bindUid, setPush, logout or reportLog. initAndStartWns must run first: it initializes
 * Global and, in the main process only, registers activity visibility tracking, builds and saves
 * the Client, sets the debug address and starts the service. In quick verification mode,
 * sendRequest, bind and unbind fail at once with internal code 901. Bad arguments yield code 536
 * through the callback, or an exception when there is no callback.
 */
package com.tencent.wns.ipcclient;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.base.util.ProcessUtils;
import com.tencent.instrument.InstrumentLog;
import com.tencent.wns.client.WnsObserver;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback.WnsBindCallback;
import com.tencent.wns.client.inte.IWnsCallback.WnsRegPushCallback;
import com.tencent.wns.client.inte.IWnsCallback.WnsTransferCallback;
import com.tencent.wns.client.inte.IWnsCallback.WnsUnbindCallback;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Const;
import com.tencent.wns.http.BlackWhiteListHelper;
import com.tencent.wns.http.HttpUtil;
import com.tencent.wns.ipc.RemoteCallback.TransferCallback;
import com.tencent.wns.ipc.RemoteCallback.WnsInternalBaseCallback;
import com.tencent.wns.ipc.RemoteData.BindArgs;
import com.tencent.wns.ipc.RemoteData.BindResult;
import com.tencent.wns.ipc.RemoteData.LogoutArgs;
import com.tencent.wns.ipc.RemoteData.RegPushArgs;
import com.tencent.wns.ipc.RemoteData.RegPushResult;
import com.tencent.wns.ipc.RemoteData.ReportLogArgs;
import com.tencent.wns.ipc.RemoteData.TransferArgs;
import com.tencent.wns.ipc.RemoteData.TransferResult;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.util.WnsCrashProtectUtil;
import com.tencent.wns.util.WnsInfoCacheUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.SocketFactory;

public class WnsClient extends WnsServiceHost implements WnsService
{
	/**
	 * Holds the newState from the most recent server state update seen by the observer added in
	 * setStatusCallback. It stays 0 until such an update arrives, and it serves as the old state
	 * when code 580 is reported.
	 */
	private int lastState = 0;

	@Override
	public void startWnsService()
	{
		this.startService();
	}

	@Override
	public void stopWnsService()
	{
		this.stopAndKillService();
	}

	@Override
	public int getWnsServicePid()
	{
		return this.getServicePid();
	}

	@Override
	public void cancelRequest(int seq)
	{
		this.cancelTransfer(seq);
	}

	@Override
	public void reset()
	{
		// Logs out with tellServer set and no callback, so the caller gets no result.
		LogoutArgs logoutArgs = new LogoutArgs();
		logoutArgs.setTellServer(true);
		logout(logoutArgs, null);
	}

    /**
     * 设置前后台模式,后台:true,前台:false
     */
    @Override
    public void setBackgroundMode(boolean back){
    	// wnsProbeBackground is set in initAndStartWns when lifecycle callbacks are registered.
    	// From then on, activity visibility counts decide background mode and manual calls are
    	// ignored.
    	if(wnsProbeBackground){
            return ;
        }
        super.setBackground(back);
    }
	@Override
	public void setDebugIp(String host, int port)
	{
		// A null host passes this check. A host over 256 characters, or a port outside 0..65535,
		// throws before any state changes.
		if((host != null && host.length() > 256) || port < 0
				|| port > 65535){
			throw new IllegalArgumentException(
					"host  or port is illegal , host = " + host + ", port="
							+ port);
		}

		final String svrAddress;

		// A null or empty host gives a null address, which is passed on as is. Otherwise the
		// address takes the form host:port, so host "h" with port 80 gives "h:80".
		if(TextUtils.isEmpty(host))
		{
			svrAddress = null;
		}
		else
		{
			svrAddress = host + ":" + port;
		}

		WnsClientLog.i("WnsClient", "Set Debug Server => " + svrAddress);

		setDebugServer(svrAddress);
		// The local debug server is always recorded, but the extra parameter is only pushed while
		// the service is available.
		if(this.isServiceAvailable())
		{
			setExtraParams("wns.debug.ip", svrAddress);
		}
	}

	@Override
	public void reportDebugLog(String detail, long happentime, HashMap<String, String> addtions)
	{
		// Only the length of detail is checked: more than 256 characters throws.
		if(detail != null && detail.length() > 256){
			throw new IllegalArgumentException("arg detail is illegal, detail="
				+ detail);
		}
		ReportLogArgs reportLogArgs = new ReportLogArgs();
		reportLogArgs.setStartTime(happentime);
		reportLogArgs.setExternMap(addtions);
		// The end time is one day (86,400,000 ms) before happentime. For example, happentime
		// 100,000,000 gives an end time of 13,600,000.
		reportLogArgs.setEndTime(happentime - 1000*60*60*24);
		this.reportLog(reportLogArgs, null);
	}

	@Override
	public HttpClient getWnsHttpClient()
	{
		// The HTTP helpers here delegate straight to HttpUtil and keep no state in this class.
		return HttpUtil.createHttpClient();
	}

	@Override
	public URL getWnsHttpUrl(String urlStr) throws MalformedURLException
	{
		return HttpUtil.createWnsHttpUrl(urlStr);
	}

    @Override
    public WnsAsyncHttpRequest createWnsAsyncHttpRequest(int usehttps, String url) throws MalformedURLException
	{
		return HttpUtil.createWnsAsyncHttpRequest(usehttps, url);
	}

	@Override
	public SocketFactory getWnsSocketFactory()
	{
		return HttpUtil.getWnsSocketFactory();
	}

    @Override
	public void initWnsWithAppInfo(int appId, String version, String channelId, boolean qvMode)
    {
        // Uses 0 as the default whichDns.
        this.initWnsWithAppInfo(appId,version,channelId, qvMode,0);
    }

	@Override
	public void initWnsWithAppInfo(int appId, String version, String channelId, boolean qvMode, int whichDns)
	{
		WnsClientLog.d("WnsClient", "appid="+appId+",appVersion="+version+",channelId="+channelId+",isQuickVerification="+qvMode+",whichDns="+whichDns);

		// Builds the Client with THIRD_PARTY login. checkClientInfo throws before the client is
		// cached, published or passed to init, so a rejected client leaves earlier state
		// untouched.
		Client client = new Client();
		client.setAppId(appId);
		client.setVersion(version);
		client.setChannelId(channelId);
		client.setLoginType(Const.LoginType.THIRD_PARTY);
		client.setQuickVerificationMode(qvMode);
        client.setWhichDns(whichDns);
		checkClientInfo(client);
		// 更新缓存
		WnsInfoCacheUtil.saveWnsInfoToFile(Global.getContext(), client);
		// 单机内部维护
		WnsGlobal.setClient(client);

		// Hands the client to the host only after it has been written to the file cache and set in
		// WnsGlobal.
		this.init(client);
	}

	@Override
	public void initAndStartWns(Application context, WnsAppInfo wnsAppInfo)
	{
		// Global must be initialized first, because initWnsWithAppInfo reads Global.getContext()
		// to save the cache file.
		Global.init(context);
        InstrumentLog.instrumentFail();

        //若在主进程,拉起Wns服务
        if(ProcessUtils.isMainProcess(context)) {
            // Only the main process initializes fully and starts the service.
            WnsClientLog.d("WnsClient","init in main process");
            /*---------------------------------- Wns Probe Background ----------------------------------*/
            //通过Activity可见数判断前后台
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Set before the callbacks are registered, so later manual setBackgroundMode calls
                // become no-ops.
                wnsProbeBackground = true;
                context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Passes on the ignore flag left by the previous stop, then clears it. A
                        // stop and its following start caused by a configuration change are
                        // therefore both skipped, and the visible count stays unchanged.
                        updateActivityVisibleCount(true, mIgnoreActivityVisibleCountChange);
                        mIgnoreActivityVisibleCountChange = false;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {}

                    @Override
                    public void onActivityPaused(Activity activity) {}

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // 配置变更引起的重建不计入可见数变化
                        mIgnoreActivityVisibleCountChange = isActivityConfigChanging(activity);
                        // Computes the flag at stop time so that the matching onActivityStarted
                        // can also skip its update.
                        updateActivityVisibleCount(false, mIgnoreActivityVisibleCountChange);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                    @Override
                    public void onActivityDestroyed(Activity activity) {}
                });
            }
            // Order matters here: the client is validated and initialized, then the debug address
            // is set, and only then is the service started.
            this.initWnsWithAppInfo(wnsAppInfo.getAppId(), wnsAppInfo.getAppVersion(), wnsAppInfo.getChannelId(),
                    wnsAppInfo.isQuickVerification(),wnsAppInfo.getWhichDns());
            this.setDebugIp(wnsAppInfo.getDebugIp(), wnsAppInfo.getPort());
            this.startWnsService();
        }else{
            // In other processes, the Client is only validated and published in WnsGlobal. There
            // is no file cache, no init, no debug address and no service start.
            WnsClientLog.d("WnsClient","initAndStartWns appid="+wnsAppInfo.getAppId()+",appVersion="+wnsAppInfo.getAppVersion()+",channelId="+wnsAppInfo.getChannelId()+",isQuickVerification="+ wnsAppInfo.isQuickVerification()+",whichDns="+wnsAppInfo.getWhichDns());

            Client client = new Client();
            client.setAppId(wnsAppInfo.getAppId());
            client.setVersion(wnsAppInfo.getAppVersion());
            client.setChannelId(wnsAppInfo.getChannelId());
            client.setLoginType(Const.LoginType.THIRD_PARTY);
            client.setQuickVerificationMode(wnsAppInfo.isQuickVerification());
            client.setWhichDns(wnsAppInfo.getWhichDns());
            checkClientInfo(client);
            // 单机内部维护
            WnsGlobal.setClient(client);
        }
	}

	@Override
	public long getWid() {
		return super.getWid() ;
	}

	@Override
	public String getSvrAddress() {
		return super.getSvrAddress() ;
	}

	/**
	 * A null client throws NullPointerException, and an empty version throws. A null channelId is
	 * allowed; otherwise one longer than MAX_CHANNELID_LEN or containing '_' is rejected. A
	 * version longer than MAX_VERSION_LEN or containing '_' is rejected, so "1.0_beta" fails.
	 */
	private void checkClientInfo(Client client)
	{
		if(client == null){
			throw new NullPointerException("Client is null");
		}

		if(TextUtils.isEmpty(client.getVersion())){
			throw new IllegalArgumentException("app version is empty.");
		}

		if(client.getChannelId() != null
				&& (client.getChannelId().length() > Const.ArgRestriction.MAX_CHANNELID_LEN || client.getChannelId().contains("_")) )
		{
			throw new IllegalArgumentException(
					"app channelId len > 256 bytes or has disallowed characters : _ ");
		}

		if( (client.getVersion() != null && client.getVersion().length() > Const.ArgRestriction.MAX_VERSION_LEN)
				|| client.getVersion().contains("_"))
		{
			throw new IllegalArgumentException(
					"app version len > 256 bytes or has disallowed characters : _ ");
		}
	}

	@Override
	public int sendRequest(final String cmd, final int time, final byte[] buff,
                           final WnsTransferCallback cb)
	{
		// Uses httpType 0 by default.
		return sendRequest(cmd, time, buff, 0, cb);
	}

	@Override
	public int sendRequest(final String cmd, final int time, final byte[] buff,
			int httpType, final WnsTransferCallback cb)
	{
		// In quick verification mode, the callback gets code 901 synchronously on the caller's
		// thread and -1 is returned. Without a callback, the call throws instead.
		if(getClient().isQuickVerificationMode()){

			if(cb != null){
				TransferResult re = new TransferResult();
				re.setInternalWnsCode(901);
				re.setInternalErrMsg(WnsError
						.getErrorMessage(re.getWnsSubCode()));
				cb.onTransferFinished(re);
				return -1;
			}else {
				throw new IllegalArgumentException(
						"quick verification mode does not support the operation, cmd="
								+ cmd + ",timeout=" + time + ",buff.len="
								+ (buff == null ? null : buff.length));
			}
		}else{
			// Rejects a null or empty cmd, a trimmed cmd starting with either reserved prefix, a
			// cmd over 256 characters, a negative timeout, or a buffer over MAX_UPSTREAM_BIZ_BUFF.
			// isEmpty runs first, so trim never sees null.
			if (TextUtils.isEmpty(cmd) || cmd.trim().startsWith(Const.ArgRestriction.ILLEGAL_APP_CMD_PREFIX_WNSCLOUD)
					|| cmd.trim().startsWith(Const.ArgRestriction.ILLEGAL_APP_CMD_PREFIX_WNSTEST)
					|| (cmd != null && cmd.length() > 256) || time < 0
					|| (buff != null && buff.length > Const.ArgRestriction.MAX_UPSTREAM_BIZ_BUFF))
			{
				// A rejected request returns -1 through the callback, or throws when there is
				// none, and never reaches transfer.
				if(cb != null)
				{
					TransferResult re = new TransferResult();
					re.setInternalWnsCode(536);
					re.setInternalErrMsg(WnsError
							.getErrorMessage(re.getWnsSubCode()));
					cb.onTransferFinished(re);
					return -1;
				}
				else
				{
					throw new IllegalArgumentException("args illegal, cmd=" + cmd
							+ ",timeout=" + time + ",buff.len="
							+ (buff == null ? null : buff.length));
				}
			}

			TransferArgs transArgs = new TransferArgs();
			transArgs.setCommand(cmd);
			transArgs.setTimeout(time);
			transArgs.setBusiData(buff) ;
			transArgs.setHttpType(httpType);

			TransferCallback transferCallback = null;
			if(cb != null){
			    // The wrapper is built only when a callback exists; with a null cb, transfer
			    // receives null.
			    transferCallback = new TransferCallback() {
			        @Override
			        public void onTransferFinished(TransferArgs transferArgs, TransferResult transferResult) {
						// Records crash protection only while the app is known to be in the
						// foreground (isBackground non-null and false). A wns code of 5 counts as
						// a crash and any other code as a success; the result is forwarded either
						// way.
						if (Global.getContext() != null && isBackground != null && !isBackground == true) {
							if (transferResult.getWnsCode() == 5 || transferResult.getWnsCode() == 5) {
	                            WnsCrashProtectUtil.crashRecord();
			                }else{
			                    WnsCrashProtectUtil.sucessRecord();
			                }
			            }
			            cb.onTransferFinished(transferResult);
			        }
			    };
			}
			return transfer(transArgs, transferCallback);
		}
	}

	@Override
	public void bind(final String uid, final WnsBindCallback cb)
	{
		// Quick verification mode reports 901 synchronously, or throws when there is no callback.
		if(getClient().isQuickVerificationMode())
		{
			if(cb != null)
			{
				BindResult re = new BindResult();
				re.setInternalWnsCode(901);
				re.setInternalErrMsg(WnsError
						.getErrorMessage(re.getWnsSubCode()));
				cb.onBindFinished(re);
				return;
			}
			else
			{
				throw new IllegalArgumentException(
						"quick verification mode does not support the operation[bind]");
			}
		}

		// Unlike unbind, bind requires a non-empty uid of at most 256 characters.
		if(TextUtils.isEmpty(uid) || (uid != null && uid.length() > 256))
		{
			if(cb != null)
			{
				BindResult re = new BindResult();
				re.setInternalWnsCode(536);
				re.setInternalErrMsg(WnsError
						.getErrorMessage(re.getWnsSubCode()));
				cb.onBindFinished(re);
				return;
			}
			else
			{
				throw new IllegalArgumentException("args illegal, uid="
						+ uid);
			}
		}

		final BindArgs args = new BindArgs();
		args.setBind(true);
		args.setUid(uid);
		// Without a callback, nothing is retried or reported. With one, a failing sub code that
		// WnsError.canRetry accepts triggers exactly one retry with the same args, and the retry's
		// result is delivered whatever it is.
		this.bindUid(args,
                cb == null ? null : new WnsInternalBaseCallback<BindArgs, BindResult>(
                        new BindResult())
		 {
			 @Override
			 public void onReqFinished(BindResult result)
			 {
				 if (result.getWnsSubCode() != 0
						 && WnsError.canRetry(result.getWnsSubCode())) {
                     bindUid(args,
                             new WnsInternalBaseCallback<BindArgs, BindResult>(
                                     new BindResult()) {
                                 @Override
                                 public void onReqFinished(BindResult retryResult) {
                                     cb.onBindFinished(retryResult);
                                 }
                             });
                 } else{
                     cb.onBindFinished(result);
                 }
			 }
		 });
	}

	@Override
	public void unbind(final String uid, final WnsUnbindCallback cb)
	{
		if(getClient().isQuickVerificationMode())
		{
			if(cb != null)
			{
				BindResult re = new BindResult();
				re.setInternalWnsCode(901);
				re.setInternalErrMsg(WnsError
						.getErrorMessage(re.getWnsSubCode()));
				cb.onUnbindFinished(re);
				return;
			}
			else
			{
				throw new IllegalArgumentException(
						"quick verification mode does not support the operation[unbind]");
			}
		}

		// An empty or null uid is accepted for unbind; only a non-empty uid over 256 characters is
		// rejected.
		if(!TextUtils.isEmpty(uid) && (uid != null && uid.length() > 256))
		{
			if(cb != null)
			{
				BindResult re = new BindResult();
				re.setInternalWnsCode(536);
				re.setInternalErrMsg(WnsError
						.getErrorMessage(re.getWnsSubCode()));
				cb.onUnbindFinished(re);
				return;
			}
			else
			{
				throw new IllegalArgumentException("args illegal, uid="
						+ uid);
			}
		}

		final BindArgs args = new BindArgs();
		args.setBind(false);
		args.setUid(uid);
		// Same single-retry rule as bind, keyed on the sub code, with the final result going to
		// onUnbindFinished.
		this.bindUid(args,
                cb == null ? null : new WnsInternalBaseCallback<BindArgs, BindResult>(
                        new BindResult())
		 {
			 @Override
			 public void onReqFinished(BindResult result)
			 {
				 if (result.getWnsSubCode() != 0
						 && WnsError.canRetry(result.getWnsSubCode())) {
                     bindUid(args, new WnsInternalBaseCallback<BindArgs, BindResult>(
                             new BindResult()) {
                         @Override
                         public void onReqFinished(BindResult retryResult) {
                             cb.onUnbindFinished(retryResult);
                         }
                     });
                 } else {
                     cb.onUnbindFinished(result);
                 }
			 }
		 });
	}

	public int getWnsLastStatus()
	{
		// Returns lastState shifted by one, so the initial 0 reads as 1.
		return lastState + 1;
	}

	@Override
	public void enableDebugMode(boolean enable)
	{
	}


	@Override
	public void setThirdPartyPush(final PushTokenType tokenType, final String token, final WnsRegPushCallback cb)
	{
		RegPushArgs args = new RegPushArgs();
		// Push is always enabled. The token fills the Xiaomi or Huawei field by type; any other
		// type sends the args with no token.
		args.setPushEnable(true);

		if (tokenType == PushTokenType.Xiaomi)
		{
			args.setXiaomiID(token);
		}
		if(tokenType == PushTokenType.Huawei)
		{
			args.setHuaweiToken(token);
		}

		final RegPushArgs tmpArgs = args;

		// Logs the token as "***" when present, so its value never reaches the log.
		WnsClientLog.w("WnsClient", "SetThirdPartyPush " + tokenType + ", token = " + (token == null ? null : "***"));

		this.setPush(args,
                cb == null ? null : new WnsInternalBaseCallback<RegPushArgs, RegPushResult>(new RegPushResult())
		{
			@Override
			public void onReqFinished(RegPushResult result)
			{
				// Unlike bind and unbind, the retry decision here uses getWnsCode rather than the
				// sub code. It still retries once and delivers the retry's result unconditionally.
				if (result.getWnsCode() != 0 && WnsError.canRetry(result.getWnsCode()))
				{
					// retry once
					WnsClientLog.w("WnsClient", "retry once -> SetThirdPartyPush");
                    setPush(tmpArgs, new WnsInternalBaseCallback<RegPushArgs, RegPushResult>(
                            new RegPushResult()) {
                        @Override
                        public void onReqFinished(RegPushResult retryResult) {
                            cb.onRegPushFinished(retryResult);
                        }
                    });
                } else {
                    cb.onRegPushFinished(result);
                }
			}
		});
	}

	@Override
	public String getStatus()
	{
		return super.getStatus();
	}

	private WnsSDKStatus transStatus(int val)
	{
		// Unlisted state values fall back to Disconnected.
		WnsSDKStatus re = WnsSDKStatus.Disconnected;
		switch (val)
		{
			case Const.ServerState.NotConnected:
				re = WnsSDKStatus.Disconnected;
				break;
			case Const.ServerState.Connecting:
				re = WnsSDKStatus.Connecting;
				break;
			case Const.ServerState.Connected:
				re = WnsSDKStatus.Connected;
				break;
			case Const.ServerState.NeedAuthWifi:
				re = WnsSDKStatus.NeedAuthWifi;
				break;
		}
		return re;
	}

	@Override
	public void setStatusCallback(final WnsSDKStatusListener listener) {
		// A null listener adds no observer at all.
		if(listener == null){
			return;
		}
		// Each call registers another observer, so several listeners all receive updates and all
		// write lastState.
		this.addObserver(new WnsObserver() {
			@Override
			public void onServiceConnected(long ts) {
			}

			@Override
			public void onSuicideTime(int deadPid) {
			}

			@Override
			public void onServerStateUpdate(int oldState, int newState) {
				listener.onWnsStateUpdate(transStatus(oldState), transStatus(newState));
				// lastState is updated after the listener is notified, so it is only read on later
				// events.
				lastState = newState ;
			}

			@Override
			public void onAuthFailed(String uid, int failCode) {
			}

			@Override
			public void onServerLoginSucc(long wid, int loginType) {}

			@Override
			public void onServerLoginFailed(long wid, int failCode, String uid) {}

			@Override
			public void onWnsHeartbeat(int pre, long aft) {}

			@Override
			public void onInternalError(int failCode, String errMsg) {
				// Code 580 reports NeedAuthWifi as the new state, with the last known state as the
				// old one. lastState itself is not changed here.
				if(failCode == 580)
				{

					listener.onWnsStateUpdate(transStatus(lastState),
							WnsSDKStatus.NeedAuthWifi);
				}
			}

			@Override
			public void onConfigUpdate(Map<String, Map<String, Object>> configs) {
				// Config updates reach BlackWhiteListHelper only through this observer, so they
				// are applied only after setStatusCallback has been called with a listener.
				BlackWhiteListHelper.getInstance().initConfig(configs);
			}

			@Override
			public void onlineStateUpdate() { }

			@Override
			public void onOtherEvent(Message message) { }

			@Override
			public void onExpVersionLimit(int errcode, String errmsg, String url) {
			}
		});
	}

}
