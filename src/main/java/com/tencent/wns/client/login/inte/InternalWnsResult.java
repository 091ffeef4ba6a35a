package com.tencent.wns.client.login.inte;

/**
 * 业务方回传给登录服务的结果
 */
public final class InternalWnsResult {

    /**
     * 业务后台换取的用户：uid、openId、登录方式，以及refresh token和它的有效时长(毫秒)
     */
    public static class OauthUser {
        private String uid;
        private String openId;
        private WnsLoginService.OauthType loginType;
        private String token;
        private long ttl;

        public OauthUser(String uid, String openId, WnsLoginService.OauthType loginType, String token, long ttl) {
            this.uid = uid;
            this.openId = openId;
            this.loginType = loginType;
            this.token = token;
            this.ttl = ttl;
        }

        public String getUid() {
            return uid;
        }

        public String getOpenId() {
            return openId;
        }

        public WnsLoginService.OauthType getLoginType() {
            return loginType;
        }

        public String getToken() {
            return token;
        }

        public long getTtl() {
            return ttl;
        }
    }
}
