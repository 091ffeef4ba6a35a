/*
 * Builds the login request sent under "wns.login" and turns its reply into a B2Ticket. getBusiData
 * packs the UID into a WnsCmdLoginReq, and getCryptor picks the encryption from the locally stored
 * A2 ticket. The reply goes to requestSuccess or requestFailed; each notifies the callback and
 * records a statistic under the same "wns.internal.login.b2" name.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginRsp;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

/**
 * B2请求
 * 
 */
public class B2Request extends Request {
	private static final String TAG = "B2Request";
	/**
	 * Read by getBusiData, which places it in the uin field and, converted to an ASCII string, in
	 * the imei field.
	 */
	byte[] UID = null;

	public B2Request(long uin) {
		super(uin);
		setCommand(COMMAND.WNS_B2LOGIN);
		WnsLog.i(TAG, "B2Request init");
	}

	/**
	 * Get UID
	 * 
	 * @return
	 */
	public byte[] getUID() {
		return UID;
	}

	/**
	 * set UID
	 * 
	 * @param uID
	 */
	public void setUID(byte[] uID) {
		UID = uID;
	}

	@Override
	void requestSuccess(QmfDownstream rsp) {
		// A null reply returns without any callback or statistic.
		if (null == rsp)
			return;
		
		// An empty body counts as failure with error 539, the same code used when decoding fails.
		if (null == rsp.BusiBuff || 1 > rsp.BusiBuff.length) {
            requestFailed(539, com.tencent.wns.data.Error.getErrorMessage(539)) ;
            return ;
		}
        
        final WnsCmdLoginRsp wnsRsp_ = WupTool.decodeWup(WnsCmdLoginRsp.class, rsp.BusiBuff);
        // A decode failure is logged and also reported as error 539 through requestFailed.
        if (null == wnsRsp_) {
        	WnsLog.e(TAG, "WnsCmdLoginRsp null");
        	requestFailed(539, com.tencent.wns.data.Error.getErrorMessage(539));
        	return;
        }
		
		if (null != mCallback) {
			// The ticket combines the uin from the outer packet with the B2, GTKEY_B2 and UID
			// fields of the decoded reply.
			mCallback.onDataSendSuccess(getResponseUin(), 0, new B2Ticket(rsp.Uin, wnsRsp_.B2,
					wnsRsp_.GTKEY_B2, wnsRsp_.UID),mHasTlv);
		}

		statistic("wns.internal.login.b2", rsp, "protocol = " + getProtocol());
		
		// After a successful login the access collector is asked to deliver and then flush its
		// data.
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
	}

	@Override
	void requestFailed(int ret, String msg) {
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
				+ "B2Request failed errCode = " + ret);

		if (null != mCallback) {
			mCallback.onDataSendFailed(getResponseUin(), ret, msg);
		}

		statistic("wns.internal.login.b2", ret, "protocol = " + getProtocol());
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "B2Request getBusiData");
		
		WnsCmdLoginReq req = new WnsCmdLoginReq(
		    UID, // uin
		    null, // password
		    0, // app id
		    Convert.bytesToASCIIString(UID)) ; // imei
		
		return WupTool.encodeWup(req) ;
	}

	@Override
	protected Cryptor getCryptor() {
		// Stores the ticket in the inherited a2ticket field as a side effect; the ST key is used
		// only when both the ticket and its key exist, and every other case falls back to
		// EmptyCryptor.
		a2ticket = TicketDB.getLocalA2Ticket(getUIN());
		if (null != a2ticket) {
			if(null != a2ticket.getStKey()) {
			    return new WNSCryptor(Cryptor.ENC.ST, a2ticket.getStKey()); // 用ST加密
			} else {
				return new EmptyCryptor() ;
			}
		} else {
			return new EmptyCryptor();
		}
	}
}
