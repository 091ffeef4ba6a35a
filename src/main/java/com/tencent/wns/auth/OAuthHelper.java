/*
 * Shared steps for third-party login helpers: buildSecretChannel sends a NoUinRequest, getUniqueId
 * asks the server for a uid from the third-party open id, and getB2 requests a B2 ticket. Each
 * uses the timeout from the RequestTimeout setting (60000 ms by default) and answers through the
 * given listener. onSucc builds the success result from the account AuthManager holds for the uin,
 * so that account must be stored first. onFailed reports an error and samples a failure log
 * upload.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.data.protocol.GetUidByBusiIdRequest;
import com.tencent.wns.data.protocol.NoUinRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.oAuthGetB2Request;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.openssl.OpenSSLNative;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.session.SessionManager;

/**
 *  OAuth登陆泛指第三方帐号登陆的基类，
 *  提供建立秘密通道、获取唯一id、获取B2票据及回调结果等操作
 */
public abstract class OAuthHelper extends AuthHelper {
	
	/**
	 * 获取秘密通道
	 * @param permitArg 校验身份的key
	 * @param uin
	 * @param listener
	 * @return OpenSSL未加载时返回false
	 */
	protected boolean buildSecretChannel(final String permitArg, long uin, final OnDataSendListener listener) {
		WnsLog.i(TAG, "buildSecretChannel with id=" + permitArg);
		
    	// Returns false without sending anything when the native OpenSSL library is not loaded;
    	// otherwise returns true, whatever executeRequest answers.
    	if( !OpenSSLNative.isLoaded() ) {
    		return false;
    	}
    	
		int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("RequestTimeout", 60000L);
    	NoUinRequest req = new NoUinRequest(permitArg, uin);
    	req.setReqeustTimeOut(timeOut);
		req.setCallback(listener);
		
		SessionManager.Instance().executeRequest(req);;
    	return true;
    }
	
	/**
	 * 根据第三方返回的open_id向后台获取唯一标识。
	 */
	protected void getUniqueId(int busiId, final String openId, long token, final OnDataSendListener listener, int loginType, byte[] sigKeyMd5){
		// busiId, openId, token, loginType and sigKeyMd5 go into the request unchanged; the answer
		// comes back through listener.
		GetUidByBusiIdRequest req = new GetUidByBusiIdRequest(busiId, openId, token, loginType, sigKeyMd5);
		int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("RequestTimeout", 60000L);
		req.setReqeustTimeOut(timeOut);
		req.setCallback(listener);

		SessionManager.Instance().executeRequest(req);
	}
	
	/**
	 * 获取B2票据
	 */
	protected void getB2(long appId, OnDataSendListener listerner){
		oAuthGetB2Request request = new oAuthGetB2Request(appId);
		int timeOut = (int)ConfigManager.getInstance().getSetting().getLong("RequestTimeout", 60000L);
		request.setReqeustTimeOut(timeOut);
		request.setCallback(listerner);

		SessionManager.Instance().executeRequest(request);
	}
	
	protected void onSucc(IRemoteCallback listener, long uin, int errCode, Object bizBuff, int autoLoginOpt) {
		if( listener == null ) return ;

		try {
			// The account is looked up by the uin as text, which getClient matches against each
			// stored client's uin.
			AccountInfo info = AuthManager.getInstance().getAccountInfo(String.valueOf(uin));
			RemoteData.OAuthResult result = new RemoteData.OAuthResult();
			if( info != null ) {
				result.setBizResultCode(autoLoginOpt);
				result.setAccountInfo(info);
				result.setResultCode(errCode);

				result.setTicket(TicketDB.getLocalA2Ticket(info.getUid()));
				WnsLog.i(TAG, "auth result:" + info.toString());

				UserInfoObj userInfoObj = AuthManager.getInstance().getUserInfo(String.valueOf(uin));
				result.setExtraObj(userInfoObj);
				// The cast requires bizBuff to be a byte array or null.
				result.setBizBuffer(bizBuff == null ? null : (byte[])bizBuff);
				// Records the successful login in WnsBinder by name account and local login type.
				WnsBinder.Instance.addAuthRecord(info.getNameAccount(), info.getLocalLoginType());
				WnsLog.i(TAG, "auth result userInfo:" + (userInfoObj == null ? null : userInfoObj.toString()) + ",bizCode=" + autoLoginOpt);
			}else {
				// If no account is stored for the uin, the result is code 581 even though the
				// caller reported success.
				result.setResultCode(581);
				result.setErrorMessage("wtf");
			}
			
			listener.onRemoteCallback(result.toBundle());
		} catch (RemoteException e) {
			WnsLog.w(TAG, "", e);
		}
	}
	
	/**
	 * 回调鉴权失败结果，并采样上传失败日志
	 */
	protected void onFailed(final IRemoteCallback listener, long uin, int errCode, String errMsg){
		if( listener == null ) return ;
		
		try {
			WnsLog.w(TAG, "auth failed, errCode=" + errCode + ", errMsg=" + errMsg);
			RemoteData.OAuthResult result = new RemoteData.OAuthResult();
			result.setResultCode(errCode);
			// The message sent is derived from errCode by Error.getLoginMessage; errMsg only goes
			// to the log.
			result.setErrorMessage(com.tencent.wns.data.Error.getLoginMessage(errCode));
			listener.onRemoteCallback(result.toBundle());
			
			// Runs only after the callback was delivered; a RemoteException skips the sampled
			// upload.
			uploadFailLog(uin);
		} catch (RemoteException e) {
			WnsLog.w(TAG, "", e);
		}
	}
}
