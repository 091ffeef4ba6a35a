/*
 * Keeps an in-memory map of OAuth accounts, shared through one eagerly created instance and
 * guarded by synchronizing on the map. On construction the map is rebuilt from an encrypted hex
 * string in Option storage, and addClient, remove and clear each rewrite that string through
 * saveClients. Lookups go through getClient, which accepts a map key, an openId or a uid. auth
 * dispatches to the helper for the chosen login type, and getQmfTokenInfo packs the stored refresh
 * token into an encoded token message.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;

import android.provider.Settings;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.wns.client.data.Option;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.data.OAuthInfo;
import com.tencent.wns.oauth.OAuthToken;
import com.tencent.wns.client.login.inte.WnsLoginService;
import com.tencent.wns.data.protocol.TokenMapKey;
import com.tencent.wns.data.protocol.TokenType;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.TeaCryptor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  微信/QQ OAuth登录账号管理
 *  Uid/Openid管理，token校验，授权登录，账号加密存储
 */
public class AuthManager {

    public static final String TAG = "AuthManager";

    /**
     * 账号信息的存储键.
     */
    public static final String CLIENTS_KEY = "AuthManager.CLIENTS";


    /**
     * One account may sit under several keys: its uid on restore, the caller's key in addClient,
     * or any key that getClient resolves.
     */
    private static final Map<String, OAuthInfo> clients = new HashMap<>();
    /**
     * Created at class load, so the stored accounts are restored the first time the class is used.
     */
    private static AuthManager instance = new AuthManager();


    private AuthManager(){
        recoveryClients();
    }


    /**
     * 获取AuthManager的单例实例.
     */

    public static AuthManager getInstance(){
        return instance;
    }

    /**
     * Storage format: hex of TEA-encrypted text, with records separated by ';' and fields by '|'.
     * An empty setting or a null result from decrypt leaves the map empty.
     */
    private void recoveryClients(){
        String str = Option.getString(CLIENTS_KEY, "");
        if (str.length() <= 0){
            WnsLog.i(TAG, "recoveryClients count= 0");
            return;
        }
        byte[] bytes = Convert.hexStrToBytes(str);
        Cryptor cryptor = new TeaCryptor(getSaveKey());
        bytes = cryptor.decrypt(bytes);
        if (bytes == null){
            WnsLog.w(TAG, "recoveryClients decrypt failed");
            return;
        }
        str = new String(bytes);
        if (str.length() <= 0) {
            return;
        }
        String[] strArr = str.split(";");

        synchronized (clients){
            for (String innStr : strArr){
                if (innStr.length() <= 0) {
                    continue;
                }

                String[] innArr = innStr.split("\\|");


                // Records the factory returns as null are logged as NULL and skipped. Restored
                // records are keyed by uid, so a later record with the same uid overwrites an
                // earlier one.
                OAuthInfo client = OAuthInfo.clientFactory(innArr);
                String clientName = "NULL";
                if (client != null){
                    clients.put(client.getUid(), client);
                    clientName = client.toSimpleString();
                }
                WnsLog.i(TAG, "recoveryClients client= " + clientName);
            }
            WnsLog.i(TAG, "recoveryClients count= " + clients.size());
        }
    }


