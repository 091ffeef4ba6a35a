/*
 * Keeps the locally stored third-party accounts as OAuthClient objects in one shared map and
 * dispatches auth requests to the helper for each login type. The map is loaded once, when the
 * singleton is built, from a hex string in Option that was TEA-encrypted with the device's
 * ANDROID_ID. clear, addClient, setUid and setAccessToken write the whole map back the same way;
 * remove and the caching in getClient change only memory. Lookups accept a name account, openId,
 * uid or uin as text. Every access to the map holds the map's lock.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;
import android.provider.Settings;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.Option;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.oauth.OAuthClient;
import com.tencent.wns.oauth.OAuthToken;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.TeaCryptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * AuthManager负责分发各登陆方式的鉴权，并管理本地保存的帐号信息(OAuthClient)
 */
public class AuthManager {
    public static final String TAG = "AuthManager";

    public static final String CLIENTS_KEY = "AuthManager.CLIENTS";
   
    /**
     * Keyed by uid when loaded, by name account when added, and by any lookup key that getClient
     * resolved by scanning; the same client can therefore appear under several keys.
     */
    private static final Map<String,OAuthClient> clients = new HashMap<String, OAuthClient>();


    /**
     * Runs during static initialisation of instance, so the stored accounts are loaded before any
     * caller can use getInstance.
     */
    private AuthManager(){
        this.recoveryClients();
    }

    private static AuthManager instance = new AuthManager();
	public static AuthManager getInstance() {
        return instance;
    }


	private void recoveryClients(){
		String enc_str = Option.getString(CLIENTS_KEY, "");
		if( enc_str.length() <= 0 ) {
			WnsLog.i(TAG, "recoveryClients count= 0");
			return ;
		}
		
		// Decodes the hex string and decrypts it with the ANDROID_ID key; if decryption returns
		// null, the map stays empty.
		byte[] data = Convert.hexStrToBytes(enc_str);
		Cryptor crypter = new TeaCryptor(getSaveKey());
		data = crypter.decrypt(data);
		if( data == null ) {
			WnsLog.w(TAG, "recoveryClients decrypt failed");
			return;
		}
		
		String str = new String(data);
		if( str.length() <= 0 ) {
			return;
		}

		//需要分段处理
		String[] datas = str.split(";");
		
		synchronized (clients) {
			for( String d: datas ) {
				if( d.length() <= 0 ) {
					continue;
				}
				
				String[] item = d.split("\\|");
				OAuthClient client = OAuthClient.clientFactory(item);
				String itemStr = "NULL";
				if( client != null ) {
					clients.put(client.getUid(), client);
					itemStr = client.toSimpleString();
				}
				
				WnsLog.i(TAG, "recoveryClients client= " + itemStr);
			}
			
			WnsLog.i(TAG, "recoveryClients count= " + clients.size());
		}
	}
	
	/**
	 * 使用设备的ANDROID_ID作为本地保存帐号信息的加密key
	 */
	private byte[] getSaveKey() {
		// Returns null when ANDROID_ID is unavailable or the lookup throws; saving and loading
		// both derive the key here, so both depend on the same ANDROID_ID.
		try{
			String key = Settings.Secure.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			return key == null ? null : key.getBytes();
		}catch (Exception e) {
			WnsLog.w(TAG,"getSaveKey failed,do something",e);
			return null;
		}
	}
	
