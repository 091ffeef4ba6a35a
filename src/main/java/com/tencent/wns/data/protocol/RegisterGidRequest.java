/*
 * Registers a gid for the current account and hands the gid from the decoded response to the
 * callback, then records statistics and flushes the access collector. getCryptor picks how the
 * request is encrypted from the login type and the locally stored A2 or B2 ticket.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.LANRITIX.WnsCmdRegisterGidReq;
import LANRITIX.WnsCmdRegisterGidRsp;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class RegisterGidRequest extends Request {
	private static final String TAG = "RegisterGidRequest";
	public RegisterGidRequest(long uin,int loginType) {
		super(uin);
		setLoginType(loginType);
	}

	public RegisterGidRequest(String code,long uin,int loginType,String openId) {
		super(uin);
		this.code = code;
		setOpenId(openId);
		setLoginType(loginType);
	}

	private String code;


	@Override
	void requestSuccess(QmfDownstream stream) {
		if (null == stream) {
			return;
		}
		if (null != stream.BusiBuff && 0 < stream.BusiBuff.length) {
			WnsLog.i(TAG,  String.format("[S:%d] ", getSeqNo()) + TAG+" success");
			WnsCmdRegisterGidRsp rsp = WupTool.decodeWup(WnsCmdRegisterGidRsp.class, stream.BusiBuff);
			// A response that fails to decode returns before the statistics and flush below, while
			// an empty BusiBuff skips only the callback.
			if(null == rsp){
				WnsLog.e(TAG,"WnsCmdGetGidByBusiIdRsp null");
				return;
			}
			if (null != mCallback) {
				mCallback.onDataSendSuccess(getResponseUin(),0,rsp.gid,mHasTlv);
			}
		}

		statistic(getCommand(), stream, "protocol = " + getProtocol());
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) +TAG+" failed errCode = "+errCode);

		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(),errCode,errMsg);
		}

		statistic(getCommand(), errCode, "protocol = " + getProtocol());
	}

	@Override
	byte[] getBusiData() {
		WnsCmdRegisterGidReq req = new WnsCmdRegisterGidReq();
		return WupTool.encodeWup(req);
	}



	@Override
	protected Cryptor getCryptor() {
		// WNS and AUTH_QQ_DIRECT use the A2 ticket's ST key, and the OAuth and anonymous types use
		// the B2 ticket's B2Gt. For example, an anonymous login with a stored B2 ticket whose B2Gt
		// is set gets a WNSCryptor in B2 mode. A missing ticket, a ticket without its key, or any
		// other login type falls through to EmptyCryptor.
		switch (getLoginType()){
			case Const.LoginType.WNS:
			case Const.LoginType.AUTH_QQ_DIRECT:{
				// The looked-up ticket is kept in the inherited field as well as used for the key.
				a2ticket = TicketDB.getLocalA2Ticket(getUIN());
				if(a2ticket != null) {
					if(null != a2ticket.getStKey()) {
						return new WNSCryptor(Cryptor.ENC.ST, a2ticket.getStKey());
					}
					return new EmptyCryptor();
				}
			}break;
			case Const.LoginType.OAUTH_WECHAT:
			case Const.LoginType.ANONYMOUS:
			case Const.LoginType.OAUTH_QQ:{
				b2ticket = TicketDB.getLocalB2Ticket(getUIN());
				if(null != b2ticket) {
					if(null != b2ticket.getB2Gt()) {
						return new WNSCryptor(Cryptor.ENC.B2, b2ticket.getB2Gt());
					}
					return new EmptyCryptor();
				}
			}break;
		}

		return new EmptyCryptor();
	}
}
