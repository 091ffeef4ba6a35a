/*
 * Obtains an anonymous uid through an ECDH key exchange. getBusiData creates the OpenSSLNative
 * helper, generates a public key from the UIN, and sends it with the caller's extra bytes and a
 * flag that is 1 when key generation failed. requestSuccess relies on that state, so it must run
 * after getBusiData. The reply's Extra field supplies the server public key, from which a key is
 * derived to decrypt the body before it is decoded.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.LANRITIX.WnsCmdGetAnonyUidExtraRsp;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetAnonymousUidBusiReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetAnonymousUidBusiRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginRsp;
import com.tencent.wns.openssl.OpenSSLNative;
import com.tencent.wns.util.WupTool;

import oicq.wlogin_sdk.wnstools.cryptor;

public class GetUidAnonyRequest extends Request {
	private OpenSSLNative ecdh;
	private byte[] extra;
	/**
	 * True when no public key could be generated, in which case the reply body is decoded without
	 * decryption.
	 */
	private boolean ecdhFail;

	public GetUidAnonyRequest(long uin, byte[] extra) {
		super(uin);
		this.extra = extra;
		setCommand(COMMAND.WNS_GET_UID_ANONY);
	}

	@Override
	void requestSuccess(QmfDownstream rsp) {
		if (null == rsp)
			return;

		if (null != rsp.BusiBuff && 0 < rsp.BusiBuff.length) {
			UniAttribute attribute = new UniAttribute();
			attribute.setEncodeName("utf-8");
			attribute.decode(rsp.Extra);
			WnsCmdGetAnonyUidExtraRsp serverKeyRsp = (WnsCmdGetAnonyUidExtraRsp) attribute
					.get(rsp.ServiceCmd);
			byte[] pubkey = serverKeyRsp != null ? serverKeyRsp.public_serverkey
					: null;
			// 用服务器公钥生成解密用的key
			byte[] pri_key = pubkey == null ? null : ecdh
					.generatePriKeyPro(pubkey, String.valueOf(getUIN()));
			// When a key was derived the body is decrypted with it; when ecdhFail is set the body
			// is used as is; with neither, the request fails with 601.
			if (ecdhFail || pri_key != null) {
				byte[] decryData = rsp.BusiBuff;
				if (!ecdhFail) {
					decryData = cryptor.decrypt(rsp.BusiBuff, 0,
							rsp.BusiBuff.length, pri_key);
				}
				if (decryData != null) {
					WnsCmdGetAnonymousUidBusiRsp busiRsp = WupTool
							.decodeWup(WnsCmdGetAnonymousUidBusiRsp.class,
									decryData);
					if (busiRsp!=null) {
						WnsCmdLoginRsp wnsRsp_ = busiRsp.secret_key;
						if (wnsRsp_ != null) {
							if (mCallback != null) {
								// The success payload is an array of the server's extra data, the
								// anonymous id and a B2Ticket built the same way as in B2Request.
								mCallback.onDataSendSuccess(getResponseUin(), 0,
										new Object[] {busiRsp.extra,busiRsp.anonymousId,new B2Ticket(rsp.Uin, wnsRsp_.B2,
												wnsRsp_.GTKEY_B2, wnsRsp_.UID)},mHasTlv);
							}
						} else {
							requestFailed(526, "服务器回应错误");
						}
					} else {
						//解码时发生错误
						requestFailed(601, "decode rsp is null");
					}
				} else {
					//解密时发生错误
					requestFailed(601,"ecdh decrypt failed");
				}
			} else {
				requestFailed(601,"no pub key return from svr  or ecdh failed");
			}
		}
		
		statistic(getCommand(), rsp, "protocol = " + getProtocol());
	}

	@Override
	byte[] getBusiData() {
		ecdh = new OpenSSLNative();
		byte[] pubkey = ecdh.generatePubKeyPro(String.valueOf(getUIN()));
		// An empty key counts as a failure, the same as null.
		ecdhFail = pubkey==null || pubkey.length <=0;
		WnsCmdGetAnonymousUidBusiReq wnsCmdGetAnonymousUidBusiReq = new WnsCmdGetAnonymousUidBusiReq(
				pubkey, extra,ecdhFail?(byte)1:(byte)0);
		return WupTool.encodeWup(wnsCmdGetAnonymousUidBusiReq);
	}

}
