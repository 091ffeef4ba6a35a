/*
 * Signs a user in from a login code. It checks the code and the network, registers a
 * ConcreteOAuthClient in AuthManager keyed by the code, then requests a unique id through
 * getUniqueId with no business buffer. The listener stores the returned B2 ticket in TicketDB,
 * sets uid and uin on the returned client, registers it again and reports through onSucc or
 * onFailed. auth returns 0 once the request is sent, and the outcome arrives later on the
 * callback.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.oauth.ConcreteOAuthClient;

public class QQAuthHelper extends OAuthHelper {
	/**
	 * Created when the class loads, so every getInstance call returns this one object.
	 */
	private static final AuthHelper instance = new QQAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(final RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException {

		// A missing or empty code fails at once with result code 522, delivered as an OAuthResult
		// bundle; the callback is optional, and -1 is returned either way.
		if (args == null || args.getCode() == null || args.getCode().length() < 1) {
			RemoteData.OAuthResult result = new RemoteData.OAuthResult();
			result.setResultCode(522);
			if (callback != null)
				callback.onRemoteCallback(result.toBundle());
			return -1;
		}

		if (!NetworkDash.isAvailable()) {
			RemoteData.OAuthResult result = new RemoteData.OAuthResult();
			result.setResultCode(519);
			if (callback != null)
				callback.onRemoteCallback(result.toBundle());
			return -1;
		}

		final String code = args.getCode();
		// The numeric id comes from TicketDB.toUin on the code and is used for both the UserId and
		// the request.
		final long codeId = TicketDB.toUin(code);
		final int loginType = args.getLoginType();
		final ConcreteOAuthClient client = new ConcreteOAuthClient();
		client.setOpenId(code);
		client.setLoginType(loginType);
		client.setUserId(new UserId(code, codeId));
		AuthManager.getInstance().addClient(code, client);
		
		getUniqueId(1, code, codeId, new OnDataSendListener() {
			public void onDataSendSuccess(long reqUin, int cmdId, Object rec, boolean fromNetwork) {
				ConcreteOAuthClient client = (ConcreteOAuthClient) rec;
				client.openId = code;
                // Logs only whether the ticket holds a B2 value, never the value itself.
                WnsLog.v(TAG, "b2ticket=" + (((B2Ticket)client.getExtra("b2ticket")).getB2() != null ? "<hidden>" : "null"));
				TicketDB.saveB2Ticket(reqUin, (B2Ticket) client.getExtra("b2ticket"), loginType);
				if (client.isRegister) {
					TicketDB.saveB2Ticket(reqUin, (B2Ticket) client.getExtra("b2ticket"), loginType);
				} else {
					// A client that is not registering gets the decimal form of reqUin as its uid,
					// e.g. 12345 becomes "12345".
					client.setUid(String.valueOf(reqUin));
					TicketDB.saveB2Ticket(reqUin, (B2Ticket) client.getExtra("b2ticket"), loginType);
				}

				client.setUin(reqUin);
				client.setLoginType(loginType);
				AuthManager.getInstance().addClient(client.openId, client);
				// No exception is caught here, so a non-numeric busi-code extra propagates out of
				// this callback instead of reaching onFailed.
				onSucc(callback, reqUin, cmdId, client.getExtra(ConcreteOAuthClient.EXTRA_BUSI_BUFF), Integer.valueOf(client.getExtra(ConcreteOAuthClient.EXTRA_BUSI_CODE).toString()));
			}

			public void onDataSendProgress(long reqUin, boolean now, byte[] bytes) {
			}
			public void onDataSendFailed(long reqUin, int retCode, String message) {
				onFailed(callback, reqUin, retCode, message);
				}
		}, loginType, null);

		return 0;
	}

	public static final String TAG = "QQAuthHelper";
}
