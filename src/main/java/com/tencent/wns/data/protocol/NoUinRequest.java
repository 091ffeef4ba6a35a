/*
 * Performs a login that has no prior uin: the client sends its id with a fresh public key, and the
 * server replies with an assigned uin, its own public key and an encrypted login body. getBusiData
 * creates the key-agreement object and the client public key. requestSuccess later uses that same
 * object with the server key to derive the shared key that decrypts BusiBuff, so getBusiData has
 * to run first. A decoded WnsCmdLoginRsp becomes a B2Ticket passed to the callback, and each
 * failure path reports code 526 instead.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.LANRITIX.WnsCmdLoginNoUinReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginNoUinRsp;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginRsp;
import com.tencent.wns.openssl.OpenSSLNative;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;

import oicq.wlogin_sdk.wnstools.cryptor;

public class NoUinRequest extends Request {
	private static final String TAG = "NoUinRequest";

	private byte[] mKey;
	private String mId;
	/**
	 * Created in getBusiData and reused in requestSuccess; if it is still null there, the call on
	 * it throws inside the try and the body is dropped.
	 */
	OpenSSLNative ecdh;

	public NoUinRequest(String id, long uin) {
		super(uin);
		setCommand("wns.loginnouin");
		setId(id);
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	@Override
	void requestSuccess(QmfDownstream stream) {
		if (null == stream) {
			return;
		}
		// If Extra cannot be decoded, uin stays 0 and server_pub_key stays null, so the uin is set
		// to 0 and the request fails with 526 below.
		long uin = 0;
		byte[] server_pub_key = null;
		try {
			UniAttribute uniParameter = new UniAttribute();
			uniParameter.decode(stream.Extra);
			WnsCmdLoginNoUinRsp rsp = (WnsCmdLoginNoUinRsp) uniParameter
					.get("wns.loginnouin");

			uin = rsp.uin_id_ex;
			server_pub_key = rsp.public_serverkey;
		} catch (Exception e) {
			WnsLog.e(TAG, "Extra Decode Failed", e);
		}

		setUIN(uin);
		setResponseUin(uin);
		byte[] bizBuffer = stream.BusiBuff;
		if (server_pub_key == null) {
			if (null != mCallback) {
				mCallback.onDataSendFailed(uin, 526, "服务器的公钥获取失败");
			}
			bizBuffer = null;
		} else if (bizBuffer != null) {
			try{
				byte[] agreeKey = ecdh.generatePriKeyPro(server_pub_key, mId);
				if(agreeKey != null){
					bizBuffer = cryptor.decrypt(bizBuffer, 0,
							bizBuffer.length, agreeKey);
				} else {
					bizBuffer = null;
				}
			} catch(Exception e) {
				WnsLog.e(TAG, "Key Agree Failed", e);
				bizBuffer = null;
			}
		}

		if (null != bizBuffer && 0 < bizBuffer.length) {
			WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "UinRequest success");
			WnsCmdLoginRsp rsp = WupTool.decodeWup(WnsCmdLoginRsp.class, bizBuffer);
			if (null == rsp) {
				WnsLog.e(TAG, "WnsCmdLoginRsp null");
				if (null != mCallback) {
					mCallback.onDataSendFailed(uin, 526, "服务器回应错误");
				}
			} else {
				if (null != mCallback) {
					mCallback.onDataSendSuccess(uin, 0, new B2Ticket(uin, rsp.B2, rsp.GTKEY_B2, rsp.UID), mHasTlv);
				}
			}
		} else if (server_pub_key != null) {
			if (null != mCallback) {
				mCallback.onDataSendFailed(uin, 526, "服务器回应读取失败");
			}
		}
		// Statistics and the flush of the access collector happen on every outcome once the stream
		// is non-null.
		statistic("wns.internal.login.b2", stream, "protocol = " + getProtocol());
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
	}

	@Override
	void requestFailed(int errCode, String errMsg) {
		WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "NoUinRequest failed errCode = " + errCode);
		if (null != mCallback) {
			mCallback.onDataSendFailed(0, errCode, errMsg);
		}
		statistic("wns.internal.login.b2", errCode,
				"protocol = " + getProtocol());
	}

	@Override
	byte[] getBusiData() {
		WnsLog.i(TAG, "NoUinRequest getBusiData");
		try{
			ecdh = new OpenSSLNative();
			mKey = ecdh.generatePubKeyPro(mId);
		} catch (Throwable e){
			WnsLog.i(TAG, "NoUinRequest getBusiData Faild",e);
			return null;
		}
		WnsCmdLoginNoUinReq loginReq = new WnsCmdLoginNoUinReq(mKey,mId);
		return WupTool.encodeWup(loginReq);
	}

	@Override
	protected Cryptor getCryptor() {
		return new EmptyCryptor();
	}
}
