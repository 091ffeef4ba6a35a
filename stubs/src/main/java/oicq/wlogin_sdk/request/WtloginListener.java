package oicq.wlogin_sdk.request;

import java.util.List;

import oicq.wlogin_sdk.tools.ErrMsg;

/** Stand-in for the login SDK's listener (not the real SDK): the callbacks the stand-in helper gives. */
public class WtloginListener {

    public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap, long dwSubDstAppid, long[] dwDstSubAppidList, WUserSigInfo userSigInfo, byte[][] s2, int ret, ErrMsg errMsg) {
    }

    public void OnCheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
    }

    public void OnRefreshPictureData(String userAccount, WUserSigInfo userSigInfo, byte[] pictureData, int ret, ErrMsg errMsg) {
    }

    public void onGetA1WithA1(String userAccount, long dwSrcAppid, int dwMainSigMap, long dwSubSrcAppid, byte[] dstAppName, long dwDstSsoVer, long dwDstAppid, long dwSubDstAppid, byte[] dstAppVer, byte[] dstAppSign, WUserSigInfo userSigInfo, WFastLoginInfo fastLoginInfo, int ret, ErrMsg errMsg) {
    }

    public void onQuickLogin(String userAccount, WtloginHelper.QuickLoginParam param, int ret, ErrMsg errMsg) {
    }

    public void OnRegError(WUserSigInfo userSigInfo, int ret, byte[] msg) {
    }

    public void OnRegQueryAccount(WUserSigInfo userSigInfo, int ret, byte[] msg) {
    }

    public void OnRegCheckDownloadMsg(WUserSigInfo userSigInfo, int ret, byte[] msg) {
    }

    public void OnRegCheckValidUrl(WUserSigInfo userSigInfo, byte[] url) {
    }

    public void OnRegSubmitMsgChk(WUserSigInfo userSigInfo, int ret, byte[] msg) {
    }

    public void OnRegRequestServerResendMsg(WUserSigInfo userSigInfo, int ret, int totalCount, int waitSeconds) {
    }

    public void OnRegQueryUploadMsgStatus(WUserSigInfo userSigInfo, int ret, int nextCheckTime, int totalTime) {
    }

    public void OnRegGetAccount(WUserSigInfo userSigInfo, int ret, long uin, byte[] superTicket, byte[] nameEncrypt, byte[] msg) {
    }

    public void OnVerifyCode(String account, byte[] appName, long time, List<byte[]> data, WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
    }

    public void OnCloseCode(String account, byte[] appName, long time, WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
    }
}
