/*
 * Builds and reads the handshake, which always goes through EmptyCryptor. The body states whether
 * a redirect is wanted and carries connection-manager info: IP principle, APN operator code and
 * background flag, all fixed at construction. On success the callback gets the raw downstream
 * first. The body is then decoded only to write into the wnscloud.internal.handshake statistic
 * whether redirect addresses came back. On failure the callback is notified and the same statistic
 * is recorded.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;

import LANRITIX.SdkConnMgrInfo;
import LANRITIX.WnsCmdHandShakeReq;
import LANRITIX.WnsCmdHandShakeRsp;
import LANRITIX.WnsIpInfo;

import com.tencent.base.data.Convert;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.Operator;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;

public class HandShakeRequest extends Request {

    private static final String TAG = "HandShakeRequest";

    /**
     * Sent as 1 when true and 0 when false.
     */
    boolean needRedirect = false;

    /**
     * This default and the two below are always overwritten by the constructor.
     */
    private byte ipPrinciple = (byte) 4;

    private byte apnType = Operator.Unknown.operatorCode();

    private byte isBackground = (byte) 0x0;

    public HandShakeRequest(long uin, boolean needRedirect, OnDataSendListener callback, byte ipPrinciple, byte apnType,
            byte isBackground) {

        super(uin);
        setCommand(COMMAND.WNS_HANDSHAKE);
        // Unlike the other requests here, the listener is set at construction.
        setCallback(callback);

        this.needRedirect = needRedirect;
        this.ipPrinciple = ipPrinciple;
        this.apnType = apnType;
        this.isBackground = isBackground;
    }

    @Override
    void requestSuccess(QmfDownstream downstream) {

        if (null == downstream) {
            return;
        }

        WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
                + "HandShakeRequest success");

        if (null != mCallback) {
            // The whole downstream is handed over undecoded, so a listener that wants to act on a
            // redirect must decode the body itself; the decode below only feeds the statistic.
            mCallback.onDataSendSuccess(getResponseUin(), 0, downstream, false);
        }

        // 先解析一次是否需要重定向
        if (null != downstream.BusiBuff && 0 < downstream.BusiBuff.length) {
            WnsCmdHandShakeRsp rsp1 = WupTool.decodeWup(WnsCmdHandShakeRsp.class, downstream.BusiBuff);
            // Only the first redirect entry is logged: its int ip goes through Convert.intToBytes
            // and IPv4ToStr into a dotted string, followed by its port.
            if (null != rsp1 && null != rsp1.redirect && rsp1.redirect.size() > 0) {
                WnsIpInfo ipInfo = rsp1.redirect.get(0);

                String log = "need redirect ip = " + Convert.IPv4ToStr(Convert.intToBytes(ipInfo.ip)) + ",port = "
                        + ipInfo.port;

                statistic("wnscloud.internal.handshake", downstream, log);
            } else {
                statistic("wnscloud.internal.handshake", downstream, "no need redirect");
            }
        } else {
            statistic("wnscloud.internal.handshake", downstream, "no need redirect");
        }
    }

    @Override
    protected Cryptor getCryptor() {

        // The handshake uses EmptyCryptor whatever tickets are stored, unlike B2Request.
        return new EmptyCryptor();
    }

    @Override
    byte[] getBusiData() {

        WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
                + "getBusiData needRedirect = " + needRedirect + ",ipPrinciple = " + ipPrinciple + ",apnType ="
                + apnType + ",isBackground = " + isBackground);

        WnsCmdHandShakeReq wnsCmdHandShakeReq = new WnsCmdHandShakeReq(needRedirect ? 1 : 0, new SdkConnMgrInfo(
                this.ipPrinciple, this.apnType, this.isBackground));

        byte b[] = WupTool.encodeWup(wnsCmdHandShakeReq);
        return b;
    }

    @Override
    void requestFailed(int errCode, String errMsg) {
        WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo())
                + "HandShakeRequest Failed errCode = " + errCode);

        if (null != mCallback) {
            mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
        }

        String log = "";

        // Code 526 adds WupTool's last error to the statistic and makes the access collector
        // deliver and flush; any other code records the statistic only. Both branches use the text
        // "no need redirect".
        if (errCode == 526) {
            log = "no need redirect";
            statistic("wnscloud.internal.handshake", errCode, log + " current errMessage = "
                    + WupTool.getLastError());
            AccessCollector.getInstance().forceDeliver();
            AccessCollector.getInstance().flush();
        } else {
            log = "no need redirect";
            statistic("wnscloud.internal.handshake", errCode, log);
        }

    }
}
