/*
 * Runs QQ authorization as two asynchronous steps supplied by the app's IBizFunction. First
 * getQQOauthInfo yields openid, token and expiry; then getUid exchanges them for an OauthUser.
 * Success ends in onSucc, and a failure in either step ends in onFailed, both on the same login
 * callback. One shared instance is exposed through getInstance.
 */
package com.tencent.wns.client.login;

import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;
import com.tencent.wns.client.login.inte.WnsLoginService;

/**
 * QQ授权登录执行器
 */
public class QQOAuthHelper extends OAuthHelper {

    public static final String TAG = "QQOAuthHelper";

    private static final AuthHelper instance = new QQOAuthHelper();

    public static AuthHelper getInstance(){
        return instance;
    }

    @Override
    public int auth(final IWnsCallback.WnsLoginCallback callback, final WnsLoginService.IBizFunction bizFunc) {
        InternalWnsCallback.WnsQQOauthCallback getOauthCallback = new InternalWnsCallback.WnsQQOauthCallback() {

            @Override
            public void onError(int errCode, String errMsg) {
                onFailed(callback, 0L, errCode, errMsg);
            }

            @Override
            public void onGetInfoFinished(final String openid, final String token, final long expireTime) {
            	// The outer callback is captured because, inside the nested uid callback, 'this'
            	// refers to that inner object; this way uid errors go through the outer onError
            	// and so reach onFailed.
            	final InternalWnsCallback.WnsQQOauthCallback outCallback = this;
                // An empty or null openid or token fails with code 604, and getUid is never
                // called.
                if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)){
                    onError(604, WnsError.getErrorMessage(604));
                } else {
                    bizFunc.getUid(WnsLoginService.OauthType.QQ_OAUTH, openid, token, expireTime, new InternalWnsCallback.WnsGetUidCallback() {

                        @Override
                        public void onError(int errCode, String errMsg) {
                            outCallback.onError(errCode, errMsg);
                        }

                        @Override
                        public void onGetUidFinished(InternalWnsResult.OauthUser oauthUser) {
                            onSucc(callback, oauthUser);
                        }
                    });
                }
            }

        };

        bizFunc.getQQOauthInfo(getOauthCallback);

        // Returns 0 at once; the actual outcome reaches the caller only through the login
        // callback.
        return 0;
    }
}
