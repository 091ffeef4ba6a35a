/*
 * Asks the server to resolve a business-side code into a user identity, then turns the decoded
 * reply into a ConcreteOAuthClient for the caller. getBusiData packs type, code and extra into a
 * WnsCmdGetUidByBusiIdReq. requestSuccess decodes the matching response, attaches an optional B2
 * ticket, user profile and pass-through extras, and reports the client through mCallback;
 * requestFailed reports an error code instead. getCryptor picks its key from the locally stored
 * ticket that matches the login type, and falls back to EmptyCryptor when that ticket or key is
 * absent.
 */
package com.tencent.wns.data.protocol;

import android.text.TextUtils;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.UserInfo;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetUidByBusiIdReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetUidByBusiIdRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginRsp;
import com.tencent.wns.oauth.ConcreteOAuthClient;
import com.tencent.wns.oauth.OAuthToken;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

public class GetUidByBusiIdRequest extends Request {
    private static final String TAG = "GetUidByBusiIdRequest";
    public static final int TYPE_OAUTH_WECHAT = 0;
    public static final int TYPE_OAUTH_QQ = 1;

    /**
     * Opaque business bytes copied into the request as they are; null when built through the short
     * constructor.
     */
    private byte[] extra;
    /**
     * Sent as the first field of WnsCmdGetUidByBusiIdReq; TYPE_OAUTH_WECHAT (0) and TYPE_OAUTH_QQ
     * (1) are the values this class defines.
     */
    private int type;
    private String code;


    public GetUidByBusiIdRequest(int type, long uin, int loginType) {
        // Delegates with a null code and null extra, so the encoded request carries only the type.
        this(type, null, uin, loginType, null);
    }

    public GetUidByBusiIdRequest(int type, String code, long uin, int loginType, byte[] extra) {
        super(uin);
        setCommand("wns.getuid");
        this.type = type;
        this.code = code;
        setLoginType(loginType);
        this.extra = extra;
    }

    @Override
    void requestSuccess(QmfDownstream rsp) {
        // With no downstream packet there is nothing to decode, so neither the callback nor the
        // statistics run.
        if (null == rsp) return;

        if (null != rsp.BusiBuff && 0 < rsp.BusiBuff.length) {
            WnsCmdGetUidByBusiIdRsp response = WupTool.decodeWup(WnsCmdGetUidByBusiIdRsp.class, rsp.BusiBuff);
            // A non-empty buffer that fails to decode is reported as error 539 and returns early,
            // so the statistic and collector flush below are skipped; requestFailed records its
            // own statistic instead.
            if (null == response) {
                WnsLog.e(TAG, "WnsCmdGetGidByBusiIdRsp null");
                requestFailed(539, com.tencent.wns.data.Error.getErrorMessage(539));
                return;
            }

            // Without a callback the decoded response is dropped, but the statistic and flush
            // below still run.
            if (null != mCallback) {
                WnsLog.i(TAG, "rsp.gid=" + response.uid + ", rsp.openid=" + response.openid
                        + ", rsp.expire_time=" + response.expire_time + ", rsp.isRegister=" + response.isRegister);
                // An empty uid yields a numeric id of 0; otherwise the uid string is parsed as a
                // long. The 1000L factor keeps the expiry multiplication in long arithmetic, so an
                // expiry of 7200 is passed as 7200000.
                ConcreteOAuthClient oAuthClient = new ConcreteOAuthClient(response.openid, new UserId(response.uid, !TextUtils.isEmpty(response.uid) ? Long.valueOf(response.uid).longValue() : 0L), new OAuthToken(response.accesstoken, response.accesstoken_expire * 1000L), new OAuthToken(response.refreshtoken,
                        response.expire_time * 1000L), response.isRegister == 1);

                WnsCmdLoginRsp loginRsp = response.secret_key;
                // The B2 ticket is optional, but once present it must carry both B2 and its GT
                // key. If either is null, the request fails with 585 and the client is never
                // delivered.
                if (loginRsp != null) {
                    B2Ticket b2Ticket = new B2Ticket();
                    b2Ticket.setB2(loginRsp.getB2());
                    b2Ticket.setB2Gt(loginRsp.getGTKEY_B2());
                    b2Ticket.setUid(loginRsp.getUID());
                    b2Ticket.setUin(getResponseUin());
                    if (b2Ticket.getB2() == null || b2Ticket.getB2Gt() == null) {
                        requestFailed(585, com.tencent.wns.data.Error.getErrorMessage(585));
                        return;
                    }
                    oAuthClient.addExtra("b2ticket", b2Ticket);

                }

                UserInfo userInfo = response.stUserInfo;
                if (userInfo != null) {
                    UserInfoObj userInfoObj = new UserInfoObj();
                    userInfoObj.setCity(userInfo.city);
                    userInfoObj.setClosed(userInfo.isClosed == 1);
                    userInfoObj.setCountry(userInfo.country);
                    userInfoObj.setGender(userInfo.sex);
                    userInfoObj.setLogo(userInfo.logo);
                    userInfoObj.setNickName(userInfo.nickname);
                    userInfoObj.setProvince(userInfo.province);
                    oAuthClient.userInfo = userInfoObj;
                }
                // The business code below is always added, even when no extra buffer came back.
                if (response.extra != null) {
                    oAuthClient.addExtra("extraBusiBuff", response.extra);
                }
                oAuthClient.addExtra("extraBusiCode", rsp.BizCode);

                // The result code is 0 and the OAuth client is the payload; mHasTlv is forwarded
                // unchanged.
                mCallback.onDataSendSuccess(getResponseUin(), 0, oAuthClient, mHasTlv);
            }
        }
        // Reached only on paths that did not return early; it forces the access collector to
        // deliver and flush right after the statistic is recorded.
        statistic(getCommand(), rsp, "protocol = " + getProtocol());
        AccessCollector.getInstance().forceDeliver();
        AccessCollector.getInstance().flush();
    }

