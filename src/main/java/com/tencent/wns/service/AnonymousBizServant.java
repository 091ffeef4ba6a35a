package com.tencent.wns.service;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.Option;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.SessionManager;

/**
 * 匿名帐号(999)业务：票据只来自匿名鉴权(GetUidAnonyRequest)，不做B2登录
 */
public class AnonymousBizServant extends AbstractBizServant {

	private static final String KEY_ANONYID = "anony_id";

	/**
	 * Not initialised in its declaration: login() runs inside the super constructor, before field
	 * initialisers, and a recovered servant reloads the id from Option on first read.
	 */
	private volatile String anonymousId;

	public AnonymousBizServant(WnsBinder service, String[] savedInstance) {
		super(service, savedInstance);
	}

	public AnonymousBizServant(WnsBinder service, boolean pushEnable) {
		super(service, "999", false, pushEnable, 0);
	}

	public String getAnonymousId() {
		if (anonymousId == null) {
			anonymousId = Option.getString(KEY_ANONYID, "");
		}
		return anonymousId;
	}

	public void setAnonymousId(String anonymousId) {
		this.anonymousId = anonymousId;
	}

	@Override
	public void setNameAccount(String account) {
		super.setNameAccount(account);
		setAccountUin(TicketDB.toUin("999"));
	}

	@Override
	public void ensureB2Login() {
		if (_ASSERT) {
			return;
		}

		if (!SessionManager.Instance().isOpened()) {
			WnsLog.i(TAG, "BEGIN OpenSession For It's not opened");
			SessionManager.Instance().open(getAccountUin());
		}
		boolean b2Avaliable = TicketDB.checkB2Ticket(getNameAccount(), getAccountUin());
		// The anonymous B2 only comes from anonymous auth, so the client must auth again.
		if (!b2Avaliable) {
			WnsLog.w(TAG, "ensureB2Login failed,b2Available=" + b2Avaliable);
			WnsLog.w(TAG, "notify client to relogin");
			WnsNotify.sendEvent(Const.Event.SERVER_LOGIN_FAIL, 585, getAccountUin(),
					com.tencent.wns.data.Error.getErrorMessage(585));
		}
	}

	@Override
	public boolean isAnonymous() {
		return true;
	}

	@Override
	protected boolean allowRegPush() {
		return isPushEnabled();
	}

	@Override
	protected boolean isVKeyAvaliable(String account) {
		return true;
	}

	@Override
	protected void updateTicket(int errorCode) {
		// 不刷新
	}

	@Override
	public String toString() {
		return "" + nameAccount + ";" + guest + ";" + pushEnabled + ";" + pushFlag + ";"
				+ xiaomiId + ";" + huaweiId + ";" + 2;
	}
}
