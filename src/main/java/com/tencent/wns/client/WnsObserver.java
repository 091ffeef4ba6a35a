/*
 * Abstract java.util.Observer that turns the Message objects delivered through update() into typed
 * callbacks. Each known msg.what is unpacked from arg1, arg2 and the bundle keys "event.extra" and
 * "event.extra2". Any other what goes to onOtherEvent, and a non-Message notification is only
 * traced. Subclasses implement every callback, and each one is called on the thread that notifies
 * the Observable.
 */
package com.tencent.wns.client;

import android.os.Message;

import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsTracer;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**<p>
 * 注册此对象以接受 WNS Service 进程的消息，目前有以下消息：<br>
 * {@link #onInternalError(int, String)}<br>
 * {@link #onServerStateUpdate(int, int)}<br>
 * {@link #onServerLoginFailed(long, int, String)}<br>
 * {@link #onWnsHeartbeat(int, long)}<br>
 * {@link #onSuicideTime(int)}<br>
 * {@link #onOtherEvent(Message)}</p>
 *
 */
public abstract class WnsObserver implements Observer, Const.Event{

	final static String TAG = "WnsObserver";
	/**
	 * 服务连接后通知
	 * @param tickMs 事件携带的时间点
	 */
	abstract public void onServiceConnected(long tickMs);

	abstract public void onInternalError(int internalErrCode, String address);

	/**
	 * 其他未单独处理的消息
	 * @param msg 原始消息
	 */
	abstract public void onOtherEvent(Message msg);

	/**
	 * 服务器登录成功通知
	 * @param uin 账户 uin
	 * @param errCode 错误码
	 */	
	abstract public void onServerLoginSucc(long uin, int errCode);
		
	/**
	 * 服务器登录失败通知，参数依次为账户 uin、错误码、错误信息
	 */
	abstract public void onServerLoginFailed(long nativeRetCode,int serverRetCode,String errmsg);

	/**
	 * 服务器状态变更，参数依次为旧状态、新状态
	 */
	abstract public void onServerStateUpdate(int state,int reason);
	
	/**
	 * 收到心跳结果，参数依次为错误码、账户 uin
	 */
	abstract public void onWnsHeartbeat(int nativeErrCode,long status);
	
	
	/**
	 * 获取服务器下发配置更新通知
	 * @param modified_frameworks 本次更新的配置集合
	 */
	abstract public void onConfigUpdate(Map<String, Map<String, Object>> modified_frameworks);

	/**
	 * 服务进程即将自杀，参数为服务进程 pid
	 */
	abstract public void onSuicideTime(int type);
	
	/**
	 * 在线状态更新
	 */
	abstract public void onlineStateUpdate();
	
	/**
	 * 版本受限通知，参数依次为错误码、提示信息、跳转地址
	 */
	abstract public void onExpVersionLimit(int errCode, String msg,String url);
	

	/**
	 * 鉴权失败通知，参数依次为账户名、错误码
	 */
	abstract public void onAuthFailed(String errmsg, final int nativeInvalidType);

	/**
	 * A null bundle gives default values: 0 for long extras, null for string extras, and "" for
	 * the login-failure message.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data != null && data instanceof Message) {
			Message msg = (Message) data;
			if (msg.peekData() != null) {
				// Sets the bundle's class loader to the observer's own before any value is read,
				// so that serialized extras such as the config map can be rebuilt.
				msg.peekData().setClassLoader(this.getClass().getClassLoader());
			}

			switch (msg.what) {
			// arg1 carries the invalid-type code, and the bundle string is passed as the first
			// argument.
			case AUTH_FAIL:
				final int errCodeType = msg.arg1;
				Object extra =msg.peekData() == null ? null : msg.peekData().getString("event.extra");
				this.onAuthFailed(extra==null?null:extra.toString(), errCodeType);
				break;

			case WNS_INTERNAL_ERROR:
				extra = msg.peekData() == null ? null : msg.peekData().getString("event.extra");
				this.onInternalError(msg.arg1, extra==null?null:extra+"");
				break;

			case CONFIG_UPDATED:
				// The cast is unchecked, so the serializable value under "event.extra" must really
				// be this nested map type.
				Map<String, Map<String, Object>> map = msg.peekData() == null ? null : (Map<String, Map<String, Object>>) msg
						.peekData().getSerializable("event.extra");
				this.onConfigUpdate(map);
				break;

			case SERVICE_CONNECTED:
				// The long extra is the time passed to onServiceConnected.
				long longExtra = msg.peekData() == null ? 0 : msg.peekData().getLong("event.extra");
				this.onServiceConnected(longExtra);
				break;

			case SERVER_LOGIN_FAIL:
				longExtra = msg.peekData() == null ? 0 : msg.peekData().getLong("event.extra");
				// The long extra becomes the first argument, arg1 the server code, and
				// "event.extra2" the message.
				this.onServerLoginFailed(longExtra, msg.arg1, msg.peekData()==null?"":msg.peekData().getString("event.extra2"));
				break;

			// This event is reported through onServerLoginSucc with the long extra and arg1.
			case SAFE_MODE_B2_SUCC:
				longExtra = msg.peekData() == null ? 0 : msg.peekData().getLong("event.extra");
				this.onServerLoginSucc(longExtra, msg.arg1);
				break;

			case SUICIDE_TIME:
				this.onSuicideTime(msg.arg1);
				break;

			// arg1 and arg2 are passed through unchanged, and no bundle data is read.
			case SERVER_STATE_UPDATED:
				this.onServerStateUpdate(msg.arg1, msg.arg2);
				break;

			case WNS_HEARTBEAT:
				longExtra = msg.peekData() == null ? 0 : msg.peekData().getLong("event.extra");
				this.onWnsHeartbeat(msg.arg1, longExtra);
				break;
				
			// Carries no data, and the callback takes no arguments.
			case ON_MASTER_SESSION_UPDATE:
				this.onlineStateUpdate();
				break;
			case EXP_VERSION_LIMIT:
				// Both strings come from the bundle and stay null when the bundle or the key is
				// missing.
				extra = msg.peekData() == null ? null : msg.peekData().getString("event.extra");
				Object data2 = msg.peekData() == null ? null : msg.peekData().getString("event.extra2");
				this.onExpVersionLimit(msg.arg1, extra == null?null:extra+"", data2 == null?null:data2+"");
				break;
			// Every unlisted what value, including any event constant not handled above, reaches
			// onOtherEvent with the raw message.
			default:
				this.onOtherEvent(msg);
				break;
			}

		} else {
			// A null or non-Message argument is traced at INFO level and not passed to any
			// callback.
			WnsTracer.autoTrace(WnsTracer.INFO, TAG, "recv notify  data invalid " + data, null);
		}
	}

}