	private void saveClients(){
		StringBuilder sb = new StringBuilder();
		
		synchronized (clients) {
			// Writes each map value's toString followed by ';', the format that recoveryClients
			// splits on.
			for( OAuthClient c : clients.values() ) {
				sb.append(c.toString());
				sb.append(";");
			}
	
			// An empty map removes the stored entry instead of storing an empty string.
			if( sb.length() == 0 ) {
				Option.remove(CLIENTS_KEY).commit();
			}else {
				Cryptor crypter = new TeaCryptor(getSaveKey());
				byte[] data = crypter.encrypt(sb.toString().getBytes());
				if( data != null ) {
					String hex_str = Convert.bytesToHexStr(data);
					Option.putString(CLIENTS_KEY, hex_str).commit();
				}else {
					//加密失败时清除已保存的数据
					Option.remove(CLIENTS_KEY).commit();
					WnsLog.w(TAG, "saveClients encrypt failed");
				}
			}
			
			WnsLog.i(TAG, "saveClients client size=" + clients.size() + ", save str len=" + sb.length());
		}
	}
	
	
	/**
	 * Dispatches on the login type in arg and returns the helper's result; an unknown type returns
	 * -1 without calling callback. The WNS type also sets the global domain before its helper
	 * runs, and type 8 is handled like THIRD_PARTY.
	 */
	public int auth(final RemoteData.AuthArgs arg, final IRemoteCallback callback) throws RemoteException {
		int ret = -1;
		int loginType = arg.getLoginType();
		
		switch( loginType ) {
        case Const.LoginType.WNS:
        	WnsGlobal.setDomain(arg.getDomain());
            ret = WnsAuthHelper.getInstance().auth(arg, callback);
            break;
        case Const.LoginType.OAUTH_WECHAT:
        	ret = WeChatOAuthHelper.getInstance().auth(arg, callback);
            break;
        case Const.LoginType.ANONYMOUS:
        	ret = AnonyAuthHelper.getInstance().auth(arg,  callback);
        	break;
        case Const.LoginType.OAUTH_QQ: 	
        	ret = QQOAuthHelper.getInstance().auth(arg, callback);
            break;
        case Const.LoginType.AUTH_QQ_DIRECT:
        	ret = QQAuthHelper.getInstance().auth(arg, callback);
        	break;
        case Const.LoginType.THIRD_PARTY:
        case 8:
        	ret = TinyQQAuthHelper.getInstance().auth(arg, callback);
        	break;
        default:
            break;
        }
		
		return ret;
	}
	
	public void clear() {
		synchronized (clients) {
			// saveClients re-enters the same lock, which Java monitors allow, and with the map now
			// empty it deletes the stored entry.
			clients.clear();
			saveClients();
		}
	}
	
	
	/**
	 * 根据各种条件移除
	 * @param key openId、uid或uin
	 */
	public void remove(final String key) {
		// Does not persist; callers that need the change stored, such as addClient and setUid,
		// call saveClients afterwards.
		if( key == null || key.length() == 0 ) {
			return;
		}
		
		synchronized (clients) {
			clients.remove(key);
			// Besides the entry keyed directly by key, every entry whose client has key as its
			// openId, uid or uin text is dropped, which also clears aliases that getClient cached.
			Iterator<Map.Entry<String, OAuthClient>> it = clients.entrySet().iterator();
			while( it.hasNext() ) {
				Map.Entry<String, OAuthClient> e = it.next();
				OAuthClient c = e.getValue();
				if( key.equals(c.getOpenId()) || key.equals(c.getUid()) || key.equals(String.valueOf(c.getUin())) ) {
					it.remove();
				}
			}
		}
	}
	
	public void addClient(final String NameAccount, final OAuthClient o) {
		synchronized (clients) {
			// Clears any entries for the new name account and for the client's uin, openId and uid
			// before storing it, so stale aliases of an earlier copy do not survive.
			remove(NameAccount);
			remove(o);

			clients.put(NameAccount, o);
			WnsLog.i(TAG, "saveClients client=" + o.toSimpleString());
			saveClients();
		}
	}
	