    @Override
    void requestFailed(int errCode, String errMessage) {
        WnsLog.e(TAG,
                String.format("[S:%d] ", getSeqNo()) + "GetUidByBusiIdRequest" + " failed errCode = " + errCode + ", errMsg=" + errMessage);
        if (null != mCallback) {
            mCallback.onDataSendFailed(getResponseUin(), errCode, errMessage);
        }
        // Records the failing error code under this request's own command name.
        statistic(getCommand(), errCode, "protocol = " + getProtocol());
    }

    @Override
    byte[] getBusiData() {
        WnsLog.i(TAG, "GetUidByBusiIdRequest getBusiData, type=" + type);
        WnsCmdGetUidByBusiIdReq request = new WnsCmdGetUidByBusiIdReq(type, code, extra);
        return WupTool.encodeWup(request);
    }


    @Override
    protected Cryptor getCryptor() {
        // Each login type maps to a different stored ticket. WNS and direct QQ logins use the A2
        // ticket's ST key, the two OAuth types use the B2 ticket's GT key, and any other type gets
        // no encryption.
        switch (getLoginType()) {
            case Const.LoginType.WNS:
            case Const.LoginType.AUTH_QQ_DIRECT:
                // Also stores the ticket in the inherited a2ticket field as a side effect; a
                // ticket without an ST key yields EmptyCryptor.
                a2ticket = TicketDB.getLocalA2Ticket(getUIN());
                if (null != a2ticket) {
                    return null != a2ticket.getStKey() ? new WNSCryptor(Cryptor.ENC.ST, a2ticket.getStKey()) : new EmptyCryptor();
                }
                // Breaking out here when no ticket is stored ends at the EmptyCryptor fallback
                // below.
                break;
            case Const.LoginType.OAUTH_WECHAT:
            case Const.LoginType.OAUTH_QQ:
                // Same pattern for OAuth logins: the B2 ticket is cached in b2ticket, and a
                // missing GT key falls back to EmptyCryptor.
                b2ticket = TicketDB.getLocalB2Ticket(getUIN());
                if (null != b2ticket) {
                    return null != b2ticket.getB2Gt() ? new WNSCryptor(Cryptor.ENC.B2, b2ticket.getB2Gt()) : new EmptyCryptor();
                }
                break;
            default:
                return new EmptyCryptor();
        }
        return new EmptyCryptor();
    }

}
