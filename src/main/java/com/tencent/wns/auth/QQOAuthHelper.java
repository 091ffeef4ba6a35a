/*
 * Signs a user in from an OAuth refresh token and open id. After validating the token, its expiry
 * and the network, it registers a ConcreteOAuthClient carrying the refresh token in AuthManager.
 * It then either builds a secret channel first or goes straight to getUniqueId, and both paths end
 * in the same listener. That listener saves the B2 ticket, settles uid and uin on the returned
 * client, registers it under the open id and reports through onSucc; any exception there is
 * reported as code 601.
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

public class QQOAuthHelper extends OAuthHelper {
	private static final AuthHelper instance = new QQOAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(final RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException {
		// The token must be non-empty and the expire time positive; otherwise code 522 is reported
		// through onFailed with uin 0.
		if (args == null || args.getToken() == null || args.getToken().length() < 1 || args.getExpireTime() <= 0) {
			onFailed(callback, 0, 522, "");
			return -1;
		}

		if (!NetworkDash.isAvailable()) {
			onFailed(callback, 0, 519, "");
			return -1;
		}

		final String code = args.getOpenId();
		final int loginType = args.getLoginType();
		final ConcreteOAuthClient authClient = new ConcreteOAuthClient();
		authClient.setOpenId(code);
		authClient.setLoginType(loginType);
		final long codeId = generateCodeId(code);
		authClient.setUserId(new UserId(code, codeId));
		final String refreshToken = args.getToken();
		// The expire time is multiplied by 1000 before it goes into the OAuthToken, so 3600
		// becomes 3600000.
		final long refreshTokenExpireTime = args.getExpireTime() * 1000;
		authClient.setRefToken(new OAuthToken(refreshToken, refreshTokenExpireTime));
		AuthManager.getInstance().addClient(code, authClient);
		final OnDataSendListener listener = new OnDataSendListener() {
			public void onDataSendSuccess(long reqUin, int cmdId, Object rec, boolean fromNetwork) {
				try {
					ConcreteOAuthClient client = (ConcreteOAuthClient) rec;
					// The returned client takes the open id and refresh token from authClient
					// before it is registered under that open id.
					client.openId = authClient.openId;
					client.refToken = authClient.getRefToken();
                    WnsLog.v(TAG, "b2ticket=" + (((B2Ticket)client.getExtra("b2ticket")).getB2() != null ? "<hidden>" : "null"));
					TicketDB.saveB2Ticket(reqUin, (B2Ticket) client.getExtra("b2ticket"), loginType);
					if (client.isRegister) {
						TicketDB.saveB2Ticket(client.getUin(), (B2Ticket) client.getExtra("b2ticket"), loginType);
					} else {
						// Without registration, the uid is the decimal form of generateCodeId
						// applied to the open id, and the next lines parse it back with
						// Long.valueOf. A registering response whose uid is not numeric makes that
						// parse throw and ends in the 601 branch.
						client.setUid(String.valueOf(generateCodeId(client.openId)));
						TicketDB.saveB2Ticket(Long.valueOf(client.getUid()), (B2Ticket) client.getExtra("b2ticket"), loginType);
					}

					client.setUin(Long.valueOf(client.getUid()));
					client.setLoginType(loginType);
					AuthManager.getInstance().addClient(client.openId, client);

					onSucc(callback, client.getUin(), cmdId, client.getExtra(ConcreteOAuthClient.EXTRA_BUSI_BUFF), Integer.valueOf(client.getExtra(ConcreteOAuthClient.EXTRA_BUSI_CODE).toString()));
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

		final byte[] buff = args.getBusiBuff();
		// When channel setup succeeds, the received B2 ticket is saved before getUniqueId runs,
		// and the shared listener finishes the login.
		boolean withSecretChannel = buildSecretChannel(code, codeId, new OnDataSendListener() {
			public void onDataSendSuccess(long reqUin, int cmdId, Object data, boolean fromNetwork) {
				B2Ticket ticket = (B2Ticket) data;
				TicketDB.saveB2Ticket(reqUin, ticket, true);
				getUniqueId(1, code, codeId, listener, loginType, buff);
			}

			public void onDataSendProgress(long reqUin, boolean now, byte[] bytes) {
			}

			public void onDataSendFailed(long reqUin, int code, String message) {
				onFailed(callback, reqUin, code, message);
			}
		});

		// If no secret channel is built, the unique-id request is sent directly, so the flow does
		// not wait on the channel listener.
		if (!withSecretChannel)
			getUniqueId(1, code, codeId, listener, loginType, buff);

		return 0;
	}

	public static final String TAG = "QQOAuthHelper";
}
