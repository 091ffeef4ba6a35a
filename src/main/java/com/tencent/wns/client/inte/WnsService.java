package com.tencent.wns.client.inte;

import android.app.Application;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.SocketFactory;

/**
 * The WNS client API that an app gets from WnsClientFactory.getThirdPartyWnsService().
 */
public interface WnsService
{
	/**
	 * State of the connection to the WNS server. The first constant stands for "no state yet", so
	 * that ordinal() equals the service's server state (Const.ServerState) plus one, the form in
	 * which getWnsLastStatus() reports it.
	 */
	public enum WnsSDKStatus
	{
		Unknown,
		Disconnected,
		Connecting,
		Connected,
		NeedAuthWifi
	}

	public interface WnsSDKStatusListener
	{
		public void onWnsStateUpdate(WnsSDKStatus oldState, WnsSDKStatus newState);
	}

	public enum PushTokenType
	{
		Xiaomi,
		Huawei
	}

	public void startWnsService();

	public void stopWnsService();

	public int getWnsServicePid();

	public void cancelRequest(int seq);

	public void reset();

	public void setBackgroundMode(boolean back);

	public void setDebugIp(String host, int port);

	public void reportDebugLog(String detail, long happentime, HashMap<String, String> addtions);

	public HttpClient getWnsHttpClient();

	public URL getWnsHttpUrl(String urlStr) throws MalformedURLException;

	public WnsAsyncHttpRequest createWnsAsyncHttpRequest(int usehttps, String url) throws MalformedURLException;

	public SocketFactory getWnsSocketFactory();

	public void initWnsWithAppInfo(int appId, String version, String channelId, boolean qvMode);

	public void initWnsWithAppInfo(int appId, String version, String channelId, boolean qvMode, int whichDns);

	public void initAndStartWns(Application context, WnsAppInfo wnsAppInfo);

	public long getWid();

	public String getSvrAddress();

	public int sendRequest(String cmd, int time, byte[] buff, IWnsCallback.WnsTransferCallback cb);

	public int sendRequest(String cmd, int time, byte[] buff, int httpType, IWnsCallback.WnsTransferCallback cb);

	public void bind(String uid, IWnsCallback.WnsBindCallback cb);

	public void unbind(String uid, IWnsCallback.WnsUnbindCallback cb);

	public int getWnsLastStatus();

	public void enableDebugMode(boolean enable);

	public void setThirdPartyPush(PushTokenType tokenType, String token, IWnsCallback.WnsRegPushCallback cb);

	public String getStatus();

	public void setStatusCallback(WnsSDKStatusListener listener);
}
