/*
 * Implements the login service by delegating authorization and per-user token storage to the
 * AuthManager singleton, while the caller-supplied IBizFunction performs the app-specific steps.
 * Login with only an OauthType starts a full authorization. Login with an openId only checks the
 * stored token and reports the answer synchronously. Logoff drops the user's auth data, then
 * resets the internal WNS service.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.InternalWnsService;
import com.tencent.wns.client.login.inte.WnsLoginService;

/**
 * Login service implementation for 3rd party application.
 *
 */
public class LoginClient implements WnsLoginService {

    /**
     * 运行时授权回调接口
     */
    private IBizFunction bizFunc;

    private InternalWnsService wnsService;


    public LoginClient(InternalWnsService wnsService, IBizFunction bizFunc) {

        // Both collaborators are checked once here, so later methods use them without null checks.
        if (wnsService == null || bizFunc == null) {
            throw new IllegalArgumentException("must provide  non-null implementation");
        }
        this.wnsService = wnsService;
        this.bizFunc = bizFunc;

    }

    /**
     * 登录，此方式用户需要Authorization
     */
    @Override
    public void login(OauthType loginType, IWnsCallback.WnsLoginCallback wnsLoginCallback) {


        AuthManager.getInstance().auth(loginType, wnsLoginCallback, bizFunc);
    }

    /**
     * 检查已授权用户的token是否可用，不需要Authorization；
     * token过期时返回错误，需要重新授权
     */
    @Override
    public void login(String openId, OauthType loginType, IWnsCallback.WnsLoginCallback wnsLoginCallback) {

        // With a null callback the token check is skipped entirely, since nothing could receive
        // the answer.
        if (wnsLoginCallback != null){

            boolean ok = AuthManager.getInstance().isTokenAvailable(openId);

            final WnsResult.WnsLoginResult re = new WnsResult.WnsLoginResult();
            if (!ok){
                // 584 is stored as the raw sub-code: getWnsCode maps it to a main code, and the
                // message is looked up from the same raw value. On success the result keeps code 0
                // and a null message.
                re.setWnsCode(584);
                re.setErrMsg(WnsError.getErrorMessage(re.getWnsSubCode()));
            }
            wnsLoginCallback.onLoginFinished(re);
        }
    }

    @Override
    public void logoff(final String uid, IWnsCallback.WnsLogoffCallback callback) {

        // The user's auth data is removed before the service reset, and the callback fires only
        // after both, always with an empty success result.
        AuthManager.getInstance().remove(uid);
        this.wnsService.reset();
        if (callback != null) {
            callback.onLogoffFinished(new WnsResult.WnsBaseResult());
        }
    }

    @Override
    public String getOpenId(String uid) {
        return AuthManager.getInstance().getOpenid(uid);
    }

    @Override
    public String getToken(String uid) {
        return AuthManager.getInstance().getTokenStr(uid);
    }

    @Override
    public OauthType getLoginType(String uid) {
        return AuthManager.getInstance().getLoginType(uid);
    }



}
