/*
 * Binds an account to a uin and checks its B2 ticket for accounts that log in through AuthManager
 * rather than TicketDB's account parsing. setNameAccount looks up the uin through AuthManager.
 * ensureB2Login opens the session for that uin if needed, then tells the client to log in again
 * when the B2 ticket check fails. The VKey check always passes here, and updateTicket does
 * nothing.
 */
package com.tencent.wns.service;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.auth.AuthManager;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.SessionManager;

public class OAuthBizServant extends AbstractBizServant {

	public OAuthBizServant(WnsBinder service, String[] savedInstance) {
		super(service, savedInstance);
	}

	public OAuthBizServant(WnsBinder service, String nameAccount, boolean guest,
			boolean pushEnabled, int pushFlag) {
		super(service, nameAccount, guest, pushEnabled, pushFlag);
	}

	public OAuthBizServant(WnsBinder service, String nameAccount,
			boolean guest) {
		super(service, nameAccount, guest);
	}

	@Override
	public void setNameAccount(String account) {
		super.setNameAccount(account);
		// The uin comes from AuthManager's mapping for the account, not from the account string
		// itself.
		long uin = AuthManager.getInstance().getUin(account);
		setAccountUin(uin);

	}

	@Override
	public void ensureB2Login() {
		// With _ASSERT set, neither the session nor the ticket is touched.
		if(_ASSERT){
			return;
		}
		
		// The session is opened with the current uin before the B2 check runs, so the check runs
		// against an open session.
		if (!SessionManager.Instance().isOpened()) {
			WnsLog.i(TAG, "BEGIN OpenSession For It's not opened");
			SessionManager.Instance().open(getAccountUin());
		}
		boolean b2Avaliable = TicketDB
				.checkB2Ticket(getNameAccount(), getAccountUin());
		// A failed check is not retried here; the only outcome is a SERVER_LOGIN_FAIL event to the
		// client carrying the uin and the message for code 585.
		if (!b2Avaliable) {
			WnsLog.w(TAG, "ensureB2Login failed,b2Available=" + b2Avaliable);
			WnsLog.w(TAG,"notify client to relogin");
			// 585: server login authentication failed
			WnsNotify.sendEvent(
					Const.Event.SERVER_LOGIN_FAIL,
					585,
					getAccountUin(),
					com.tencent.wns.data.Error
							.getErrorMessage(585));
		}
	}

	@Override
	protected boolean isVKeyAvaliable(String account) {
		// Every account, including null, counts as having a usable VKey.
		return true;
	}
	
	@Override
	protected void updateTicket(int errorCode) {
	    // 不刷新
	}
	
	@Override
	public String toString() {
		// Semicolon-separated fields, the last one being the account's login type from
		// AuthManager, where WnsBizServant writes a fixed 0.
		return "" + nameAccount + ";" + guest + ";" + pushEnabled + ";"
				+ pushFlag + ";" + xiaomiId + ";" + huaweiId + ";"
				+ AuthManager.getInstance().getLoginType(nameAccount);
	}
}
