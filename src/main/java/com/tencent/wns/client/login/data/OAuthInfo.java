package com.tencent.wns.client.login.data;

import com.tencent.wns.client.login.inte.WnsLoginService;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.oauth.OAuthToken;

/**
 * 本地保存的OAuth授权账号：uid、openId、登录方式及refresh token
 */
public class OAuthInfo {

    public static final int VERSION = 1;
    public static final String TAG = "OAuthInfo";

    private String uid;
    public String openId;
    public WnsLoginService.OauthType loginType;
    private OAuthToken refToken;

    public OAuthInfo(String uid, String openId, WnsLoginService.OauthType loginType, OAuthToken refToken) {
        this.uid = uid;
        this.openId = openId;
        this.loginType = loginType;
        this.refToken = refToken;
    }

    public String getUid() {
        return uid;
    }

    public String getOpenId() {
        return openId;
    }

    public OAuthToken getRefToken() {
        return refToken;
    }

    @Override
    public String toString() {
        // loginType|uid|openId|refToken|ver
        StringBuilder sb = new StringBuilder();
        sb.append(loginType).append("|").append(uid).append("|").append(openId).append("|")
                .append(refToken == null ? "" : refToken.toString()).append("|").append(VERSION);
        return sb.toString();
    }

    public String toSimpleString() {
        StringBuilder sb = new StringBuilder();
        sb.append(loginType).append("|").append(uid).append("|").append(openId).append("|")
                .append(refToken == null ? "" : refToken.toSimpleString()).append("|").append(VERSION);
        return sb.toString();
    }

    /**
     * 由toString()的'|'分割结果恢复账号，格式不对时返回null
     */
    public static OAuthInfo clientFactory(String[] saved) {
        if (saved == null || saved.length != 5) {
            return null;
        }
        try {
            if (Integer.parseInt(saved[4].trim()) != VERSION) {
                return null;
            }
            WnsLoginService.OauthType loginType = WnsLoginService.OauthType.valueOf(saved[0].trim());
            return new OAuthInfo(saved[1].trim(), saved[2].trim(), loginType, new OAuthToken(saved[3].trim()));
        } catch (Exception e) {
            WnsLog.e(TAG, "clientFactory failed", e);
            return null;
        }
    }
}
