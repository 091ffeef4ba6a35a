/*
 * Fetches a WID and a B2 ticket, with an ECDH key agreement where possible. getBusiData must run
 * first: it creates the OpenSSLNative instance in ecdh, stores the client public key in mKey, and
 * sends that key with the current uin. requestSuccess then uses the same ecdh object and the
 * server's public key to derive a shared key, decrypts encode_B2 with it, and builds a B2Ticket
 * for the returned wid. If key generation threw, mKey stays null, and a reply with no server key
 * is decoded as a plain B2 response. The frame itself always goes through EmptyCryptor.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;

import LANRITIX.WnsCloudCmdGetB2Rsp;
import LANRITIX.WnsCloudCmdGetWidReq;
import LANRITIX.WnsCloudCmdGetWidRsp;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.openssl.OpenSSLNative;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;

import oicq.wlogin_sdk.wnstools.cryptor;

public class GetWidRequest extends Request {

    private static final String TAG = "GetWidRequest";

    /**
     * 临时密钥通路加密密钥
     */
    private byte[] mKey;
    /**
     * openssl
     */
    OpenSSLNative ecdh;

    public GetWidRequest(long uin, String uid) {

        super(uin);
        setCommand(COMMAND.WNS_GET_WID);

    }

    @Override
    void requestSuccess(QmfDownstream downstream) {
        long targetUin = 0;
        if (null == downstream) {
            requestFailed(526, "服务器回应读取失败,downStream为空");
            return;
        }

        byte[] serverPubKey = null;

        byte[] busBuffer = null == downstream ? null : downstream.BusiBuff;

        // Here the callback is called directly with uin 0 and code 526 rather than through
        // requestFailed, so no failure log is written and the statistic below is taken from the
        // downstream.
        if (null == busBuffer || 0 >= busBuffer.length) {
            // 业务包没有内容
            if (null != mCallback) {
                mCallback.onDataSendFailed(targetUin, 526, "服务器回应读取失败");
            }
        } else {

            WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + "GetWidRequest" + " success");

            WnsCloudCmdGetWidRsp getWidRsp = WupTool.decodeWup(WnsCloudCmdGetWidRsp.class, busBuffer);
            if (null == getWidRsp) {
                requestFailed(526, "服务器回应读取失败,getWidRsp解析失败");
                return;
            }

            WnsCloudCmdGetB2Rsp wnsCloudCmdGetB2Rsp = null;

            serverPubKey = getWidRsp.public_serverkey;
            byte encodeB2[] = getWidRsp.encode_B2;
            // The wid from the reply, not getUIN(), becomes the uin of the ticket and of the
            // success callback.
            targetUin = getWidRsp.wid;

            // Plain decoding applies only when there is no server key and no client key. Any other
            // case needs both a non-empty server key and a non-empty encode_B2: a client key with
            // no server key fails with 526, and a server key with mKey null still goes on to the
            // agreement.
            if ((serverPubKey == null || serverPubKey.length == 0) && mKey == null) {
                wnsCloudCmdGetB2Rsp = WupTool.decodeWup(WnsCloudCmdGetB2Rsp.class, encodeB2);
            } else {

                if (null == serverPubKey || 0 >= serverPubKey.length) {
                    requestFailed(526, "服务器回应读取失败,服务器公钥非法");
                    return;
                }

                if (null == encodeB2 || 0 >= encodeB2.length) {
                    requestFailed(526, "服务器回应读取失败,encodedB2"
                            + "非法");
                    return;
                }

                try {

                    byte[] manyKey = ecdh.generatePriKeyPro(serverPubKey, "");

                    if (null == manyKey || 0 >= manyKey.length) {
                        requestFailed(526, "服务器回应读取失败,计算机共享密钥失败");
                        return;
                    }
                    // The derived shared key decrypts the whole encode_B2 array, and the result is
                    // decoded into the same WnsCloudCmdGetB2Rsp type as on the plain path.
                    byte[] decode = cryptor.decrypt(encodeB2, 0, encodeB2.length, manyKey);
                    wnsCloudCmdGetB2Rsp = WupTool.decodeWup(WnsCloudCmdGetB2Rsp.class, decode);

                } catch (Exception e) {
                    // Any exception from the agreement, the decryption or the decoding ends here
                    // as code 526.
                    WnsLog.e(TAG, "Key Agree Failed", e);
                    requestFailed(526, "服务器回应读取失败,异常");
                    return;
                }
            }

            // Covers a failed decode on either the plain or the decrypted path.
            if (wnsCloudCmdGetB2Rsp == null) {
                requestFailed(526, "服务器回应读取失败,b2Rsp为空");
                return;
            }

            if (null != mCallback) {
                mCallback.onDataSendSuccess(targetUin, 0,
                        new B2Ticket(targetUin, wnsCloudCmdGetB2Rsp.B2, wnsCloudCmdGetB2Rsp.GTKEY_B2), mHasTlv);
            }
        }

        statistic(getCommand(), downstream, "protocol = " + getProtocol());
        AccessCollector.getInstance().forceDeliver();
        AccessCollector.getInstance().flush();
    }

    @Override
    void requestFailed(int errCode, String errMsg) {

        WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "GetWidRequest" + " failed errCode = " + errCode
                + ", errMsg=" + errMsg);

        if (null != mCallback) {
            // Failures always report uin 0, because no wid is known until a reply decodes.
            mCallback.onDataSendFailed(0, errCode, errMsg);
        }

        statistic(getCommand(), errCode, "protocol = " + getProtocol());
    }

    /**
     * 生成客户端公钥并组装请求
     */
    @Override
    byte[] getBusiData() {
        WnsLog.i(TAG, " getBusiData");

        try {
            // A new native instance on each call drops the key material of any earlier call, so
            // the ecdh that requestSuccess uses matches the most recent mKey.
            ecdh = new OpenSSLNative();

            mKey = ecdh.generatePubKeyPro("");

        } catch (Throwable e) {
            // Throwable is caught, so Errors as well as exceptions fall back to sending a null
            // public key.
            WnsLog.i(TAG, "getBusiData Faild", e);
            mKey = null;
        }

        WnsCloudCmdGetWidReq wnsCloudCmdGetWidreq = new WnsCloudCmdGetWidReq();

        wnsCloudCmdGetWidreq.public_clientkey = mKey;

        // The request's wid field carries the current uin.
        wnsCloudCmdGetWidreq.wid = getUIN();

        byte[] b = WupTool.encodeWup(wnsCloudCmdGetWidreq);

        return b;
    }

    @Override
    protected Cryptor getCryptor() {

        return new EmptyCryptor();
    }

}
