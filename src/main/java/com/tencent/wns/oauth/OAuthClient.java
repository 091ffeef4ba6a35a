/*
 * Holds one login's identity and tokens, and writes them to a pipe-separated text line and reads
 * them back. toString writes nine fields in a fixed order, ending with VERSION. The static
 * clientFactory reads an array of those fields in the same order and picks a subclass by login
 * type. toSimpleString writes the same layout, but only each token's length, so the token text
 * does not appear. The uid and uin are kept inside a UserId that the setters create on demand.
 */
package com.tencent.wns.oauth;

import com.tencent.wns.data.Const;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.oauth.wechat.WeChatOAuthClient;

public abstract class OAuthClient {

	/**
	 * Written as the last field of toString; clientFactory returns null for any saved line whose
	 * version is above this.
	 */
	public static final int VERSION = 2;
	public static final String TAG = "OAuthClient";

	public OAuthToken refToken;
	public OAuthToken accToken;
	public String openId;
	public String scope;
	public UserId userId;
	public boolean isRegister;
	/**
	 * transient only affects Java serialization; toString and clientFactory still carry userInfo
	 * as field seven.
	 */
	public transient UserInfoObj userInfo;
	public int loginType;

	public OAuthClient() {
	}

	public OAuthClient(String account, UserId userId, OAuthToken refToken, boolean isRegister) {
		this(userId, null, refToken, account, null, isRegister);
	}

	public OAuthClient(UserId userId, OAuthToken accToken, OAuthToken refToken, String openId, String scope, boolean isRegister) {
		this.userId = userId;
		this.accToken = accToken;
		this.refToken = refToken;
		this.openId = openId;
		this.scope = scope;
		this.isRegister = isRegister;
	}

	public OAuthClient(UserId userId, OAuthToken accToken, OAuthToken refToken, String openId, String scope, boolean isRegister,
			UserInfoObj userInfoObj) {
		this.userId = userId;
		this.accToken = accToken;
		this.refToken = refToken;
		this.openId = openId;
		this.scope = scope;
		this.isRegister = isRegister;
		this.userInfo = userInfoObj;
	}

	public OAuthToken getAccToken() {
		return accToken;
	}

	public void setAccToken(OAuthToken accToken) {
		this.accToken = accToken;
	}

	public OAuthToken getRefToken() {
		return refToken;
	}

	public void setRefToken(OAuthToken refToken) {
		this.refToken = refToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public long getUin() {
		// With no UserId this returns 0 rather than failing, and toString writes that 0 into the
		// uin field.
		return userId != null ? userId.uin : 0;
	}

	public void setUin(long uin) {
		// Creates the UserId on first use, so the factory can set uid and uin on a client built
		// with the no-argument constructor.
		if (userId == null) {
			userId = new UserId();
		}
		userId.uin = uin;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public String getUid() {
		return userId != null ? userId.uid : null;
	}

	public void setUid(String uid) {
		if (userId == null) {
			userId = new UserId();
		}
		userId.uid = uid;
	}

	public UserInfoObj getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoObj userInfoObj) {
		this.userInfo = userInfoObj;
	}

	@Override
	public String toString() {
		// loginType|uid|uin|openId|refToken|isRegister|userInfo|accToken|ver
		StringBuilder sb = new StringBuilder();
		// A null uid or openId is appended as the text "null", which nullIfNullText turns back
		// into null when the line is read.
		sb.append(loginType).append("|").append(this.getUid()).append("|").append(this.getUin()).append("|").append(this.getOpenId())
				.append("|").append(refToken == null ? "" : refToken.toString()).append("|").append(this.isRegister()).append("|")
				.append(userInfo == null ? "" : userInfo.toSafeFormatedStr()).append("|")
				.append(accToken == null ? "" : accToken.toString()).append("|").append(VERSION);
		return sb.toString();
	}

	public String toSimpleString() {
		StringBuilder sb = new StringBuilder();
		// Same field order as toString, so the two lines can be compared field by field.
		sb.append(loginType).append("|").append(this.getUid()).append("|").append(this.getUin()).append("|").append(this.getOpenId())
				.append("|").append(refToken == null ? "" : refToken.toSimpleString()).append("|").append(this.isRegister()).append("|")
				.append(userInfo == null ? "" : userInfo.toSafeFormatedStr()).append("|")
				.append(accToken == null ? "" : accToken.toSimpleString()).append("|").append(VERSION);
		return sb.toString();
	}

	/**
	 * Undoes StringBuilder's "null" output. Any other text comes back trimmed, and a null argument
	 * throws.
	 */
	private static String nullIfNullText(String value) {
		String trimmed = value.trim();
		return "null".equals(trimmed) ? null : trimmed;
	}

	/**
	 * Field order must match toString: loginType, uid, uin, openId, refToken, isRegister,
	 * userInfo, optional accToken, version. A bad field makes the method log the error and return
	 * null rather than throw.
	 */
	public static OAuthClient clientFactory(String[] saved) {
		if (saved == null) {
			return null;
		}
		int version = -1;
		try {
			// A line with no version field ends with user info or a token, so parsing fails and
			// version stays -1.
			version = Integer.parseInt(saved[saved.length - 1]);
		} catch (NumberFormatException e) {
			version = -1;
		}
		// Accepts a numeric version up to VERSION, or an unversioned line of at least seven
		// fields. For example, a current nine-field line ending in "2" passes, and one ending in
		// "3" returns null.
		if ((version != -1 || saved.length >= 7) && version <= VERSION) {
			try {
				int loginType = Integer.parseInt(saved[0].trim());
				OAuthClient oauthClient = null;
				// WeChat and QQ logins share WeChatOAuthClient; every other type gets
				// ConcreteOAuthClient.
				switch (loginType) {
				case Const.LoginType.OAUTH_WECHAT:
				case Const.LoginType.OAUTH_QQ:
					oauthClient = new WeChatOAuthClient();
					break;

				default:
					oauthClient = new ConcreteOAuthClient();
					break;
				}
				oauthClient.setLoginType(loginType);
				oauthClient.setUid(nullIfNullText(saved[1]));
				// A uin of "null" or any other non-number throws here; the catch below turns that
				// into a null result.
				oauthClient.setUin(Long.parseLong(saved[2].trim()));
				oauthClient.setOpenId(nullIfNullText(saved[3]));
				oauthClient.setRefToken(new OAuthToken(saved[4].trim()));
				// Exact match, with no trim unlike the other fields, so " true" reads as false.
				oauthClient.setRegister(saved[5].equals("true"));
				// Unversioned lines use the old user-info format and fall back to an empty
				// UserInfoObj; versioned lines store whatever fromSafeFormatedStr returns.
				if (version == -1) {
					// 早期版本直接替换格式化的用户信息
					UserInfoObj userInfoObj = UserInfoObj.fromFormatedStr(saved[6]);
					if (userInfoObj == null) {
						userInfoObj = new UserInfoObj();
					}
					oauthClient.setUserInfo(userInfoObj);
				} else {
					// 修复系列版本替换格式化的用户信息
					oauthClient.setUserInfo(UserInfoObj.fromSafeFormatedStr(saved[6]));
				}
				// The access token exists only when there are more than seven fields; in a
				// versioned line it is field eight, before the version.
				if (saved.length > 7) {
					oauthClient.setAccToken(new OAuthToken(saved[7].trim()));
				}
				return oauthClient;
			} catch (Exception e) {
				WnsLog.e(TAG, "clientFactory failed", e);
				return null;
			}
		} else {
			return null;
		}
	}
}
