/*
 * Runs WeChat authorization in two asynchronous steps delegated to IBizFunction.
 * getWechatOauthInfo returns an authorization code, which getUid with WECHAT_OAUTH turns into an
 * OauthUser. Success is reported through onSucc, and a failure in either step goes through
 * onFailed to the same login callback. A single shared instance is exposed by getInstance.
 */
package com.tencent.wns.client.login;

import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;
import com.tencent.wns.client.login.inte.WnsLoginService;

/**
 * 微信授权登录执行器
 *
 */
public class WeChatOAuthHelper extends OAuthHelper {


    public static final String TAG = "WeChatOAuthHelper";

    private static final AuthHelper instance = new WeChatOAuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }


    @Override
    public int auth(final IWnsCallback.WnsLoginCallback callback, final WnsLoginService.IBizFunction bizFunc) {

        InternalWnsCallback.WnsWechatOauthCallback getOauthCallback = new InternalWnsCallback.WnsWechatOauthCallback() {

            @Override
            public void onError(int errCode, String errMsg) {
                onFailed(callback, 0L, errCode, errMsg);
            }

            @Override
            public void onGetInfoFinished(final String code) {
            	// The outer callback is saved so the nested uid callback's onError can forward to
            	// it; a bare 'this' there would mean the inner callback.
            	final InternalWnsCallback.WnsWechatOauthCallback outCall = this;
                // A missing or empty code fails with 604 without asking for a uid.
                if (TextUtils.isEmpty(code))
                {
                    onError(604, WnsError.getErrorMessage(604));
                } else {
                    bizFunc.getUid(WnsLoginService.OauthType.WECHAT_OAUTH, code, new InternalWnsCallback.WnsGetUidCallback() {
                        @Override
                        public void onError(int errCode, String errMsg) {
                            outCall.onError(errCode, errMsg);
                        }

                        @Override
                        public void onGetUidFinished(InternalWnsResult.OauthUser oauthUser) {
                            onSucc(callback, oauthUser);
                        }
                    });
                }
            }
        };
        bizFunc.getWechatOauthInfo(getOauthCallback);

        // The 0 only means the flow was started; the result arrives later through the callback.
        return 0;
    }

}
