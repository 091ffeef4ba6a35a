/*
 * Builds the unencrypted session handshake that reports connection preferences and whether the
 * client wants a redirect. getBusiData encodes those values into a WnsCmdHandShakeReq.
 * requestSuccess hands the raw downstream to the listener first, then decodes the reply only to
 * record whether the server proposed a redirect address. requestFailed notifies the listener and
 * records the error, forcing the access collector to flush for code 526.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.Operator;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.SdkConnMgrInfo;
import com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.LANRITIX.WnsIpInfo;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;

public class HandShakeRequest extends Request {

    private static final String TAG = "HandShakeRequest";
    private byte ipPrinciple = 4;
    private byte apnType = Operator.Unknown.operatorCode();
    private byte isBackground = 0;
    /**
     * Encoded as 1 when true and 0 when false in the handshake request.
     */
    boolean needRedirect = false;

    /**
     * The listener is set here, unlike in the other requests, so the caller receives the raw
     * QmfDownstream directly.
     */
    public HandShakeRequest(long uin, boolean needRedirect, OnDataSendListener listener, byte ipPrinciple, byte apnType, byte isBackground) {
        super(uin);
        setCommand("wns.handshake");
        setCallback(listener);
        this.needRedirect = needRedirect;
        this.ipPrinciple = ipPrinciple;
        this.apnType = apnType;
        this.isBackground = isBackground;
    }

    @Override
    void requestSuccess(QmfDownstream rsp) {
        if (null == rsp) return;

        // The listener gets the whole downstream before any decoding, so it sees the response even
        // if the redirect data below cannot be decoded.
        if (null != mCallback) {
            mCallback.onDataSendSuccess(getResponseUin(), 0, rsp, false);
        }

        if (null != rsp.BusiBuff && 0 < rsp.BusiBuff.length) {
            WnsCmdHandShakeRsp response = WupTool.decodeWup(WnsCmdHandShakeRsp.class, rsp.BusiBuff);
            // Only the first redirect entry is logged; the int address is converted to bytes and
            // then to dotted text for the message.
            if (null != response && response.redirect != null && response.redirect.size() > 0) {
                WnsIpInfo ipInfo = response.redirect.get(0);
                String message = "need redirect ip = " + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip)) + ",port = " + ipInfo.port;
                statistic("wns.internal.handshake", rsp, message);
            } else {
                statistic("wns.internal.handshake", rsp, "no need redirect");
            }
        } else {
            // An empty or missing business buffer is treated the same as a reply with no redirect
            // list.
            statistic("wns.internal.handshake", rsp, "no need redirect");
        }
    }

    @Override
    void requestFailed(int errCode, String errMessage) {
        WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "HandShakeRequest Failed errCode = " + errCode);
        if (null != mCallback) {
            mCallback.onDataSendFailed(getResponseUin(), errCode, errMessage);
        }

        String message = "no need redirect";
        // For 526 the last WupTool error is appended, and the collector is forced to deliver and
        // flush at once rather than waiting.
        if (errCode == 526) {
            message += " current errMessage = " + WupTool.getLastError();
            statistic("wns.internal.handshake", errCode, message);
            AccessCollector.getInstance().forceDeliver();
            AccessCollector.getInstance().flush();
        } else {
            statistic("wns.internal.handshake", errCode, message);
        }
    }

    @Override
    byte[] getBusiData() {
        WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "getBusiData needRedirect = " + needRedirect + ",ipPrinciple = " + ipPrinciple
                + ",apnType =" + apnType + ",isBackground = " + isBackground);
        SdkConnMgrInfo sdkInfo = new SdkConnMgrInfo(ipPrinciple, apnType, isBackground);
        WnsCmdHandShakeReq request = new WnsCmdHandShakeReq(needRedirect ? 1 : 0, sdkInfo);
        return WupTool.encodeWup(request);
    }

    @Override
    protected Cryptor getCryptor() {
        // The handshake is always sent with EmptyCryptor, whatever the login type.
        return new EmptyCryptor();
    }

}
