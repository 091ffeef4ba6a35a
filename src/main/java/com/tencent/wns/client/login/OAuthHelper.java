package com.tencent.wns.client.login;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.data.OAuthInfo;
import com.tencent.wns.client.login.inte.InternalWnsResult;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.oauth.OAuthToken;

/**
 *  应用内OAuth登录（微信/QQ）的基类，保存授权账号并回调登录结果
 */
public abstract class OAuthHelper extends AuthHelper {

	/**
	 * 保存业务方换取的账号，回调登录成功(uid)
	 */
	protected void onSucc(IWnsCallback.WnsLoginCallback callback, InternalWnsResult.OauthUser oauthUser) {
		OAuthInfo info = new OAuthInfo(oauthUser.getUid(), oauthUser.getOpenId(), oauthUser.getLoginType(),
				new OAuthToken(oauthUser.getToken(), oauthUser.getTtl()));
		AuthManager.getInstance().addClient(oauthUser.getUid(), info);
		WnsLog.i(TAG, "auth succ:" + info.toSimpleString());

		if( callback == null ) return ;

		WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
		result.setUid(oauthUser.getUid());
		callback.onLoginFinished(result);
	}

	/**
	 * 回调鉴权失败结果，并采样上传失败日志
	 */
	protected void onFailed(IWnsCallback.WnsLoginCallback callback, long uin, int errCode, String errMsg) {
		if( callback == null ) return ;

		WnsLog.w(TAG, "auth failed, errCode=" + errCode + ", errMsg=" + errMsg);
		WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
		result.setWnsCode(errCode);
		result.setErrMsg(errMsg);
		callback.onLoginFinished(result);

		uploadFailLog(uin);
	}
}
