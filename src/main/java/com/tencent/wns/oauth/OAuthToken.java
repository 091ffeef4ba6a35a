/*
 * Holds one OAuth token string with its creation time and lifetime, and saves them as
 * "token#createTime#ttl", which the one-string constructor reads back.
 */
package com.tencent.wns.oauth;

import com.tencent.wns.debug.WnsLog;

public class OAuthToken implements Cloneable {
	// 缓存时要注意进行脱敏处理
	public String token;
	public long createTime;
	public long ttl;
	/**
	 * Derived as createTime + ttl in both constructors; isExpired does not use it.
	 */
	public transient long expireTime;

	public OAuthToken(String savedToken) {
		// Only exactly three parts are read; any other count leaves the token null and the times
		// at 0. Non-numeric times throw NumberFormatException to the caller.
		String[] arr = savedToken.split("#");
		if (arr.length == 3) {
			this.token = arr[0];
			this.createTime = Long.parseLong(arr[1]);
			this.ttl = Long.parseLong(arr[2]);
			this.expireTime = this.createTime + this.ttl;
		}
	}

	public OAuthToken(String token, long ttl) {
		this(token, ttl, System.currentTimeMillis());
	}

	public OAuthToken(String token, long ttl, long createTime) {
		this.token = token;
		this.ttl = ttl;
		this.createTime = createTime;
		this.expireTime = this.createTime + ttl;
	}

	public boolean isExpired() {
		WnsLog.v("OAuthToken", "ttl=" + ttl + ",System.currentTimeMillis()=" + System.currentTimeMillis() + ", createTime=" + createTime
				+ ",ttl=" + ttl);
		// Expired once elapsed time reaches ttl. For example, createTime 1000 and ttl 500 give
		// expired at 1500.
		return System.currentTimeMillis() - createTime >= ttl;
	}

	public boolean isExpired(long fTtl) {
		// Same test against a caller-supplied lifetime instead of the stored ttl.
		return System.currentTimeMillis() - createTime >= fTtl;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(token).append("#").append(createTime).append("#").append(ttl);
		return sb.toString();
	}

	public String toSimpleString() {
		StringBuilder sb = new StringBuilder();
		sb.append((token == null ? 0 : token.length())).append("#").append(createTime).append("#").append(ttl);
		return sb.toString();
	}
}
