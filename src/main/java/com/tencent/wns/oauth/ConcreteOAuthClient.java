/*
 * Default concrete login client that keeps the OAuthClient fields plus a small map of extra
 * values. The factory in OAuthClient builds it for every login type that it does not route to the
 * WeChat client.
 */
package com.tencent.wns.oauth;

import com.tencent.wns.data.UserId;

import java.util.HashMap;
import java.util.Map;

public class ConcreteOAuthClient extends OAuthClient {

	public final static String EXTRA_BUSI_BUFF = "extraBusiBuff";
	public final static String EXTRA_BUSI_CODE = "extraBusiCode";

	/**
	 * Extras live only in memory: toString does not write them, so they are gone after a save and
	 * restore through clientFactory.
	 */
	private Map<String, Object> extra = new HashMap<String, Object>(2);

	public ConcreteOAuthClient() {

	}

	/**
	 * 
	 * @param account
	 *            openId 或者 qq
	 * @param refToken
	 */
	public ConcreteOAuthClient(String account, UserId userId, OAuthToken refToken, boolean isRegister) {
		super(account, userId, refToken, isRegister);
	}

	public ConcreteOAuthClient(String account, UserId userId, OAuthToken accToken, OAuthToken refToken, boolean isRegister) {
		// The account becomes the openId, and scope stays null.
		super(userId, accToken, refToken, account, null, isRegister);
	}

	public void addExtra(String key, Object value) {
		extra.put(key, value);
	}

	public Object getExtra(String key) {
		return extra.get(key);
	}
}
