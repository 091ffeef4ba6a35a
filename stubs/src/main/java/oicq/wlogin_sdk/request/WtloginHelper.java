package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * Stand-in for the login SDK's helper (not the real SDK, no network). It signs in any account name
 * with a non-empty password (CheckPictureAndGetSt), makes the tickets (A2 0x40, ST 0x80 with its
 * 16-byte key, skey 0x1000, web key 0x20, open 0x4000, pskeys 0x100000) from the name, password
 * and app id, and keeps them per account for GetStWithoutPasswd, GetLocalSig and GetBasicUserInfo.
 * A quick-login answer (an Intent from the messenger app) signs in the account it names with the
 * A1 it carries. Every call answers at once through the listener and returns -1001
 * ("answer comes through the listener"); an empty name or password is refused with REFUSED and an ErrMsg.
 */
public class WtloginHelper extends WtloginListener {

    public static final int REFUSED = 1;

    /** Extras of the messenger app's quick-login answer: the account name and its A1. */
    public static final String QUICK_LOGIN_ACCOUNT = "quicklogin.account";
    public static final String QUICK_LOGIN_SIG = "quicklogin.sig";

    private static final int ASYNC = -1001;

    private static final int DEFAULT_SIGMAP = 0x40 | 0x80 | 0x1000 | 0x20;

