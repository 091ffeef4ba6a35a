/*
 * Signs a user in from an open id and a token. After validation it registers a ConcreteOAuthClient
 * whose refresh token lives REFRESH_TOKEN_TTL milliseconds, then fetches a B2 ticket through
 * getB2, optionally after building a secret channel first. The shared listener stores the ticket
 * in TicketDB and reports success with no business buffer; failures go to onFailed, and exceptions
 * are reported as code 601.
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
import com.tencent.wns.oauth.OAuthToken;

public class TinyQQAuthHelper extends OAuthHelper {
	private static final AuthHelper instance = new TinyQQAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(final RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException {

		if (args == null || args.getToken() == null || args.getToken().length() < 1 || args.getOpenId() == null || args.getOpenId().length() < 1) {
			onFailed(callback, 0, 522, "");
			return -1;
		}

		if (!NetworkDash.isAvailable()) {
			onFailed(callback, 0, 519, "");
			return -1;
		}

		final String code = args.getOpenId();
		final int loginType = args.getLoginType();
		final ConcreteOAuthClient client = new ConcreteOAuthClient();
		client.setOpenId(code);
		client.setLoginType(loginType);
		// The open id must be a decimal number; otherwise Long.valueOf throws
		// NumberFormatException out of auth before anything is registered.
		final long codeId = Long.valueOf(code);
		client.setUserId(new UserId(code, codeId));
		final String refreshToken = args.getToken();
		client.setRefToken(new OAuthToken(refreshToken, REFRESH_TOKEN_TTL));
		AuthManager.getInstance().addClient(code, client);

		final OnDataSendListener listener = new OnDataSendListener() {
			public void onDataSendSuccess(long reqUin, int cmdId, Object rec, boolean fromNetwork) {
				try {
					// Here rec is the B2Ticket itself, not a client carrying it in its extras.
					TicketDB.saveB2Ticket(reqUin, (B2Ticket) rec, loginType);
					onSucc(callback, reqUin, cmdId, null, cmdId);

				} catch (Exception e) {
					WnsLog.e(TAG, "auth failed", e);
					onFailed(callback, reqUin, 601, "");
				}
			}

			public void onDataSendProgress(long reqUin, boolean now, byte[] bytes) {
			}

			public void onDataSendFailed(long reqUin, int code, String message) {
				onFailed(callback, reqUin, code, message);
			}
		};

		boolean withSecretChannel = buildSecretChannel(code, codeId, new OnDataSendListener() {
			public void onDataSendSuccess(long reqUin, int cmdId, Object data, boolean fromNetwork) {
				B2Ticket ticket = (B2Ticket) data;
				TicketDB.saveB2Ticket(reqUin, ticket, true);
				getB2(codeId, listener);
			}

			public void onDataSendProgress(long reqUin, boolean now, byte[] bytes) {
			}

			public void onDataSendFailed(long reqUin, int code, String message) {
				onFailed(callback, reqUin, code, message);
			}
		});

		// Without a secret channel, getB2 is called directly; with one, it runs from the channel's
		// success callback after that ticket is saved.
		if (!withSecretChannel)
			getB2(codeId, listener);

		return 0;
	}

	/**
	 * The long suffix makes the last multiplication 64-bit, giving 2592000000 ms; done in int
	 * arithmetic, the product would overflow past Integer.MAX_VALUE.
	 */
	long REFRESH_TOKEN_TTL = 30 * 24 * 3600 * 1000l; // 30天
	public static final String TAG = "TinyQQAuthHelper";
}
