/*
 * Runs the wnscloud.login exchange for one uin. No business body is sent, and the frame is
 * encrypted with a key picked from locally stored tickets. A non-empty reply is decoded into a B2
 * ticket and handed to the callback. Failures go through requestFailed, which notifies the
 * callback and records a statistic. After the success branch and after the empty-body branch,
 * requestSuccess also records its own statistic and then makes the access collector deliver and
 * flush.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;

import LANRITIX.WnsCloudCmdGetB2Rsp;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class B2Request extends Request {

	private static final String TAG = "B2Request";
	/**
	 * Only reached through getUID and setUID; building and decoding the request in this class
	 * never read it, and the constructor's uid argument is not stored here.
	 */
	byte[] UID = null;

	public B2Request(long uin, String uid) {
		super(uin);
		setCommand(COMMAND.WNS_B2LOGIN);
		WnsLog.i(TAG, "B2Request init");
	}

	public byte[] getUID() {
		return UID;
	}

	public void setUID(byte[] uID) {
		this.UID = uID;
	}

	@Override
	void requestSuccess(QmfDownstream downstream) {
		if (null == downstream) {
			return;
		}

		// Only a non-empty body is decoded; a missing or empty body takes the else branch and
		// fails with code 601 without the callback's success method being called.
		if (null != downstream.BusiBuff && 0 < downstream.BusiBuff.length) {
			WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
					+ "B2Request success");

			WnsCloudCmdGetB2Rsp wnsCloudCmdGetB2Rsp = WupTool.decodeWup(WnsCloudCmdGetB2Rsp.class, downstream.BusiBuff);
			// A body that fails to decode is reported as failure code 601.
			if (null == wnsCloudCmdGetB2Rsp) {
				WnsLog.e(TAG, "WnsCmdLoginRsp null");
				requestFailed(601, WnsError.getErrorMessage(601));
				return;
			}

			if (null != mCallback) {
				// The ticket's uin comes from the uin echoed in the downstream, not from getUIN(),
				// and is paired with the decoded B2 and its GT key.
				mCallback.onDataSendSuccess(getResponseUin(), 0, new B2Ticket(downstream.Uin, wnsCloudCmdGetB2Rsp.B2,
						wnsCloudCmdGetB2Rsp.GTKEY_B2), mHasTlv);
			}
		} else {
			// 业务包没有内容
			requestFailed(601, WnsError.getErrorMessage(601));
		}
		// Reached after a successful decode and after the empty-body failure, but not after a
		// decode failure, which returns early.
		statistic("wnscloud.internal.login.b2", downstream, "protocol = " + getProtocol());
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
				+ "B2Request failed errCode = " + errCode);
		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}

		statistic("wnscloud.internal.login.b2", errCode, "protocol = " + getProtocol());
	}

	@Override
	byte[] getBusiData() {
		// The login command carries no business payload, so the body is null.
		return null;
	}

	@Override
	protected Cryptor getCryptor() {
		// 这里如果有B2票据的话，就从B2票据里面拿EncKey来加密，否则用A2
		B2Ticket b2Ticket = TicketDB.getLocalB2Ticket(getUIN());

		// Keys are tried in order: a stored B2 ticket with both B2 and GT key gives a WNSCryptor
		// with mode byte 1 keyed by the GT key; failing that, a stored A2 ticket with an ST key
		// gives mode byte 3; in every other case EmptyCryptor is returned.
		if (b2Ticket != null && b2Ticket.getB2() != null && b2Ticket.getB2Gt() != null) {
			return new WNSCryptor((byte) 1, b2Ticket.getB2Gt());
		}

		// a2ticket is not declared in this class, so this assignment overwrites an inherited field
		// as a side effect of picking the cryptor.
		a2ticket = TicketDB.getLocalA2Ticket(getUIN());
		if (null != a2ticket) {
			if (null != a2ticket.getStKey()) {
				return new WNSCryptor((byte) 3, a2ticket.getStKey());
			} else {
				return new EmptyCryptor();
			}
		}
		return new EmptyCryptor();
	}
}
