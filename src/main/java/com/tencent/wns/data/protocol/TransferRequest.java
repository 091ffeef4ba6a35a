/*
 * Wraps a business payload that is already encoded as a request. The constructor stores the
 * payload, command, timeout, retry info and callback, and sets the TLV flag bits. getBusiData
 * hands the payload back for packing, and getCryptor picks the encryption from encType and the
 * tickets held locally. requestSuccess and requestFailed pass the result on to the callback, and
 * two failure codes are remapped before the callback sees them.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.WnsCmdMap;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class TransferRequest extends Request {
	private static final String TAG = "TransferRequest";

	byte[] transferData = null;
	private final static int TLV_MASK = 0x10;// 0000000000000000000000—00010000
	private final static int TLV_NEW_MASK = 0x80000;

	int encType = 0;

	public TransferRequest(long uin, byte[] busiData, String command,
			boolean bTLV, boolean needCompress, int encType, int timeout,
			RetryInfo retryinfo, OnDataSendListener callback) {
		super(uin);
		setNeedCompress(needCompress);
		setCommand(command);
		setCallback(callback);
		this.encType = encType;
		super.timeOut = timeout;
		transferData = busiData;
		this.retryinfo = retryinfo;
		if (bTLV) {
			// Both bits are ORed in and existing bits stay set, so with flag 0 the result is 0x10
			// | 0x80000 = 0x80010.
			super.flag = flag | TLV_MASK | TLV_NEW_MASK;
		}
	}

	@Override
	void requestSuccess(QmfDownstream downstream) {

		try {
			// The callback is optional, and an exception thrown by it is logged here rather than
			// passed on to the caller.
			if (null != mCallback) {
				mCallback.onDataSendSuccess(this.getResponseUin(), 0,
						downstream, mHasTlv);
			}
		} catch (Exception e) {
			WnsLog.e(TAG, "Transfer request exception", e);
		}
	}

	/**
	 * 请求失败的回调。回传失败的信息
	 */
	@Override
	void requestFailed(int errorCode, String buf) {
		WnsLog.e(TAG, String.format("[S:%d] ", this.getSeqNo())
				+ String.format("[C:%s] ", this.getCommand())
				+ "requestFailed errCode = " + errorCode
				+ com.tencent.wns.data.Error.getErrorMessage(errorCode));

		if (null != mCallback) {
			// 2103 becomes 563 only for commands that start with "$" while WnsCmdMap has short
			// commands turned off.
			if (errorCode == 2103) {
				if (getCommand().startsWith("$")
						&& false == WnsCmdMap.instance()
								.enableShortCommand()) {
					errorCode = 563;
					WnsLog.e(TAG,
							"The server not support short command, pls uses long command!");
				}
			}
			// 微信 token 过期的错误码统一映射为 606
			if ((errorCode == 1920
					|| errorCode == 1952
					|| errorCode == 1950
					|| errorCode == 1922)
					&& this.getTokenType() == 193) {
				WnsLog.e(TAG, "wechat access token expired, wns error no = "
						+ errorCode + ", reset errorno = " + 606);
				// Only with token type 193. The two remaps never both apply, because 563 is not in
				// this list.
				errorCode = 606;
			}
			// Without a callback the failure is only logged above, and no remapping matters.
			mCallback.onDataSendFailed(this.getResponseUin(), errorCode, buf);
		}

	}

	/**
	 * 获取需要打包的信息
	 */
	@Override
	byte[] getBusiData() {
		return transferData;
	}

	@Override
	protected Cryptor getCryptor() {
		// Any encType not listed falls through to NoneCryptor, the same as ENC.NONE.
		switch (encType) {
		case Cryptor.ENC.B2:
			// 取B2加密
			b2ticket = TicketDB.getLocalB2Ticket(stream.getUin());
			// The lookup also stores the ticket in the inherited field. A missing ticket or a null
			// key falls back to EmptyCryptor, but an empty B2Gt array is still used as the key.
			if (null != b2ticket) {
				if (null != b2ticket.getB2Gt()) {
					return new WNSCryptor(Cryptor.ENC.B2, b2ticket.getB2Gt());
				} else {
					return new EmptyCryptor();
				}
			}
			return new EmptyCryptor();
		case Cryptor.ENC.ST:
			// 取stkey加密
			a2ticket = TicketDB.getLocalA2Ticket(getUIN());
			// The A2 ticket is looked up by getUIN(), while the B2 ticket above uses the uin of
			// the stream.
			if (null != a2ticket) {
				if (null != a2ticket.getStKey()) {
					return new WNSCryptor(Cryptor.ENC.ST, a2ticket.getStKey());
				} else {
					return new EmptyCryptor();
				}
			}
			return new EmptyCryptor();
		case Cryptor.ENC.NONE:
			return new NoneCryptor();
		case Cryptor.ENC.EMPTY:
			return new EmptyCryptor();
		default:
			return new NoneCryptor();
		}
	}
}