    public static class QuickLoginParam {
        public long appid;
        public long subAppid;
        public int sigMap;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    private static class Account {
        long uin;
        byte[] a1;
        WUserSigInfo sigInfo;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();

    private WtloginListener listener = new WtloginListener();

    private int timeout;

    private String testHost;

    private int resendCount;

    private long firstStatusQuery;

    public WtloginHelper(Context context) {
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public void SetTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void SetTestHost(int enable, String host) {
        testHost = enable == 0 ? null : host;
    }

    // ---------------------------------------------------------------- sign in

    /** Signs the account in with userInput as its password. */
    public int CheckPictureAndGetSt(String userAccount, byte[] userInput, WUserSigInfo userSigInfo) {
        if (isEmpty(userAccount) || userInput == null || userInput.length == 0) {
            listener.OnCheckPictureAndGetSt(userAccount, userInput, userSigInfo, REFUSED, new ErrMsg(REFUSED, "empty account or password"));
            return ASYNC;
        }
        signIn(userAccount, md5(userAccount, new String(userInput, StandardCharsets.UTF_8)), 0, DEFAULT_SIGMAP, userSigInfo);
        listener.OnCheckPictureAndGetSt(userAccount, userInput, userSigInfo, 0, null);
        return ASYNC;
    }

    /** New tickets for a signed-in account; reserve {flag, A2, D2, A2Key} signs in from mobile-messenger tickets. */
    public int GetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, long dwDstAppPri, int dwMainSigMap, long dwSubDstAppid, long[] dwDstSubAppidList, WUserSigInfo userSigInfo, byte[][] dstAppName, byte[][] reserve) {
        Account account = isEmpty(userAccount) ? null : accounts.get(userAccount);
        byte[] a1 = null;
        if (reserve != null && reserve.length >= 4 && reserve[1] != null && reserve[3] != null) {
            a1 = md5(userAccount, new String(reserve[1], StandardCharsets.ISO_8859_1) + new String(reserve[3], StandardCharsets.ISO_8859_1));
        } else if (account != null) {
            a1 = account.a1;
        }
        if (a1 == null) {
            listener.OnGetStWithoutPasswd(userAccount, dwSrcAppid, dwDstAppid, dwMainSigMap, dwSubDstAppid, userSigInfo, REFUSED, new ErrMsg(REFUSED, "account not signed in"));
            return ASYNC;
        }
        signIn(userAccount, a1, dwDstAppid, dwMainSigMap, userSigInfo);
        listener.OnGetStWithoutPasswd(userAccount, dwSrcAppid, dwDstAppid, dwMainSigMap, dwSubDstAppid, userSigInfo, 0, null);
        return ASYNC;
    }

    public int RefreshPictureData(String userAccount, WUserSigInfo userSigInfo) {
        listener.OnRefreshPictureData(userAccount, userSigInfo, null, REFUSED, new ErrMsg(REFUSED, "no picture to refresh"));
        return ASYNC;
    }

    public int GetA1WithA1(String userAccount, long dwSrcAppid, long dwSubSrcAppid, byte[] dstAppName, long dwDstSsoVer, long dwDstAppid, long dwSubDstAppid, byte[] dstAppVer, byte[] dstAppSign, WUserSigInfo userSigInfo, WFastLoginInfo fastLoginInfo) {
        Account account = isEmpty(userAccount) ? null : accounts.get(userAccount);
        if (account == null) {
            listener.onGetA1WithA1(userAccount, dwSrcAppid, 0, dwSubSrcAppid, dstAppName, dwDstSsoVer, dwDstAppid, dwSubDstAppid, dstAppVer, dstAppSign, userSigInfo, fastLoginInfo, REFUSED, new ErrMsg(REFUSED, "account not signed in"));
            return ASYNC;
        }
        fastLoginInfo._outA1 = account.a1.clone();
        listener.onGetA1WithA1(userAccount, dwSrcAppid, 0, dwSubSrcAppid, dstAppName, dwDstSsoVer, dwDstAppid, dwSubDstAppid, dstAppVer, dstAppSign, userSigInfo, fastLoginInfo, 0, null);
        return ASYNC;
    }

    /** The account that the messenger app's quick-login answer names. */
    public String getUserAccountFromQuickLoginResultData(Intent data) {
        return data == null ? null : data.getStringExtra(QUICK_LOGIN_ACCOUNT);
    }

    /** Signs in the account that the quick-login answer names with the A1 it carries. */
    public int onQuickLoginActivityResultData(QuickLoginParam param, Intent data) {
        String userAccount = getUserAccountFromQuickLoginResultData(data);
        byte[] sig = data == null ? null : data.getByteArrayExtra(QUICK_LOGIN_SIG);
        if (isEmpty(userAccount) || sig == null || sig.length == 0) {
            listener.onQuickLogin(userAccount, param, REFUSED, new ErrMsg(REFUSED, "no quick-login data"));
            return ASYNC;
        }
        signIn(userAccount, sig.clone(), param.appid, param.sigMap, param.userSigInfo);
        listener.onQuickLogin(userAccount, param, 0, null);
        return ASYNC;
    }

    // ---------------------------------------------------------------- local data

    public WUserSigInfo GetLocalSig(String userAccount, long dwAppid) {
        Account account = userAccount == null ? null : accounts.get(userAccount);
        return account == null ? null : account.sigInfo;
    }

    public boolean GetBasicUserInfo(String userAccount, WloginSimpleInfo info) {
        Account account = userAccount == null ? null : accounts.get(userAccount);
        if (account == null) {
            return false;
        }
        info._uin = account.uin;
        info._face = new byte[2];
        info._age = new byte[1];
        info._gender = new byte[1];
        info._nick = userAccount.getBytes(StandardCharsets.UTF_8);
        return true;
    }

    public byte[] GetPictureData(String userAccount) {
        return null;
    }

    public byte[] GetPicturePrompt(String userAccount) {
        return null;
    }

    public void ClearUserLoginData(String userAccount, long dwAppid) {
        accounts.remove(userAccount);
    }

    public static Ticket GetUserSigInfoTicket(WUserSigInfo userSigInfo, int type) {
        if (userSigInfo == null) {
            return null;
        }
        for (Ticket ticket : userSigInfo._tickets) {
            if (ticket._type == type) {
                return ticket;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- register

    public int RegQueryAccount(int type, byte[] account, long appid, WUserSigInfo userSigInfo) {
        if (account == null || account.length == 0) {
            listener.OnRegQueryAccount(userSigInfo, REFUSED, "empty account".getBytes());
        } else {
            listener.OnRegQueryAccount(userSigInfo, 0, null);
        }
        return ASYNC;
    }

    public int RegSubmitMsgChk(byte[] msgCode, WUserSigInfo userSigInfo) {
        if (msgCode == null || msgCode.length == 0) {
            listener.OnRegSubmitMsgChk(userSigInfo, REFUSED, "empty code".getBytes());
        } else {
            listener.OnRegSubmitMsgChk(userSigInfo, 0, null);
        }
        return ASYNC;
    }

    /**
     * Step 210, the mobile to register: with a picture-check type it answers the check page to open
     * (OnRegCheckValidUrl, made from the mobile and app), otherwise the code message sent to that
     * number (OnRegCheckDownloadMsg); an empty mobile is refused.
     */
    public int RegSubmitMobile(String mobile, String appName, String appVersion, int country, int language, int sigPicType, long appid, WUserSigInfo userSigInfo) {
        if (isEmpty(mobile)) {
            listener.OnRegCheckDownloadMsg(userSigInfo, REFUSED, "empty mobile".getBytes());
        } else if (sigPicType != 0) {
            listener.OnRegCheckValidUrl(userSigInfo, ("verify?mobile=" + mobile + "&appid=" + appid + "&app=" + appName).getBytes());
        } else {
            listener.OnRegCheckDownloadMsg(userSigInfo, 0, ("code sent to +" + country + " " + mobile).getBytes());
        }
        return ASYNC;
    }

    /** Counts the messages sent; the next may be asked for after 60 seconds. */
    public int RegRequestServerResendMsg(WUserSigInfo userSigInfo) {
        listener.OnRegRequestServerResendMsg(userSigInfo, 0, ++resendCount, 60);
        return ASYNC;
    }

    /** No message reaches this stand-in: it answers when to ask again (5 s) and the seconds since the first ask. */
    public int RegQueryUploadMsgStatus(WUserSigInfo userSigInfo) {
        long now = System.currentTimeMillis();
        if (firstStatusQuery == 0) {
            firstStatusQuery = now;
        }
        listener.OnRegQueryUploadMsgStatus(userSigInfo, 0, 5, (int) ((now - firstStatusQuery) / 1000));
        return ASYNC;
    }

    /** Makes the account: its uin and super ticket come from the name and password, and it is signed in. */
    public int RegGetAccount(byte[] msgCode, byte[] name, byte[] password, byte[] reserve, int uploadSms, WUserSigInfo userSigInfo) {
        if (name == null || name.length == 0 || password == null || password.length == 0) {
            listener.OnRegGetAccount(userSigInfo, REFUSED, 0, null, null, "empty name or password".getBytes());
            return ASYNC;
        }
        String account = new String(name, StandardCharsets.UTF_8);
        byte[] a1 = md5(account, new String(password, StandardCharsets.UTF_8));
        signIn(account, a1, 0, DEFAULT_SIGMAP, userSigInfo);
        listener.OnRegGetAccount(userSigInfo, 0, accounts.get(account).uin, md5("super", new String(a1, StandardCharsets.ISO_8859_1)), null, null);
        return ASYNC;
    }

    // ---------------------------------------------------------------- state pass

    public int VerifyCode(String code, long appid, boolean refresh, byte[] lastSeq, int[] waitTime, int seqNo, WUserSigInfo userSigInfo) {
        if (isEmpty(code)) {
            listener.OnVerifyCode(code, null, 0, null, userSigInfo, "empty code".getBytes(), REFUSED);
        } else {
            listener.OnVerifyCode(code, md5(code, String.valueOf(appid)), seqNo, null, userSigInfo, null, 0);
        }
        return ASYNC;
    }

    public int CloseCode(String userAccount, long appid, byte[] seq, int seqNo, List<byte[]> data, WUserSigInfo userSigInfo) {
        if (isEmpty(userAccount) || seq == null || seq.length == 0) {
            listener.OnCloseCode(userAccount, null, 0, userSigInfo, "empty account or code".getBytes(), REFUSED);
        } else {
            listener.OnCloseCode(userAccount, md5(userAccount, String.valueOf(appid)), seqNo, userSigInfo, null, 0);
        }
        return ASYNC;
    }

    // ----------------------------------------------------------------

    private void signIn(String userAccount, byte[] a1, long appid, int sigMap, WUserSigInfo userSigInfo) {
        Account account = accounts.get(userAccount);
        if (account == null) {
            account = new Account();
            account.uin = uinOf(userAccount);
        }
        account.a1 = a1;
        String seed = new String(a1, StandardCharsets.ISO_8859_1) + "#" + appid;
        userSigInfo._tickets.clear();
        for (int type : new int[] { 0x20, 0x40, 0x80, 0x1000, 0x4000, 0x100000 }) {
            if ((sigMap & type) == 0) {
                continue;
            }
            Ticket ticket = new Ticket();
            ticket._type = type;
            ticket._sig = md5(seed, "sig" + type);
            ticket._sig_key = md5(seed, "key" + type);
            if (type == 0x100000) {
                ticket._pskey_map = new HashMap<String, byte[]>();
                for (String domain : userSigInfo._domains) {
                    ticket._pskey_map.put(domain, md5(seed, domain));
                }
            }
            userSigInfo._tickets.add(ticket);
        }
        account.sigInfo = userSigInfo;
        accounts.put(userAccount, account);
    }

    /** A number name under 11 digits is its own uin, like the project's getUinByNameAccount. */
    private static long uinOf(String name) {
        if (name.length() < 11) {
            try {
                return Long.parseLong(name);
            } catch (NumberFormatException e) {
            }
        }
        return 10000L + (name.hashCode() & 0x7fffffffL);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static byte[] md5(String a, String b) {
        try {
            return MessageDigest.getInstance("MD5").digest((a + "\u0000" + b).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
