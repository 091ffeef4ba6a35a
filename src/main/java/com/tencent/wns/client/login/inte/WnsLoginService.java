package com.tencent.wns.client.login.inte;

import com.tencent.wns.client.inte.IWnsCallback;

/**
 * 第三方应用内的OAuth登录服务（微信/QQ），由LoginClient实现
 */
public interface WnsLoginService {

    /**
     * 授权登录方式
     */
    public enum OauthType {
        WECHAT_OAUTH,
        QQ_OAUTH
    }

    /**
     * 由业务方实现：向微信/QQ取授权信息，并向业务后台换取uid
     */
    public interface IBizFunction {

        /**
         * 取微信授权码(code)
         */
        public void getWechatOauthInfo(InternalWnsCallback.WnsWechatOauthCallback callback);

        /**
         * 取QQ授权信息(openid, token, expireTime)
         */
        public void getQQOauthInfo(InternalWnsCallback.WnsQQOauthCallback callback);

        /**
         * 用微信授权码换取uid
         */
        public void getUid(OauthType loginType, String code, InternalWnsCallback.WnsGetUidCallback callback);

        /**
         * 用QQ授权信息换取uid
         */
        public void getUid(OauthType loginType, String openId, String token, long expireTime,
                InternalWnsCallback.WnsGetUidCallback callback);
    }

    /**
     * 登录，此方式用户需要Authorization
     */
    public void login(OauthType loginType, IWnsCallback.WnsLoginCallback callback);

    /**
     * 检查已授权用户的token是否可用，token过期时返回错误
     */
    public void login(String openId, OauthType loginType, IWnsCallback.WnsLoginCallback callback);

    public void logoff(String uid, IWnsCallback.WnsLogoffCallback callback);

    public String getOpenId(String uid);

    public String getToken(String uid);

    public OauthType getLoginType(String uid);
}
