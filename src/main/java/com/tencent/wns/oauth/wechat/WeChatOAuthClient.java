/*
 * WeChat and QQ login client type that adds a seven-day refresh-token lifetime in milliseconds.
 */
package com.tencent.wns.oauth.wechat;

import com.tencent.wns.oauth.OAuthClient;

public class WeChatOAuthClient extends OAuthClient {
	private static final String TAG = "WeChatOAuthClient";

	// 微信 refresh token 有效期为 7 天
	public static final long REFRESH_TOKEN_TTL = 7 * 24 * 3600 * 1000l;
}
