/*
 * Wraps the wtlogin SDK helper for WNS so that login, ticket sync, open-platform tickets, fast
 * login, registration and QR-code verification can be started through one object. Each request
 * method builds a fresh WUserSigInfo and passes the SDK's return value through convertErrorCode.
 * The SDK later calls the On* overrides, and they funnel into onLoginResult, onRegisterResult or
 * onStatePassResult. Those three forward to the single HelperCallback held in the callback field,
 * so results are silently dropped while it is null. Domain lists come from WnsGlobal.getDomain()
 * and, when present, are added to the request together with the 0x100000 bit in the sig map.
 */
package com.tencent.wns.wtlogin;

import android.content.Context;
import android.content.Intent;

import com.tencent.base.util.StrUtils;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.service.WnsGlobal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oicq.wlogin_sdk.request.WFastLoginInfo;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class WtBaseHelper extends WtloginHelper implements Const.WtLogin {

    /**
     * Receiver for results the SDK delivers after a request returns; the argument names here do
     * not always match what the helper passes (for example onLoginResult receives the error text
     * in pictureUrl).
     */
    public static interface HelperCallback {

        void onLoginResult(String account, long appid, long subAppid, WUserSigInfo userSigInfo, WFastLoginInfo fastInfo, byte[] appName, int result, boolean needCheckPicture, String pictureUrl);

        void onRegisterResult(int type, int subType, int result, String pictureUrl, int totalNum, int waitTime, long foreignId, byte[] supper, String chkMsg, String regUrl, byte[] uploadReq);

        void onStatePassResult(int type, String account, byte[] md5, byte[] authst, long validTime, int result, byte[][] piclist);

        void onLoginError(int from);

        void onRegError(int type);
    }

    public static final int ASYNC = 0;

    public static final int MAINSIGMAP = 37088;

    /**
     * Only sink for results; may be null or replaced at any time via setCallback.
     */
    private HelperCallback callback;

    /**
     * Appends every global domain to the signature info's domain list; callers check getDomain()
     * for null first, and calling twice adds duplicates.
     */
    protected void addDomain(WUserSigInfo userSigInfo) {
        ArrayList<String> domainList = WnsGlobal.getDomain();
        for (String domain : domainList) {
            userSigInfo._domains.add(domain);
        }
    }

    /**
     * Used by the Intent-based login; the domains are copied into the param's own userSigInfo so
     * they travel with the quick-login request.
     */
    public QuickLoginParam getQuickLoginParam(long appid, long subAppId) {
        QuickLoginParam param = new QuickLoginParam();
        param.appid = appid;
        param.subAppid = subAppId;
        param.sigMap = MAINSIGMAP;
        if (WnsGlobal.getDomain() != null) {
            param.userSigInfo._domains.addAll(WnsGlobal.getDomain());
            // also request tickets for the configured domains
            param.sigMap |= 0x100000;
        }

        return param;
    }

    /**
     * Registers this helper as the SDK listener before handing over the activity result, so the
     * outcome reaches onQuickLogin below.
     */
    public int login(long appId, long subAppid, Intent it) {
        SetListener(this);
        return convertErrorCode(onQuickLoginActivityResultData(getQuickLoginParam(appId, subAppid), it));
    }

    /**
     * Gets tickets from an existing session without a password; sig map becomes MAINSIGMAP plus
     * 0x100000 only when domains exist.
     */
    public int login(String clientId, long srcAppid, long subAppid, long dstAppid) {
        WUserSigInfo wUserSigInfo = new WUserSigInfo();
        int mainSigMap = MAINSIGMAP;
        if (WnsGlobal.getDomain() != null) {
            addDomain(wUserSigInfo);
            mainSigMap |= 0x100000;
        }
        int ret = GetStWithoutPasswd(clientId, srcAppid, dstAppid, -1, mainSigMap, subAppid, null, wUserSigInfo, null, null);
        return convertErrorCode(ret);
    }

    /**
     * Submits the user's answer to a picture check; the outcome arrives in OnCheckPictureAndGetSt.
     */
    public int login(String clientId, byte[] password) {
        WUserSigInfo checkPicSigInfo = new WUserSigInfo();
        int ret = CheckPictureAndGetSt(clientId, password, checkPicSigInfo);
        return convertErrorCode(ret);
    }

    /**
     * Always returns convertErrorCode(-1001) = 257 and reports the real outcome only through
     * OnGetStWithoutPasswd, which is called directly here when the SDK finished synchronously or
     * when any of A2, D2 or A2Key is null (result 528).
     */
    public int sync(String clientId, long dstAppId, long subAppId, byte[] A2, byte[] D2, byte[] A2Key) {
        WUserSigInfo wUserSigInfo = new WUserSigInfo();
        int mainSigMap = MAINSIGMAP;
        if (WnsGlobal.getDomain() != null) {
            addDomain(wUserSigInfo);
            mainSigMap |= 0x100000;
        }
        if (A2 != null && D2 != null && A2Key != null) {
            // First slot holds a single byte of value 1, followed by the three credential arrays
            // in the order A2, D2, A2Key.
            byte[][] sync = new byte[4][];
            sync[0] = new byte[1];
            sync[0][0] = 1;
            sync[1] = A2;
            sync[2] = D2;
            sync[3] = A2Key;
            int ret = GetStWithoutPasswd(clientId, APPID_MSF, dstAppId, -1, mainSigMap, subAppId, null, wUserSigInfo, null, sync);
            // -1001 means the request is still running and the result arrives through the callback
            if (ret != -1001) {
                OnGetStWithoutPasswd(clientId, APPID_MSF, dstAppId, mainSigMap, subAppId, null, wUserSigInfo, null, ret, null);
            }
        }
        else {
            // Because OnGetStWithoutPasswd receives APPID_MSF as its subAppid, the callback gets
            // true in its boolean argument.
            OnGetStWithoutPasswd(clientId, APPID_MSF, dstAppId, mainSigMap, subAppId, null, wUserSigInfo, null, 528, null);
        }
        return convertErrorCode(-1001);
    }

    /**
     * Argument order differs from the other logins: subAppid goes in the source position,
     * APPID_OPEN_PLATFORM is the destination, dstAppid goes in the sub-app position, and the sig
     * map is 16576 with no domains.
     */
    public int open(String clientId, long subAppid, long dstAppid) {
        WUserSigInfo wUserSigInfo = new WUserSigInfo();
        int ret = GetStWithoutPasswd(clientId, subAppid, APPID_OPEN_PLATFORM, -1, 16576, dstAppid, null, wUserSigInfo, null, null);
        return convertErrorCode(ret);
    }

    public int fastLogin(Context context, String clientId, long subAppid, long subAppid2, long dstAppid, long subDstAppid, byte[] dstPkgName) {

        WUserSigInfo sigInfo = new WUserSigInfo();
        WFastLoginInfo fastInfo = new WFastLoginInfo();

        // Reads the signature of the installed package named by dstPkgName (default charset) and
        // sends it with the A1 request; the result comes back through onGetA1WithA1.
        byte[] sig = util.getPkgSigFromApkName(context, new String(dstPkgName));
        int ret = GetA1WithA1(clientId, subAppid, subAppid2, dstPkgName, 1, dstAppid, subDstAppid, "1".getBytes(), sig, sigInfo, fastInfo);
        return convertErrorCode(ret);
    }

    /**
     * Asks for a new check picture; the result comes back through OnRefreshPictureData.
     */
    public int refresh(String clientId) {
        int ret = RefreshPictureData(clientId, null);
        return convertErrorCode(ret);
    }

    /**
     * Returns 0 for an empty account, parses it directly when it is shorter than 11 characters and
     * numeric ("12345" gives 12345), and otherwise asks the SDK's stored user info for the uin.
     */
    public long getUinByNameAccount(String nameAccount) {

        if (StrUtils.isTextEmpty(nameAccount)) {
            return 0;
        }
        if (nameAccount.length() < 11) {
            try {
                return Long.parseLong(nameAccount);
            } catch (NumberFormatException e) {
            }
        }

        WloginSimpleInfo simpleInfo = new WloginSimpleInfo();
        GetBasicUserInfo(nameAccount, simpleInfo);
        return simpleInfo._uin;
    }

    public int queryAccount(String nameAccount, int accountType, long appid) {
        WUserSigInfo sigInfo = new WUserSigInfo();
        int ret = RegQueryAccount(accountType, nameAccount.getBytes(), appid, sigInfo);

        return convertErrorCode(ret);
    }

    public int submitMobile(String mobile, String appName, long appid, String appVersion, int country, int language, int sigpictype) {
        int ret = RegSubmitMobile(mobile, appName, appVersion, country, language, sigpictype, appid, new WUserSigInfo());
        return convertErrorCode(ret);
    }

    public int submitCheckMsg(String checkMsg) {
        int ret = RegSubmitMsgChk(checkMsg.getBytes(), new WUserSigInfo());
        return convertErrorCode(ret);
    }

    public int resendDownloadMsg() {
        int ret = RegRequestServerResendMsg(new WUserSigInfo());
        return convertErrorCode(ret);
    }

    public int queryUploadMsgStatus() {
        int ret = RegQueryUploadMsgStatus(new WUserSigInfo());
        return convertErrorCode(ret);
    }

    public int submitPassword(String pwd, String name, String orgPwd, int uploadSms) {
        int ret = RegGetAccount(pwd.getBytes(), name.getBytes(), orgPwd.getBytes(), null, uploadSms, new WUserSigInfo());
        return convertErrorCode(ret);
    }

    /**
     * time_wait is handed to the SDK unchanged; the result arrives in OnVerifyCode.
     */
    public int verify2DCode(String codeString, long appid, boolean refreshCode, byte[] lastSeq, int[] time_wait, int seqNo) {
        WUserSigInfo sigInfo = new WUserSigInfo();
        int ret = VerifyCode(codeString, appid, refreshCode, lastSeq, time_wait, seqNo, sigInfo);
        return convertErrorCode(ret);
    }

    public int close2DCode(String clientId, long appid, byte[] seq, int seqNo, byte[][] queryTokenValue) {
        WUserSigInfo sigInfo = new WUserSigInfo();
        // Arrays.asList gives a fixed-size view over the token array; a null array stays null.
        List<byte[]> mlist = queryTokenValue == null ? null : Arrays.asList(queryTokenValue);
        int ret = CloseCode(clientId, appid, seq, seqNo, mlist, sigInfo);
        return convertErrorCode(ret);
    }

    public void onLoginResult(String clientId, long subAppid, long subDstAppid, WUserSigInfo userSigInfo, byte[] dstPkgName, int ret, boolean isA1, ErrMsg errmsg) {
        onLoginResult(clientId, subAppid, subDstAppid, userSigInfo, null, dstPkgName, ret, isA1, errmsg);
    }

    /**
     * Converts the SDK code before forwarding and uses the SDK's message when present, otherwise
     * the WNS text for the converted code.
     */
    public void onLoginResult(String clientId, long subAppid, long subDstAppid, WUserSigInfo userSigInfo, WFastLoginInfo fastInfo, byte[] dstPkgName, int ret, boolean isA1, ErrMsg errmsg) {
        if (callback != null) {
            int nRet = convertErrorCode(ret);
            String errMsg = errmsg == null ? com.tencent.wns.data.Error.getErrorMessage(nRet) : errmsg.getMessage();
            callback.onLoginResult(clientId, subAppid, subDstAppid, userSigInfo, fastInfo, dstPkgName, nRet, isA1, errMsg);
        }
    }

    /**
     * Unlike the other two forwarders, this one passes result without convertErrorCode.
     */
    public void onRegisterResult(int type, int subType, int result, String msg, int totalNum, int waitTime, long foreignId, byte[] supper, String chkMsg, String regUrl, byte[] uploadReq) {
        if (callback != null) {
            callback.onRegisterResult(type, subType, result, msg, totalNum, waitTime, foreignId, supper, chkMsg, regUrl, uploadReq);
        }
    }

    public void onStatePassResult(int type, String account, byte[] md5, byte[] authst, long validTime, int result, byte[][] piclist) {
        if (callback != null) {
            callback.onStatePassResult(type, account, md5, authst, validTime, convertErrorCode(result), piclist);
        }
    }

    /**
     * Negative SDK codes map to -744 - ret, so -1 becomes -743 and -1001 becomes 257; zero and
     * positive codes pass unchanged.
     */
    public int convertErrorCode(int ret) {
        return ret < 0 ? -744 - ret : ret;
    }

    /**
     * Parses prompt as a 4-byte entry count followed by entries of a 1-byte key length, key,
     * 4-byte value length and value; returns the value of the first "pic_reason" key, or null if
     * absent or if any length runs past the array.
     */
    public static String getImagePrompt(String image, byte[] prompt) {
        // Fewer than 4 bytes cannot hold the count.
        if (prompt == null || prompt.length <= 3) {
            return null;
        }
        int position = 0;
        int len32 = util.buf_to_int32(prompt, position);
        position += 4;
        for (int i = 0; i < len32; i++) {
            if (prompt.length < (position + 1)) {
                return null;
            }
            int len8 = util.buf_to_int8(prompt, position);
            position += 1;

            // Example: count 1, key length 10, "pic_reason", value length 3, "abc" returns "abc"
            // after positions 4, 5, 15, 19 and 22.
            if (prompt.length < (position + len8)) {
                return null;
            }
            String key = new String(prompt, position, len8);
            position += len8;

            if (prompt.length < (position + 4)) {
                return null;
            }
            int value_len = util.buf_to_int32(prompt, position);
            position += 4;

            if (prompt.length < (position + value_len)) {
                return null;
            }
            String value = new String(prompt, position, value_len);
            position += value_len;
            WnsLog.w("WtLogin", "key_data:" + key + " value:" + value);
            if (key.equals("pic_reason")) {
                return value;
            }
        }
        return null;
    }

    /**
     * Sets the callback right after the SDK base is built; the SDK timeout comes from the WNS
     * setting "WtloginTimeout" with 15_000 as default, narrowed to int.
     */
    public WtBaseHelper(Context context, HelperCallback cb) {
        super(context);
        setCallback(cb);
        SetTimeOut((int) ConfigManager.getInstance().getWnsSettingCfg("WtloginTimeout", 15_000L));
    }

    public void setCallback(HelperCallback callback) {
        this.callback = callback;
    }

    public HelperCallback getCallback() {
        return callback;
    }

    /**
     * Reports only the type to the callback; errmsg is used just for the log line.
     */
    public void OnException(ErrMsg errmsg, int type, WUserSigInfo userSigInfo) {
        WnsLog.w("WtLogin", "WtLogin 异步线程出现异常 :" + errmsg.toString());
        if (getCallback() != null) {
            getCallback().onLoginError(type);
        }

    }

    @Override
    public void OnRegError(WUserSigInfo userSigInfo, int result, byte[] msg) {
        WnsLog.e("WtLogin", "WtLogin 注册发生错误 => ret=" + result + "  ,msg=" + new String(msg));
        if (getCallback() != null) {
            getCallback().onRegError(result);
        }
    }

    @Override
    public void onQuickLogin(String clientId, QuickLoginParam loginParam, int result, ErrMsg errmsg) {
        if (0 != result) {
            if (true == util.shouldKick(result)) {
                ClearUserLoginData(clientId, loginParam.appid);
            }
        }
        onLoginResult(clientId, loginParam.appid, loginParam.subAppid, loginParam.userSigInfo, null, result, false, errmsg);
    }

    public void OnGetStWithPasswd(String clientId, long subAppid, int appid, long subDstAppid, final String userPasswd, WUserSigInfo savedSigInfo, int result, ErrMsg errmsg) {
        onLoginResult(clientId, subAppid, subDstAppid, savedSigInfo, null, result, false, errmsg);
    }

    public void OnGetStWithPasswd(String clientId, long subAppid, int appid, long subDstAppid, long[] bidArr, final String passwd, WUserSigInfo savedSigInfo, final byte[][] s2, int result, ErrMsg errmsg) {
        onLoginResult(clientId, subAppid, subDstAppid, savedSigInfo, null, result, false, errmsg);
    }

    @Override
    public void OnGetStWithoutPasswd(String clientId, long subAppid, long appid, int sigMap, long subDstAppid, WUserSigInfo savedSigInfo, int result, ErrMsg errmsg) {
        onLoginResult(clientId, appid, subDstAppid, savedSigInfo, null, result, subAppid == APPID_MSF, errmsg);
    }

    @Override
    public void OnGetStWithoutPasswd(String clientId, long subAppid, long appid, int sigMap, long subDstAppid, long[] dstBidArr, WUserSigInfo savedSigInfo, final byte[][] s2, int result, ErrMsg errmsg) {
        onLoginResult(clientId, appid, subDstAppid, savedSigInfo, null, result, subAppid == APPID_MSF, errmsg);
    }

    /**
     * Picture-check results carry 0 and -1 in the app-id slots, while OnRefreshPictureData uses 0
     * and -2 and passes appName where other paths pass no bytes.
     */
    public void OnCheckPictureAndGetSt(String clientId, byte[] appName, WUserSigInfo savedSigInfo, int result, ErrMsg errmsg) {
        onLoginResult(clientId, 0, -1, savedSigInfo, null, result, false, errmsg);
    }

    public void OnCheckPictureAndGetSt(String clientId, byte[] appName, WUserSigInfo savedSigInfo, byte[][] s3, int result, ErrMsg errmsg) {
        onLoginResult(clientId, 0, -1, savedSigInfo, null, result, false, errmsg);
    }

    public void OnRefreshPictureData(String clientId, WUserSigInfo savedSigInfo, byte[] appName, int result, ErrMsg errmsg) {
        onLoginResult(clientId, 0, -2, null, appName, result, false, errmsg);
    }

    public void onGetA1WithA1(String clientId, long subAppid, int sigMap, long subAppid2, byte[] dstPkgName, long ssoVersion, long dstAppid, long pkgVer, byte[] pkgSig, byte[] pkgDepos, WUserSigInfo wUserSigInfo, WFastLoginInfo fastInfo, int ret, ErrMsg errMsg) {
        // Passes dstAppid and pkgVer in the two app-id slots, and fastInfo is the only non-null
        // WFastLoginInfo any path forwards.
        onLoginResult(clientId, dstAppid, pkgVer, wUserSigInfo, fastInfo, null, ret, false, errMsg);
    }

    public void OnRegSubmitMsgChk(WUserSigInfo wUserSigInfo, int ret, byte[] errMsg) {
        onRegisterResult(REG_SUBMIT_CHECKMSG, 0, ret, null, 0, 0, 0, null, null, null, null);
    }

    /**
     * The resend count and wait time reuse the totalNum and waitTime slots, as does the
     * upload-status handler below.
     */
    public void OnRegRequestServerResendMsg(WUserSigInfo wUserSigInfo, int ret, int total_count, int wait_time_seconds) {
        onRegisterResult(REG_RESEND_DOWN_MSG, 0, ret, null, total_count, wait_time_seconds, 0, null, null, null, null);
    }

    public void OnRegQueryUploadMsgStatus(WUserSigInfo wUserSigInfo, int ret, int next_chk_time, int total_time_over) {
        onRegisterResult(REG_QUERY_UPMSG_STATUS, 0, ret, null, next_chk_time, total_time_over, 0, null, null, null, null);
    }

    /**
     * The new uin and super ticket go in the foreignId and supper slots.
     */
    public void OnRegGetAccount(WUserSigInfo wUserSigInfo, int ret, long uin, byte[] super_ticket, byte[] name_company_org_encrypt, byte[] errmsg) {
        onRegisterResult(REG_SUBMIT_PASSWORD, 0, ret, null, 0, 0, uin, super_ticket, null, null, null);
    }

    public void OnRegQueryAccount(WUserSigInfo wUserSigInfo, int ret, byte[] errmsg) {
        String msg = null;
        // A null SDK message stays null instead of becoming text.
        if (null != errmsg) {
            msg = new String(errmsg);
        }
        onRegisterResult(REG_QUERY_ACCOUNT, 0, ret, msg, 0, 0, 0, null, null, null, null);
    }

    public void OnRegCheckDownloadMsg(WUserSigInfo wUserSigInfo, int ret, byte[] errmsg) {
        // Both download-message checks and URL checks are reported under REG_SUBMIT_MOBILE, told
        // apart by the subType.
        onRegisterResult(REG_SUBMIT_MOBILE, REG_CHECK_DOWN_MSG, ret, new String(errmsg), 0, 0, 0, null, null, null, null);
    }

    public void OnRegCheckValidUrl(WUserSigInfo wUserSigInfo, byte[] url) {
        onRegisterResult(REG_SUBMIT_MOBILE, REG_CHECK_URL, 0, null, 0, 0, 0, null, null, new String(url), null);
    }

    public void OnVerifyCode(String account, byte[] md5, long device_session_id, List<byte[]> token_sax, WUserSigInfo wUserSigInfo, byte[] errMsg, int ret) {
        // The error bytes travel in the authst slot, the device session id in validTime, and the
        // token list becomes an array or null.
        onStatePassResult(STATEPASS_VERIFY, account, md5, errMsg, device_session_id, ret, token_sax == null ? null : token_sax.toArray(new byte[token_sax.size()][]));
    }

    public void OnCloseCode(String account, byte[] md5, long device_session_id, WUserSigInfo wUserSigInfo, byte[] errMsg, int ret) {
        onStatePassResult(STATEPASS_CLOSE, account, md5, errMsg, device_session_id, ret, null);
    }

}
