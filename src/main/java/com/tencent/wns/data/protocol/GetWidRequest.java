/*
 * Requests a wid and a B2 ticket from the server under the "wnscloud.getwid" command. getBusiData
 * builds an elliptic-curve key pair and sends the client public key with the UIN. requestSuccess
 * decodes the reply and decrypts the B2 with the shared key, or decodes it directly when no key
 * exchange took place. The result reaches the callback as a B2Ticket, and a new session is
 * announced. ecdh and mKey are set in getBusiData and read in requestSuccess, so getBusiData must
 * run first on the same instance.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

import LANRITIX.WnsCloudCmdGetB2Rsp;
import LANRITIX.WnsCloudCmdGetWidReq;
import LANRITIX.WnsCloudCmdGetWidRsp;

import android.os.Build;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.openssl.OpenSSLNative;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;

import oicq.wns_sdk.tools.cryptor;

public class GetWidRequest extends Request{
    private static final String TAG = "GetWidRequest";
    /**
     * Holds the private half of the key pair, so the shared key can be derived from the server's
     * public key.
     */
    OpenSSLNative ecdh;
    /**
     * Client public key; it is null when key generation threw, or on API 24 and above, which leads
     * requestSuccess to the plain decoding branch.
     */
    private byte[] mKey;

    public GetWidRequest(long wid, String widType) {
        super(wid);
        // Only the wid reaches the base request; the command string selects the server handler.
        setCommand("wnscloud.getwid");
    }

    @Override
    void requestSuccess(QmfDownstream downStream) {
        WnsCloudCmdGetB2Rsp getB2Rsp = null;
        long wid = 0;

        if(null == downStream){
            requestFailed(526, "服务器回应读取失败,downStream为空");
            return;
        }

        byte[] retBuf = null == downStream ? null : downStream.BusiBuff;

        if (null != retBuf && 0 < retBuf.length) {
            WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + TAG + " success");
            WnsCloudCmdGetWidRsp getWidRsp = WupTool.decodeWup(WnsCloudCmdGetWidRsp.class, retBuf);
            if(null == getWidRsp){
                requestFailed(526, "服务器回应读取失败,getWidRsp解析失败");
                return;
            }
            byte[] spk = getWidRsp.public_serverkey;
            byte[] encodedB2 = getWidRsp.encode_B2;
            wid = getWidRsp.wid;
            // Key exchange is used when the server sent a key or the client sent one. For example,
            // with mKey null and spk empty, encode_B2 is decoded as is. With mKey set but spk
            // empty, the request fails with 526.
            if((spk !=null&&spk.length != 0) || (mKey!=null)) {
                if (spk == null || spk.length == 0) {
                    requestFailed(526, "服务器回应读取失败,服务器公钥非法");
                    return;
                }
                if (encodedB2 == null || encodedB2.length <= 0) {
                    requestFailed(526, "服务器回应读取失败,encodedB2非法");
                    return;
                }
                try {
                    // Combines the server key with the private key held in ecdh to derive the key
                    // used to decrypt encode_B2.
                    byte[] shareKey = ecdh.generatePriKeyPro(spk,"");
                    if(shareKey == null || shareKey.length <= 0){
                        requestFailed(526, "服务器回应读取失败,计算机共享密钥失败");
                        return;
                    }
                    byte[] decodedB2 = cryptor.decrypt(encodedB2, 0, encodedB2.length, shareKey);
                    getB2Rsp = WupTool.decodeWup(WnsCloudCmdGetB2Rsp.class, decodedB2);
                } catch (Exception e) {
                    WnsLog.e(TAG,"Key Agree Failed",e);
                    requestFailed(526, "服务器回应读取失败,异常");
                    return;
                }
            }else{
                getB2Rsp = WupTool.decodeWup(WnsCloudCmdGetB2Rsp.class, encodedB2);
            }

            if (getB2Rsp == null){
                requestFailed(526, "服务器回应读取失败,b2Rsp为空");
                return;
            }

            if (null != mCallback) {
                // A code of 0 marks success; the ticket bundles the wid, B2 and GTKEY_B2.
                mCallback.onDataSendSuccess(wid, 0, new B2Ticket(wid, getB2Rsp.B2, getB2Rsp.GTKEY_B2), mHasTlv);
            }
            if (WnsBinder.Instance != null) {
                WnsBinder.Instance.onNewSession();
            }
        } else {
            // An empty or missing BusiBuff reports failure with wid still 0, then still falls
            // through to the statistics below.
            if (null != mCallback) {
                mCallback.onDataSendFailed(wid, 526, "服务器回应读取失败");
            }

        }

        // Statistics and flushing run only on paths that did not return early; requestFailed
        // records its own statistic.
        statistic(getCommand(), downStream, "protocol = " + getProtocol());
        AccessCollector.getInstance().forceDeliver();
        AccessCollector.getInstance().flush();
    }

    @Override
    void requestFailed(int errCode, String errMsg) {
        WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + TAG + " failed errCode = " + errCode + ", errMsg=" + errMsg);

        if (null != mCallback) {
            // Failures always report wid 0, even if a wid was already parsed.
            mCallback.onDataSendFailed(0, errCode, errMsg);
        }

        statistic(getCommand(), errCode, "protocol = " + getProtocol());
    }

    @Override
    byte[] getBusiData() {
        WnsLog.i(TAG," getBusiData");
        try {
            ecdh = new OpenSSLNative();
            mKey = ecdh.generatePubKeyPro("");
        } catch (Throwable e) {
            WnsLog.i(TAG, "getBusiData Faild", e);
            mKey = null;
        }
        WnsLog.i(TAG,"android.os.Build.VERSION.SDK_INT:"+android.os.Build.VERSION.SDK_INT);
        // No client public key is sent on API 24 and above
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            mKey = null;
        }
        WnsCloudCmdGetWidReq getWidReq = new WnsCloudCmdGetWidReq();
        getWidReq.public_clientkey = mKey;
        getWidReq.wid = getUIN();
        return WupTool.encodeWup(getWidReq);
    }

    @Override
    protected Cryptor getCryptor(){
        return new EmptyCryptor();
    }
}
