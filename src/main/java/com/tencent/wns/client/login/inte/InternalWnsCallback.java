package com.tencent.wns.client.login.inte;

/**
 * 业务方(IBizFunction)回传授权信息与uid的回调
 */
public interface InternalWnsCallback {

    public interface WnsWechatOauthCallback {
        public void onError(int errCode, String errMsg);

        public void onGetInfoFinished(String code);
    }

    public interface WnsQQOauthCallback {
        public void onError(int errCode, String errMsg);

        public void onGetInfoFinished(String openid, String token, long expireTime);
    }

    public interface WnsGetUidCallback {
        public void onError(int errCode, String errMsg);

        public void onGetUidFinished(InternalWnsResult.OauthUser oauthUser);
    }
}