    /**
     * The encryption key is the bytes of this device's ANDROID_ID, so the stored data is bound to
     * that id. Returns null when the id is missing or the lookup throws.
     */
    private byte[] getSaveKey(){
        try {
            String androidId = Settings.Secure.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null){
                return null;
            }else {
                return androidId.getBytes();
            }
        }catch (Exception e){
            WnsLog.w(TAG, "getSaveKey failed,do something", e);
            return null;
        }
    }


    /**
     * Writes one record per map value, so an account held under several keys is written once per
     * key. Restore re-keys by uid, which collapses these copies.
     */
    private void saveClients(){
        StringBuilder sb = new StringBuilder();
        synchronized (clients){
            for (OAuthInfo client : clients.values()){
                sb.append(client.toString()).append(";");
            }
            // With no accounts, or when encryption returns null, the stored setting is deleted
            // rather than left holding stale data.
            if (sb.length() == 0){
                Option.remove(CLIENTS_KEY).commit();
            }else{
                Cryptor cryptor = new TeaCryptor(getSaveKey());
                byte[] arr = cryptor.encrypt(sb.toString().getBytes());
                if (arr != null){
                    String saved = Convert.bytesToHexStr(arr);
                    Option.putString(CLIENTS_KEY, saved).commit();
                }else{
                    Option.remove(CLIENTS_KEY).commit();
                    WnsLog.w(TAG, "saveClients encrypt failed");
                }
            }
            WnsLog.i(TAG, "saveClients client size=" + clients.size() + ", save str len=" + sb.length());
        }
    }


    /**
     * 授权
     */
    public int auth(WnsLoginService.OauthType loginType, IWnsCallback.WnsLoginCallback callback, WnsLoginService.IBizFunction bizFunc){
        // Returns the helper's result, or -1 for any other login type.
        switch (loginType){
            case WECHAT_OAUTH: return WeChatOAuthHelper.getInstance().auth(callback, bizFunc);
            case QQ_OAUTH: return QQOAuthHelper.getInstance().auth(callback, bizFunc);
            default:return -1;
        }
    }


    public void clear(){
        synchronized (clients){
            clients.clear();
            // Saving the empty map deletes the stored setting.
            saveClients();
        }
    }

    public void remove(final String key){
        if (key == null || key.length() == 0)
        {
            return;
        }
        synchronized (clients){
            // Drops the entry stored under key. It then scans for any other alias whose openId or
            // uid equals key, removing through the iterator so the map is not modified during
            // iteration.
            clients.remove(key);

            Iterator<Map.Entry<String, OAuthInfo>> it = clients.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<String, OAuthInfo> entry  = it.next();
                OAuthInfo c = entry.getValue();
                if (key.equals(c.getOpenId()) || key.equals(c.getUid())){
                    it.remove();
                }
            }
            saveClients();
        }
    }


    public void addClient(final String key, final OAuthInfo client){
        synchronized (clients) {

            // Removing by key, and by the client's openId and uid, first clears stale aliases of
            // the same account. The lock is reentrant, so the nested remove calls can take it
            // again. Each remove also saves, and the final save stores the new entry.
            remove(key);
            remove(client);
            clients.put(key, client);
            WnsLog.i(TAG, "saveClients client=" + client.toSimpleString());
            saveClients();
        }
    }

    private void remove(OAuthInfo client){
        if (client == null){
            return;
        }
        remove(client.getOpenId());
        remove(client.getUid());
    }

    public String getUid(final String key){
        OAuthInfo client = getClient(key);
        if (client != null) {
            return client.getUid();
        } else {
            return null;
        }
    }

    public String getOpenid(final String uid){
        OAuthInfo client = getClient(uid);
        if (client != null){
            return client.openId;
        }else{
            return null;
        }
    }

    public WnsLoginService.OauthType getLoginType(final String uid){
        OAuthInfo client = getClient(uid);
        if (client != null){

            return client.loginType;

        }else{
            return null;
        }

    }

    public OAuthToken getToken(final String key){
        OAuthInfo client = getClient(key);
        if (client != null){
            return client.getRefToken();
        }else {
            return null;
        }
    }

    public String getTokenStr(final String uid){
        OAuthToken info = getToken(uid);
        return info == null ? "" : info.token;
    }

    /**
     * False when no account or token is found. Otherwise true while the token has not expired.
     */
    public boolean isTokenAvailable(String uid){
        OAuthToken token = getToken(uid);
        return token == null ? false : !token.isExpired();
    }

    /**
     * A null key returns null. If the direct lookup misses, a linear scan matches on openId or
     * uid, and a hit is cached under key. That alias is only persisted when a later addClient,
     * remove or clear calls saveClients.
     */
    private OAuthInfo getClient(final String key){
        if (key == null){
            return null;
        }
        synchronized (clients){
            OAuthInfo client = clients.get(key);
            if (client == null){
                for (Map.Entry<String, OAuthInfo> entry : clients.entrySet()){
                    if (entry.getValue().getOpenId().equals(key) || key.equals(entry.getValue().getUid())){
                        client = entry.getValue();
                        break;
                    }
                }
                if (client != null){
                    clients.put(key, client);
                }
            }
            return client;
        }
    }

    /**
     * The token type is EMPTY for an unknown account or login type, and otherwise the
     * refresh-token type matching the account's login type. The ext map always carries the type as
     * a decimal string under the login-type key, and carries the openId when an account exists.
     */
    public byte[] getQmfTokenInfo(String uid) {
        WnsLoginService.OauthType accountType = getLoginType(uid);
        String key = "";
        String openId = "";
        Map<Integer, byte[]> ext = new HashMap<>();
        int tokenType;
        if (accountType == null) {
            tokenType = TokenType.EMPTY.value();
        } else {
            switch (accountType) {
                case WECHAT_OAUTH:
                    tokenType = TokenType.REFRESHTOKEN_WECHAT.value();
                    break;
                case QQ_OAUTH:
                    tokenType = TokenType.REFRESHTOKEN_QQ.value();
                    break;
                default:
                    tokenType = TokenType.EMPTY.value();
                    break;
            }
        }

        OAuthInfo data = getClient(uid);
        if (data != null) {
            key = data.getRefToken().token;
            openId = data.openId;
            // add account extra
            ext.put(TokenMapKey.TOKEN_MAP_OPENID_KEY.value(), openId.getBytes());
        }

        // add token type according to account type
        ext.put(TokenMapKey.TOKEN_MAP_LOGIN_TYPE_KEY.value(), String.valueOf(tokenType).getBytes());

        try {
            // Token bytes are UTF-8. With no account, key stays empty and gives an empty array.
            // The result is WUP-encoded, and null is returned only if UTF-8 is unsupported.
            QmfTokenInfo token = new QmfTokenInfo(tokenType, key == null ? new byte[0] : key.getBytes("UTF-8"), ext);

            return WupTool.encodeWup(token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
}
