/*
 * Builds the periodic heartbeat, which also acts as a carrier for configuration exchange and
 * server-side reconnect requests. getBusiData sends the device UID, the last push time and
 * connection preferences. buildExtraData attaches a config request, including the cached config
 * cookies unless the scene's bit in the cookie scene flag suppresses them. requestSuccess
 * processes any push carried in the reply. It then decodes the pass-through Extra field for an
 * updated config and a reconnect flag, and finally reports a plain success.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_req;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.PushFilter;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.SdkConnMgrInfo;
import com.tencent.wns.jce.LANRITIX.WnsCmdHeartBeat;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

public class HeartBeatReqeust extends Request {

    private static final String TAG = "HeartBeatReqeust";
    /**
     * Device UID read from TicketDB when the request is built; it is sent both as raw bytes and as
     * an ASCII string.
     */
    byte[] UID = null;
    private byte ipPrinciple = 4;
    private byte apnType = Operator.Unknown.operatorCode();
    private byte isBackground = 0;
    private boolean isShamHeartBeat = false;
    /**
     * A pass-through "reconnect" value equal to this makes the session manager reconnect for this
     * uin.
     */
    private static final int NEEDRECONNECT = 1;
    private byte mScene;

    public HeartBeatReqeust(long uin, byte ipPrinciple, byte apnType, byte isBackground, boolean isShamHeartBeat, byte scene) {
        super(uin);
        // The anonymous uin selects a separate command name, so anonymous and logged-in heartbeats
        // are routed differently.
        setCommand(uin == Const.Login.AnonymousUin ? "wns.anony.heartbeat" : "wns.heartbeat");
        UID = TicketDB.getDeviceUID(uin);
        this.ipPrinciple = ipPrinciple;
        this.apnType = apnType;
        this.isBackground = isBackground;
        this.isShamHeartBeat = isShamHeartBeat;
        mScene = scene;
    }

    @Override
    void requestSuccess(QmfDownstream rsp) {
        if (null == rsp) return;

        if (null != rsp.BusiBuff && 0 < rsp.BusiBuff.length) {
            // 当前心跳无业务数据，但如果携带推送一起处理
            if (mCallback != null) {
            	WnsLog.i(TAG, "heartbeat rsp has push");
            	BusinessPush.Instance().handlePush(rsp);
            }
        }

        if (null != rsp.Extra && 0 < rsp.Extra.length) {
            UniAttribute uniParameter = new UniAttribute();
            uniParameter.decode(rsp.Extra);

            // 解析万能透传字段中配置信息
            mobile_get_config_rsp config_rsp = null;
            // The config reply arrives in one of three shapes. With a non-zero length key it is
            // ZIP-compressed bytes that are decompressed and then decoded. With a zero length it
            // is decoded as is. With no length key an already-decoded object is cast.
            if (uniParameter.containsKey("conf_info_rsp_len")) {
                int len = (Integer) uniParameter.get("conf_info_rsp_len");
                byte[] data = uniParameter.get("conf_info_rsp");
                if (len != 0) {
                    ICompression compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
                    // If no ZIP codec can be created, config_rsp stays null and no config update
                    // is reported.
                    if (null != compression) {
                        data = compression.decompress(data);
                        config_rsp = WupTool.decodeWup(mobile_get_config_rsp.class, data);
                    }
                } else {
                    config_rsp = WupTool.decodeWup(mobile_get_config_rsp.class, data);
                }
            } else {
                config_rsp = (mobile_get_config_rsp) uniParameter.get("conf_info_rsp");
            }
            if (config_rsp != null && mCallback != null) {
                // CONFIG_UPDATED (548) marks config delivery, separate from the plain success below.
                mCallback.onDataSendSuccess(getResponseUin(), SessionManager.CONFIG_UPDATED, config_rsp, false);
            }

            //解析万能透传字段中的 "reconnect" ,是否需要重连
            int reconnect = 0;
            // A missing key leaves reconnect at 0, so by default nothing is reconnected.
            if (uniParameter.containsKey("reconnect")) {
                reconnect = (Integer) uniParameter.get("reconnect");
            }
            WnsLog.w(TAG, "get extra reconnect_flag = " + reconnect);
            if (NEEDRECONNECT == reconnect) {
                SessionManager.Instance().heartbeatReconnect(getUIN());
            }
        }

        // The statistic is recorded before the final success callback, and the callback always
        // carries a null payload with code 0.
        statistic("wns.internal.heartbeat", rsp, "protocol = " + getProtocol());
        if (null != mCallback) {
            mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
        }
    }

    @Override
    void requestFailed(int errCode, String errMessage) {
        WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "HeartBeatReqeust Failed errCode = " + errCode);
        // Error 526 logs the last WupTool error as its message and forces an immediate collector
        // flush; other codes log only the protocol.
        if (errCode == 526) {
            statistic("wns.internal.heartbeat", errCode, WupTool.getLastError());
            AccessCollector.getInstance().forceDeliver();
            AccessCollector.getInstance().flush();
        } else {
            statistic("wns.internal.heartbeat", errCode, "protocol = " + getProtocol());
        }
        if (null != mCallback) {
            mCallback.onDataSendFailed(getResponseUin(), errCode, errMessage);
        }
    }

    @Override
    byte[] getBusiData() {
        WnsLog.i(TAG,
                String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "getBusiData UID = " + Convert.bytesToASCIIString(UID) + ",anonyId=" + anonymousId);
        // The stored push time is narrowed to int for the request.
        long msgPushTime = PushFilter.getInstance().getPushTime(getUIN() + BusinessPush.WNS_SHARE);
        SdkConnMgrInfo sdkInfo = new SdkConnMgrInfo(ipPrinciple, apnType, isBackground);
        // isShamHeartBeat is encoded as 1 or 0, and the scene is forwarded so the server can tell
        // why the heartbeat was sent.
        WnsCmdHeartBeat request = new WnsCmdHeartBeat(UID, (int) msgPushTime, sdkInfo, Convert.bytesToASCIIString(UID), (byte) (isShamHeartBeat ? 1 : 0), mScene);
        return WupTool.encodeWup(request);
    }

    @Override
    protected void buildExtraData(UniAttribute extra) {
        // 万能透传字段中带入配置信息
        String cookies = null;
        int scenceFlag = ConfigManager.getInstance().getConfigCookiesSceneFlag();
        // Scenes 1 to 5 each test one bit of the scene flag: 1, 2, 4, 8 and 16. When that bit is
        // set, cookies are left null. For example, with a flag of 6, scenes 2 and 3 send null
        // cookies while scene 1 sends them. Any other scene always sends cookies.
        switch (mScene) {
            case 1:
                cookies = Utils.Bit.has(scenceFlag, 1) ? null : ConfigManager.getInstance().getConfigCookies();
                break;
            case 2:
                cookies = Utils.Bit.has(scenceFlag, 2) ? null : ConfigManager.getInstance().getConfigCookies();
                break;
            case 3:
                cookies = Utils.Bit.has(scenceFlag, 4) ? null : ConfigManager.getInstance().getConfigCookies();
                break;
            case 4:
                cookies = Utils.Bit.has(scenceFlag, 8) ? null : ConfigManager.getInstance().getConfigCookies();
                break;
            case 5:
                cookies = Utils.Bit.has(scenceFlag, 16) ? null : ConfigManager.getInstance().getConfigCookies();
                break;
            default:
                cookies = ConfigManager.getInstance().getConfigCookies();
                break;
        }
        // The config request rides in the pass-through field under "conf_info_req", alongside the
        // heartbeat body.
        mobile_get_config_req config_req = new mobile_get_config_req(Request.getAppID(), mScene, cookies);
        extra.put("conf_info_req", config_req);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(" seqNO = ").append(getSeqNo());
        str.append(" command = ").append(getCommand());
        str.append(" isShamHeartBeat = ").append(isShamHeartBeat);
        str.append(" anonyId=").append(anonymousId);
        return str.toString();
    }
}