	private void remove(final OAuthClient o) {
		if( o == null ) {
			return;
		}
		
		remove(String.valueOf(o.getUin()));
		remove(o.getOpenId());
		remove(o.getUid());
	}
	
	
	 /**
	  * 更新帐号绑定的UserId，并把原uin的B2票据迁移到新uin下
	  */
	 public void setUid(final String nameAccount, final UserId userInfo) {
		 if( userInfo == null ) {
			 return;
		 }
		 
		 synchronized (clients) {
			 OAuthClient client = getClient(nameAccount);
			 if( client != null ) {
				 long oriUin = client.getUin();
				 // A nameAccount with no stored client, or one already on this uin, changes
				 // nothing and saves nothing.
				 if(oriUin == userInfo.uin){
					 WnsLog.i(TAG, "same uid,nothing changed");
					 return;
				 }
				 // The ticket is read before anything changes, because it is stored under the old
				 // uin and is copied to the new uin at the end.
				 B2Ticket b2 = TicketDB.getLocalB2Ticket(oriUin);
				 WnsLog.i(TAG, "setUid nameAccount=" + nameAccount + ", uid=" + userInfo + ", oriUin=" + oriUin + ", oriB2=" + b2);
	
				 // Must run before setUserId: remove matches on the client's current uin and uid,
				 // so removing afterwards would leave the old keys in the map.
				 remove(client);
				 client.setUserId(userInfo);

				 //NOTE: new added uid
				 WnsLog.i(TAG, "saveClients client=" + client.toSimpleString());
				 // Re-stored only under the new uid; other aliases are rebuilt by later getClient
				 // lookups.
				 clients.put(client.getUid(), client);
				 saveClients();
				 
				 if( b2 != null ) {
					 TicketDB.saveB2Ticket(userInfo.uin, b2, true);
				 }
			 }
		 }
	 }
	
	public long getUin(final String nameAccount) {
		OAuthClient client = getClient(nameAccount);
		if( client != null ) {
			return client.getUin();
		}
		
		return -1;
	}

	public String getUid(final String nameAccount) {
		OAuthClient client = getClient(nameAccount);
		if( client != null ) {
			return client.getUid();
		}
		
		return null;
	}
	
	public UserId getUserId(final String nameAccount) {
		OAuthClient client = getClient(nameAccount);
		if( client != null ) {
			return client.getUserId();
		}
		
		return null;
	}
	
	public int getLoginType(final String nameAccount) {
		// The fixed name account "999" returns 2 without a lookup; an unknown account returns 0.
		if( "999".equals(nameAccount) ) {
			return 2;
		}
		
		OAuthClient client = getClient(nameAccount);
		if( client != null ) {
			return client.getLoginType();
		}
		
		return 0;
	}

	/**
	 * Both getNameAccount overloads return the client's openId, which is also what client2Account
	 * uses as the name account.
	 */
	public String getNameAccount(long uin) {
		OAuthClient c = getClient(String.valueOf(uin));
		if( c!= null ) {
			return c.getOpenId();
		}
		
		return null;
	}
	
	public String getNameAccount(String uid) {
		OAuthClient c = getClient(uid);
		if(c!= null){
			return c.getOpenId();
		}
		
		return null;
	}
	
    /**
     * 获取刷新票据
     */
	public OAuthToken getRefreshToken(final String nameAccount) {
		OAuthClient client = getClient(nameAccount);
		if( client!= null ) {
			return client.getRefToken();
		}
		
		return null;
	}
	
	public OAuthToken getAccessToken(final String nameAccount) {
		OAuthClient client = getClient(nameAccount);
		if( client!= null ) {
			return client.getAccToken();
		}
		
		return null;
	}

	public void setAccessToken(final String nameAccount, final OAuthToken token) {
		// Only saves when the account exists; an unknown name account is ignored.
		synchronized (clients) {
			OAuthClient client = getClient(nameAccount);
			if( client != null ) {
				client.setAccToken(token);
				saveClients();
			}
		}
	}
	
