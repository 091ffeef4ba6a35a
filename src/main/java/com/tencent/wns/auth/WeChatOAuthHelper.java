/*
 * Signs a user in from an authorization code. After validating the code and the network, it
 * registers a ConcreteOAuthClient keyed by the code in AuthManager and calls getUniqueId with 0 as
 * its first argument and the caller's business buffer. A secret channel may be built first, in
 * which case the request starts from that channel's success callback. The result listener saves
 * the B2 ticket, settles uid and uin, registers the client under its open id and reports through
 * onSucc; exceptions there become code 601.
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

public class WeChatOAuthHelper extends OAuthHelper {
	private static final AuthHelper instance = new WeChatOAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(final RemoteData.AuthArgs args, final IRemoteCallback callback) throws RemoteException {

		if (args == null || args.getCode() == null || args.getCode().length() < 1) {
			onFailed(callback, 0, 522, "");
			return -1;
		}

		if (!NetworkDash.isAvailable()) {
			onFailed(callback, 0, 519, "");
			return -1;
		}

		final String code = args.getCode();
		final int loginType = args.getLoginType();
		final ConcreteOAuthClient client = new ConcreteOAuthClient();
		client.setOpenId(code);
		client.setLoginType(loginType);
		// The numeric id comes from generateCodeId on the code and is reused for both the channel
		// and the unique-id request.
		final long codeId = generateCodeId(code);
		client.setUserId(new UserId(code, codeId));
		AuthManager.getInstance().addClient(code, client);

		final OnDataSendListener listener = new OnDataSendListener() {
			public void onDataSendSuccess(long reqUin, int cmdId, Object rec, boolean fromNetwork) {
				try {
					ConcreteOAuthClient client = (ConcreteOAuthClient) rec;
                    WnsLog.v(TAG, "b2ticket=" + (((B2Ticket)client.getExtra("b2ticket")).getB2() != null ? "<hidden>" : "null"));
					TicketDB.saveB2Ticket(reqUin, (B2Ticket) client.getExtra("b2ticket"), loginType);
					if (client.isRegister) {
						TicketDB.saveB2Ticket(client.getUin(), (B2Ticket) client.getExtra("b2ticket"), loginType);
					} else {
						// A client that is not registering gets generateCodeId of its open id as
						// its uid. setUin below parses the uid back, so a registering response
						// whose uid is not numeric fails with NumberFormatException and ends in
						// the 601 branch.
						client.setUid(String.valueOf(generateCodeId(client.openId)));
						TicketDB.saveB2Ticket(Long.valueOf(client.getUid()), (B2Ticket) client.getExtra("b2ticket"), loginType);
					}

					client.setUin(Long.valueOf(client.getUid()));
					client.setLoginType(loginType);
					AuthManager.getInstance().addClient(client.openId, client);

					// Integer.valueOf throws if the busi-code extra is not numeric, and the catch
					// below turns that into code 601 as well.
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
		boolean withSecretChannel = buildSecretChannel(code, codeId, new OnDataSendListener() {
			public void onDataSendSuccess(long reqUin, int cmdId, Object data, boolean fromNetwork) {
				B2Ticket ticket = (B2Ticket) data;
				TicketDB.saveB2Ticket(reqUin, ticket, true);
				getUniqueId(0, code, codeId, listener, loginType, buff);
			}

			public void onDataSendProgress(long reqUin, boolean now, byte[] bytes) {
			}

			public void onDataSendFailed(long reqUin, int code, String message) {
				onFailed(callback, reqUin, code, message);
			}
		});

		// Without a channel, the request goes out directly with the same arguments.
		if (!withSecretChannel)
			getUniqueId(0, code, codeId, listener, loginType, buff);

		return 0;
	}

	public static final String TAG = "WeChatOAuthHelper";
}