	/**
	 * Login types 3 and 1 take a server-configured lifetime from settings; any other type, or a
	 * setting of 0, falls back to the token's own expiry. For example, a setting of 7200 gives
	 * true only when rt.isExpired(7200) is false. A missing token or a negative setting gives
	 * false.
	 */
	public boolean isRefTokenAvailable(final String nameAccount) {
		OAuthToken rt = getRefreshToken(nameAccount);
		if( rt != null ) {
			int loginType = AuthManager.getInstance().getLoginType(nameAccount);
			long realTtl = 0;
			switch( loginType ) {
			case 3:
				realTtl = ConfigManager.getInstance().getSetting().getLong("StateExpireTimeQQ", 0);
				break;
			case 1:
				realTtl = ConfigManager.getInstance().getSetting().getLong("StateExpireTimeWechat", 0);
				break;
			default:
			}
			
			if( realTtl > 0 && !rt.isExpired(realTtl) ) {
				WnsLog.i(TAG, "token valid with server realTtl=" + realTtl);
				return true;
			}
			
			if( realTtl == 0 && !rt.isExpired() ) {
				return true;
			}
			
			WnsLog.w(TAG, "token expired time=" + realTtl);
		}
		
		return false;
	}
	
	
	public AccountInfo getAccountInfo(final String NameAccount, int loginType){
		// loginType does not affect the lookup; only a null name account is rejected before it.
		if( NameAccount == null) {
			return null;
		}
		
		OAuthClient c = getClient(NameAccount);
		return client2Account(c);
	}

	public AccountInfo getAccountInfo(String uid) {
		OAuthClient c = getClient(uid);
		return client2Account(c);
	}

	/**
	 * Returns null for a missing client; the login time is the current time at conversion, not a
	 * stored value.
	 */
	private AccountInfo client2Account(OAuthClient c) {
		AccountInfo info = new AccountInfo();
		if( c != null ) {
			info.setNameAccount(c.getOpenId());
			info.setOpenId(c.getOpenId());
			info.setUin(c.getUin());
			info.setUserId(c.getUserId());
			info.setLoginTime(System.currentTimeMillis());
			info.setLocalLoginType(c.loginType);
			info.setRegister(c.isRegister);
			
			UserInfoObj i = c.userInfo;
			if( i != null ) {
				info.setNickName(i.getNickName());
				info.setCity(i.getCity());
				info.setClosed(i.isClosed());
				info.setCountry(i.getCountry());
				
				//convert to int
				String gender = i.getGender();
				// Two fixed gender strings map to 1 and 0; any other value, and null, map to -1.
				if( gender != null ) {
					if( gender.equals("\u7537") ) {
						info.setGender(1);
					}else if( gender.equals("\u5973") ) {
						info.setGender(0);
					}else {
						info.setGender(-1);
					}
				}else {
					info.setGender(-1);
				}
				
				info.setLogo(i.getLogo());
				info.setProvince(i.getProvince());
			}
			
			return info;
		}
		
		return null;
	}
	
	public UserInfoObj getUserInfo(final String nameAccount) {
		OAuthClient c = getClient(nameAccount);

		return c == null ? null : c.userInfo;
	}
	
	/**
	 * Tries the key directly, then scans for a client whose openId, uin text or uid equals it. A
	 * scan hit is put back under the asked key, so the next lookup is direct. A null key returns
	 * null.
	 */
	private OAuthClient getClient(final String nameAccountOrUin){
		if( nameAccountOrUin == null ) {
			return null;
		}
		
		synchronized (clients) {
			OAuthClient o = clients.get(nameAccountOrUin);
			if( o == null ) {
				for( Map.Entry<String, OAuthClient> e : clients.entrySet() ) {
					if( nameAccountOrUin.equals(e.getValue().getOpenId())
							|| nameAccountOrUin.equals(String.valueOf(e.getValue().getUin())) 
							|| nameAccountOrUin.equals(e.getValue().getUid()) ) {
						o = e.getValue();
						break;
					}	
				}
				
				if( o != null ) {
					clients.put(nameAccountOrUin, o);
				}
			}
	
			return o;
		}
	}
}
