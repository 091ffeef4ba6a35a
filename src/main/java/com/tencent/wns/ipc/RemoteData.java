/*
 * Defines typed request and result objects for calls between the WNS client and its service, each
 * keeping every field in one Android Bundle so it can cross process boundaries as a plain Bundle.
 * A sender fills an object with setters or a convenience constructor and passes toBundle() across.
 * The receiver rebuilds the same type through its Bundle constructor, which gives the bundle this
 * class's loader and merges it in. Each nested type reads and writes fixed string keys, so both
 * sides must agree on the key strings for a value to come back out. Getters fall back to Bundle
 * defaults (0, false or null) for keys that were never set.
 */
package com.tencent.wns.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of every args and result type here; subclasses add only key constants and typed accessors
 * over the shared data bundle.
 */
public abstract class RemoteData {

	/**
	 * Backing store for all values. Every subclass constructor reaches the no-arg constructor
	 * through super() or this(), so this is never null after construction.
	 */
	protected Bundle data = null;

	public RemoteData() {
		// Giving the bundle this class's loader lets it resolve app types such as AccountInfo and
		// A2Ticket when its Parcelable values are read back.
		data = new Bundle(getClass().getClassLoader());
	}

	/**
	 * Copies every mapping of bundle into a fresh data bundle; keys added to bundle afterwards do
	 * not appear here, and a null bundle throws NullPointerException at setClassLoader.
	 */
	public RemoteData(Bundle bundle) {
		this();
		// Must come before fromBundle: putAll unpacks the incoming bundle, and without this loader
		// its custom Parcelable classes could not be found.
		bundle.setClassLoader(getClass().getClassLoader());
		fromBundle(bundle);
	}

	/**
	 * Attachment that lives only on this Java object: it is never written into data, so toBundle()
	 * does not carry it to the other side.
	 */
	private Object extra;

	/**
	 * Null until setExtra is called, and always null on an object rebuilt from a bundle, since the
	 * extra never travels with it.
	 */
	public Object getExtra() {
		return this.extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	/**
	 * Merges rather than replaces: keys in bundle overwrite same-named keys already in data, and
	 * other keys stay. Unlike the Bundle constructor, it does not set the loader on bundle first.
	 */
	public void fromBundle(Bundle bundle) {
		data.putAll(bundle);
	}

	/**
	 * Returns the live backing bundle, not a copy, so writing to the result changes this object
	 * and later setter calls show up in the returned bundle.
	 */
	public Bundle toBundle() {
		return data;
	}

	/**
	 * Generic slot under "def.value" for one Serializable payload that no typed accessor covers;
	 * null when unset.
	 */
	public Serializable getValue() {
		return data.getSerializable("def.value");
	}

	/**
	 * Overwrites any earlier value under the same key; the argument must be Serializable because
	 * the bundle may be written to a Parcel.
	 */
	public void setValue(Serializable value) {
		data.putSerializable("def.value", value);
	}

	/**
	 * Prefixes the runtime class's simple name, for example "BindArgs." before the bundle's own
	 * text; TransferArgs, TransferResult, RegGidArgs, RegGidResult and ReportLogArgs replace this
	 * format.
	 */
	public String toString() {
		return getClass().getSimpleName() + "." + data.toString();
	}

	/**
	 * The client's id of the call that carries this data, sent along to the service.
	 */
	public void setSeqNo(int seqNo) {
		// Stored under "seqNo"; a second call replaces the earlier number.
		data.putInt("seqNo", seqNo);
	}

	/**
	 * Result of a WnsService call, kept under the same keys as TransferResult, so that either side
	 * can write it with the setInternal* setters or the setWnsCode style ones. The sub code is the
	 * code as the service sent it; getWnsCode() gives its main code.
	 */
	public static abstract class WnsInternalBaseResult extends RemoteData implements IWnsResult.IWnsBaseResult {

		/**
		 * Same key strings that TransferResult and RegGidResult use, so a bundle from either of
		 * them yields the same codes here.
		 */
		private static final String T_WNSCODE = "wnsCode";
		private static final String T_BIZCODE = "bizCode";
		private static final String T_BIZMSG = "bizMsg";

		/**
		 * Leaves every code unset, so getWnsSubCode and getBizCode return 0 and getErrMsg returns
		 * null until setContainer or the setters fill them.
		 */
		public WnsInternalBaseResult() {

		}

		/**
		 * Rebuilds from a bundle such as one from toBundle(), through the same loader-and-merge
		 * path as RemoteData's Bundle constructor.
		 */
		public WnsInternalBaseResult(Bundle data) {
			super(data);
		}

		/**
		 * Fills this result from the Bundle that the service sent back.
		 */
		public void setContainer(Bundle container) {
			// Same loader step as the Bundle constructor but on an existing object, so stored
			// codes are overwritten only where the container has the same key.
			container.setClassLoader(getClass().getClassLoader());
			fromBundle(container);
		}

		public void setInternalWnsCode(int val) {
			data.putInt(T_WNSCODE, val);
		}

		public void setInternalBizCode(int val) {
			data.putInt(T_BIZCODE, val);
		}

		public void setInternalErrMsg(String val) {
			data.putString(T_BIZMSG, val);
		}

		/**
		 * Raw value under "wnsCode", as written by setInternalWnsCode or by
		 * TransferResult.setWnsCode.
		 */
		public int getWnsSubCode() {
			return data.getInt(T_WNSCODE);
		}

		@Override
		public int getWnsCode() {
			// Runs the stored sub code through WnsError.convertToMainErrorCode on every call; the
			// converted value is not cached.
			return WnsError.convertToMainErrorCode(getWnsSubCode());
		}

		@Override
		public int getBizCode() {
			return data.getInt(T_BIZCODE);
		}

		@Override
		public String getErrMsg() {
			// Reads "bizMsg", the key setInternalErrMsg writes; null when no message was set.
			return data.getString(T_BIZMSG);
		}
	}

	/**
	 * Carries a bind flag and a uid string; the flag reads false and the uid null when never set.
	 */
	public static final class BindArgs extends RemoteData {

		private static final String T_BIND = "bind";
		private static final String T_UID = "uid";

		public BindArgs(Bundle data) {
			super(data);
		}

		public BindArgs() {

		}

		public boolean isBind() {
			return data.getBoolean(T_BIND);
		}

		public void setBind(boolean val) {
			data.putBoolean(T_BIND, val);
		}

		public String getUid() {
			return data.getString(T_UID);
		}

		public void setUid(String val) {
			data.putString(T_UID, val);
		}
	}

	/**
	 * Has only the no-arg constructor, so it starts empty and is filled through setContainer or
	 * the setInternal* setters rather than a Bundle constructor.
	 */
	public static final class BindResult extends WnsInternalBaseResult {

		public BindResult() {

		}
	}

	/**
	 * Push registration request holding an enable flag and two optional id strings, each under its
	 * own key.
	 */
	public static final class RegPushArgs extends RemoteData {

		/**
		 * Same key string LoginArgs uses for its push flag, so both types read the same entry from
		 * a shared bundle.
		 */
		private static final String T_PUSHENABLE = "push.enable";
		private static final String T_XIAOMIID = "xiaomiId";
		private static final String T_HUAWEITOKEN = "huaweiToken";

		public RegPushArgs(Bundle data) {
			super(data);
		}

		public RegPushArgs() {

		}

		public boolean getPushEnable() {
			return data.getBoolean(T_PUSHENABLE);
		}

		public void setPushEnable(boolean val) {
			data.putBoolean(T_PUSHENABLE, val);
		}

		public String getXiaomiID() {
			return data.getString(T_XIAOMIID);
		}

		public void setXiaomiID(String val) {
			data.putString(T_XIAOMIID, val);
		}

		public String getHuaweiToken() {
			return data.getString(T_HUAWEITOKEN);
		}

		public void setHuaweiToken(String val) {
			data.putString(T_HUAWEITOKEN, val);
		}
	}

	/**
	 * Like BindResult, built empty and filled through setContainer or the setInternal* setters.
	 */
	public static final class RegPushResult extends WnsInternalBaseResult {

		public RegPushResult() {

		}
	}

	public static final class LogoutArgs extends RemoteData {

		private static final String T_UIN = "uin";
		private static final String T_NAMEACCOUNT = "nameAccount";
		private static final String T_TELLSERVER = "tellServer";
		private static final String T_EXCEPTMODE = "exceptMode";

		public LogoutArgs(Bundle data) {
			super(data);
		}

		/**
		 * Sets all four fields; the implicit super() has already created data, so the setters
		 * write into a fresh bundle.
		 */
		public LogoutArgs(long uin, String nameAccount, boolean tellServer,
				boolean isExceptMode) {
			setUin(uin);
			setNameAccount(nameAccount);
			setTellServer(tellServer);
			setExceptMode(isExceptMode);
		}

		public LogoutArgs() {

		}

		/**
		 * Returns 0 when no uin was stored, which is also what a Bundle-built object gives if the
		 * sender left it unset.
		 */
		public long getUin() {
			return data.getLong(T_UIN);
		}

		public void setUin(long val) {
			data.putLong(T_UIN, val);
		}

		public String getNameAccount() {
			return data.getString(T_NAMEACCOUNT);
		}

		public void setNameAccount(String nameAccount) {
			data.putString(T_NAMEACCOUNT, nameAccount);
		}

		public boolean isTellServer() {
			return data.getBoolean(T_TELLSERVER);
		}

		public void setTellServer(boolean val) {
			data.putBoolean(T_TELLSERVER, val);
		}

		public boolean isExceptMode() {
			return data.getBoolean(T_EXCEPTMODE);
		}

		public void setExceptMode(boolean val) {
			data.putBoolean(T_EXCEPTMODE, val);
		}

	}

	/**
	 * Carries a single int result code; it does not extend WnsInternalBaseResult, so it has no
	 * wns, biz or message fields.
	 */
	public static final class LogoutResult extends RemoteData {

		private static final String T_RESULTCODE = "resultCode";

		public LogoutResult(Bundle data) {
			super(data);
		}

		public LogoutResult() {

		}

		/**
		 * Returns 0 when unset, so a caller cannot tell an explicit 0 from a missing code.
		 */
		public int getResultCode() {
			return data.getInt(T_RESULTCODE);
		}

		public void setResultCode(int val) {
			data.putInt(T_RESULTCODE, val);
		}

	}

	/**
	 * Request carrying a command, a business payload, an account name, an action code and a login
	 * type.
	 */
	public static final class RegGidArgs extends RemoteData {

		private static final String T_BUSIDATA = "busiData";
		private static final String T_NAMEACCOUNT = "nameAccount";
		private static final String T_COMMAND = "command";
		private static final String T_ACTION = "action";
		/**
		 * Key "loginType" matches AuthArgs but not LoginArgs, which stores its type under
		 * "login.type".
		 */
		private static final String T_LOGIN_TYPE = "loginType";

		public RegGidArgs(Bundle data) {
			super(data);
		}

		public RegGidArgs() {

		}

		/**
		 * Returns an empty string instead of RemoteData's format, so printing this object shows
		 * none of its fields, busiData included.
		 */
		public String toString() {
			return "";
		}

		public void setLoginType(int val) {
			data.putInt(T_LOGIN_TYPE, val);
		}

		public int getLoginType() {
			return data.getInt(T_LOGIN_TYPE);
		}

		public String getCommand() {
			return data.getString(T_COMMAND);
		}

		public void setCommand(String val) {
			data.putString(T_COMMAND, val);
		}

		public byte[] getBusiData() {
			return data.getByteArray(T_BUSIDATA);
		}

		public void setBusiData(byte[] val) {
			data.putByteArray(T_BUSIDATA, val);
		}

		public String getNameAccount() {
			return data.getString(T_NAMEACCOUNT);
		}

		public void setNameAccount(String val) {
			data.putString(T_NAMEACCOUNT, val);
		}

		public int getAction() {
			return data.getInt(T_ACTION);
		}

		public void setAction(int val) {
			data.putInt(T_ACTION, val);
		}
	}

	/**
	 * Uses the same key strings as TransferResult but extends RemoteData directly, so it does not
	 * implement IWnsResult and getWnsCode returns the stored int with no conversion.
	 */
	public static final class RegGidResult extends RemoteData {

		private static final String T_WNSCODE = "wnsCode";
		private static final String T_BIZCODE = "bizCode";
		private static final String T_BIZMSG = "bizMsg";
		private static final String T_BIZBUFFER = "bizBuffer";

		/**
		 * Int flag rather than boolean; hasError() returns 0 when the key was never written.
		 */
		private static final String T_HASERROR = "hasError";

		public RegGidResult(Bundle data) {
			super(data);
		}

		public RegGidResult() {

		}

		/**
		 * Empty string again, so no code, message or buffer appears when this result is printed.
		 */
		public String toString() {
			return "";
		}

		public int getWnsCode() {
			return data.getInt(T_WNSCODE);
		}

		public void setWnsCode(int val) {
			data.putInt(T_WNSCODE, val);
		}

		public int getBizCode() {
			return data.getInt(T_BIZCODE);
		}

		public void setBizCode(int val) {
			data.putInt(T_BIZCODE, val);
		}

		public String getBizMsg() {
			return data.getString(T_BIZMSG);
		}

		public void setBizMsg(String val) {
			data.putString(T_BIZMSG, val);
		}

		public byte[] getBizBuffer() {
			return data.getByteArray(T_BIZBUFFER);
		}

		public void setBizBuffer(byte[] val) {
			data.putByteArray(T_BIZBUFFER, val);
		}

		public int hasError() {
			return data.getInt(T_HASERROR);
		}

		public void setHasError(int val) {
			data.putInt(T_HASERROR, val);
		}
	}

	/**
	 * Arguments of a transfer call: account uin or uid, command, payload in busiData, and delivery
	 * options such as compression, timeout, retry fields, TLV flag, priority, HTTP type and token.
	 */
	public static final class TransferArgs extends RemoteData {

		private static final String T_ACCOUNTUIN = "accountUin";
		private static final String T_UID = "uid";
		private static final String T_COMMAND = "command";
		private static final String T_NEEDCOMPRESS = "needCompress";
		private static final String T_TIMEOUT = "timeout";
		private static final String T_RETRYFLAG = "retryFlag";
		private static final String T_RETRYCOUNT = "retryCount";
		private static final String T_RETRYPKGID = "retryPkgId";
		private static final String T_TLVFLAG = "tlvFlag";
		private static final String T_BUSIDATA = "busiData";
		private static final String T_PRIORITY = "priority";
		private static final String T_HTTPTYPE = "httpType";
		private static final String T_TOKEN = "token";

		public TransferArgs(Bundle data) {
			super(data);

		}

		public TransferArgs() {

		}

		/**
		 * Lists selected fields; busiData appears only as true or false for presence, and uid,
		 * httpType and token are not part of the output.
		 */
		public String toString() {
			return "TransferArgs [uin=" + getAccountUin() + ", command="
					+ getCommand() + ", needCompress=" + isNeedCompress()
					+ ", timeout=" + getTimeout() + ", retryFlag="
					+ getRetryFlag() + ", retryCount=" + getRetryCount()
					+ ", retryPkgId=" + getRetryPkgId() + ", isTlv="
					+ isTlvFlag() + ",priority=" + getPriority() + ", bizData="
					+ (getBusiData() != null) + "]";
		}

		public long getAccountUin() {
			return data.getLong(T_ACCOUNTUIN);
		}

		public void setAccountUin(long val) {
			data.putLong(T_ACCOUNTUIN, val);
		}

		public String getCommand() {
			return data.getString(T_COMMAND);
		}

		public void setCommand(String val) {
			data.putString(T_COMMAND, val);
		}

		public boolean isNeedCompress() {
			return data.getBoolean(T_NEEDCOMPRESS);
		}

		public void setNeedCompress(boolean val) {
			data.putBoolean(T_NEEDCOMPRESS, val);
		}

		public int getTimeout() {
			return data.getInt(T_TIMEOUT);
		}

		public void setTimeout(int val) {
			data.putInt(T_TIMEOUT, val);
		}

		public int getRetryFlag() {
			return data.getInt(T_RETRYFLAG);
		}

		public void setRetryFlag(int val) {
			data.putInt(T_RETRYFLAG, val);
		}

		public int getRetryCount() {
			return data.getInt(T_RETRYCOUNT);
		}

		public void setRetryCount(int val) {
			data.putInt(T_RETRYCOUNT, val);
		}

		public long getRetryPkgId() {
			return data.getLong(T_RETRYPKGID);
		}

		public void setRetryPkgId(long val) {
			data.putLong(T_RETRYPKGID, val);
		}

		public boolean isTlvFlag() {
			return data.getBoolean(T_TLVFLAG);
		}

		public void setTlvFlag(boolean val) {
			data.putBoolean(T_TLVFLAG, val);
		}

		public byte[] getBusiData() {
			return data.getByteArray(T_BUSIDATA);
		}

		public void setBusiData(byte[] val) {
			data.putByteArray(T_BUSIDATA, val);
		}

		/**
		 * Returns 0 when no priority was stored; the value is one signed byte, so it ranges from
		 * -128 to 127.
		 */
		public byte getPriority() {
			return data.getByte(T_PRIORITY);
		}

		public void setPriority(byte val) {
			data.putByte(T_PRIORITY, val);
		}

		public String getUid() {
			return data.getString(T_UID);
		}

		public void setUid(String uid) {
			data.putString(T_UID, uid);
		}

		/**
		 * Const.HttpType: 1 sends the request over the HTTPS channel, 0 (the default) does not.
		 */
		public int getHttpType() {
			return data.getInt(T_HTTPTYPE);
		}

		public void setHttpType(int val) {
			data.putInt(T_HTTPTYPE, val);
		}

		/**
		 * The user's login token that goes with a request made under a uid.
		 */
		public byte[] getToken() {
			return data.getByteArray(T_TOKEN);
		}

		public void setToken(byte[] val) {
			data.putByteArray(T_TOKEN, val);
		}

	}

	/**
	 * Adds the business payload and the TLV and hasNext flags to the base codes, re-declaring the
	 * base keys with the same strings so both setter styles write the same entries.
	 */
	public static final class TransferResult extends WnsInternalBaseResult implements IWnsResult.IWnsTransferResult {

		private static final String T_WNSCODE = "wnsCode";
		private static final String T_BIZCODE = "bizCode";
		private static final String T_BIZMSG = "bizMsg";
		private static final String T_BIZBUFFER = "bizBuffer";

		private static final String T_TLV = "tlv";
		private static final String T_HASNEXT = "hasNext";

		public TransferResult(Bundle data) {
			super(data);
		}

		public TransferResult() {

		}

		/**
		 * Prints the payload only as presence and length: a 12-byte buffer gives bizBuffer=true
		 * and bizBufferLen=12, and a null one gives false and 0.
		 */
		public String toString() {
			byte[] buff = getBizBuffer();
			long buffLen = 0;
			if (buff != null) {
				buffLen = buff.length;
			}
			return "TransferResult [wnsCode=" + getWnsCode() + ", bizCode="
					+ getBizCode() + ", bizMsg=" + getBizMsg() + ", bizBuffer="
					+ (buff != null) + ", isTlv=" + isTlv() + ", hasNext="
					+ isHasNext() + ", bizBufferLen=" + buffLen + "]";
		}

		/**
		 * Overrides the base getWnsCode, so on this type it returns the stored code as is, without
		 * WnsError.convertToMainErrorCode; it gives the same number as getWnsSubCode.
		 */
		public int getWnsCode() {
			return data.getInt(T_WNSCODE);
		}

		public void setWnsCode(int val) {
			data.putInt(T_WNSCODE, val);
		}

		public int getBizCode() {
			return data.getInt(T_BIZCODE);
		}

		public void setBizCode(int val) {
			data.putInt(T_BIZCODE, val);
		}

		/**
		 * Reads the same "bizMsg" entry as the inherited getErrMsg, so both return the same
		 * string.
		 */
		public String getBizMsg() {
			return data.getString(T_BIZMSG);
		}

		public void setBizMsg(String val) {
			data.putString(T_BIZMSG, val);
		}

		public byte[] getBizBuffer() {
			return data.getByteArray(T_BIZBUFFER);
		}

		public void setBizBuffer(byte[] val) {
			data.putByteArray(T_BIZBUFFER, val);
		}

		@Override
		public byte[] getBusiBuffer() {
			return getBizBuffer();
		}

		public boolean isTlv() {
			return data.getBoolean(T_TLV);
		}

		public void setTlv(boolean val) {
			data.putBoolean(T_TLV, val);
		}

		public boolean isHasNext() {
			return data.getBoolean(T_HASNEXT);
		}

		public void setHasNext(boolean val) {
			data.putBoolean(T_HASNEXT, val);
		}
	}

	/**
	 * Login request: account name or uid, guest flag, push settings, login type and whether
	 * account info is wanted back; its login type lives under "login.type".
	 */
	public static final class LoginArgs extends RemoteData {
		private static final String T_NAMEACCOUNT = "nameAccount";
		private static final String T_UID = "uid";
		private static final String T_GUEST = "guest";
		private static final String T_PUSHENABLE = "push.enable";
		private static final String T_PUSHFLAG = "push.flag";
		private static final String T_LOGIN_TYPE = "login.type";
		/**
		 * Read by isNeedAcc, which returns false unless setNeedAcc(true) was called.
		 */
		private static final String T_LOGIN_NEED_ACC = "login.accountinfo";

		public LoginArgs(Bundle data) {
			super(data);

		}

		public LoginArgs() {
		}

		public String getNameAccount() {
			return data.getString(T_NAMEACCOUNT);
		}

		public void setNameAccount(String nameAccount) {
			data.putString(T_NAMEACCOUNT, nameAccount);
		}

		public String getUid() {
			return data.getString(T_UID);
		}

		public void setUid(String uid) {
			data.putString(T_UID, uid);
		}

		public boolean isNeedAcc() {
			return data.getBoolean(T_LOGIN_NEED_ACC);
		}

		public void setNeedAcc(boolean val) {
			data.putBoolean(T_LOGIN_NEED_ACC, val);
		}

		public boolean isGuest() {
			return data.getBoolean(T_GUEST);
		}

		public void setGuest(boolean val) {
			data.putBoolean(T_GUEST, val);
		}

		public boolean isPushEnabled() {
			return data.getBoolean(T_PUSHENABLE);
		}

		public void setPushEnabled(boolean val) {
			data.putBoolean(T_PUSHENABLE, val);
		}

		public int getPushflag() {
			return data.getInt(T_PUSHFLAG);
		}

		public void setPushFlag(int val) {
			data.putInt(T_PUSHFLAG, val);
		}
		
		public void setLoginType(int val) {
			data.putInt(T_LOGIN_TYPE, val);
		}

		public int getLoginType() {
			return data.getInt(T_LOGIN_TYPE);
		}
	}

	public static final class LoginResult extends RemoteData {

		private static final String T_RESULTCODE = "resultCode";
		private static final String T_ACCOUNTINFO = "accountInfo";
		private static final String T_ERR_MSG = "errMsg";

		/**
		 * Sets only the code; getAccountInfo and getErrMsg then return null.
		 */
		public LoginResult(int resultCode) {
			setResultCode(resultCode);
		}

		public LoginResult(int resultCode, AccountInfo accountInfo) {
			// Passes an empty message, so getErrMsg returns "" rather than null for results built
			// this way.
			this(resultCode, accountInfo, "");
		}

		public LoginResult(int resultCode, AccountInfo accountinfo, String msg) {
			setResultCode(resultCode);
			setAccountInfo(accountinfo);
			setErrMsg(msg);
		}

		public LoginResult(Bundle data) {
			super(data);
		}

		public LoginResult() {

		}

		public int getResultCode() {
			return data.getInt(T_RESULTCODE);
		}

		public void setResultCode(int val) {
			data.putInt(T_RESULTCODE, val);
		}

		public AccountInfo getAccountInfo() {
			// The cast throws ClassCastException if the bundle holds some other Parcelable under
			// "accountInfo"; null when unset.
			return (AccountInfo) data.getParcelable(T_ACCOUNTINFO);
		}

		public void setAccountInfo(AccountInfo val) {
			data.putParcelable(T_ACCOUNTINFO, val);
		}

		public String getErrMsg() {
			return data.getString(T_ERR_MSG);
		}

		public void setErrMsg(String errMsg) {
			data.putString(T_ERR_MSG, errMsg);
		}
	}

	/**
	 * Result of an OAuth-style call: a result code plus a separate business code, a ticket,
	 * account info, a message, a payload and one extra Parcelable.
	 */
	public static final class OAuthResult extends RemoteData {

		private static final String T_RESULTCODE = "resultCode";
		private static final String T_BIZ_RESULTCODE = "bizResultCode";
		private static final String T_ACCOUNTINFO = "accountInfo";
		private static final String T_ERRORMESSAGE = "errorMessage";
		private static final String T_TICKET = "ticket";
		/**
		 * Bundle key for an arbitrary Parcelable; unlike RemoteData's extra field, this one is
		 * written into data and so crosses over with toBundle().
		 */
		private static final String T_EXTRA = "Extra";
		private static final String T_BIZBUFFER = "bizBuffer";

		public OAuthResult(Bundle data) {
			super(data);
		}

		public OAuthResult() {

		}

		public int getResultCode() {
			return data.getInt(T_RESULTCODE);
		}

		public void setResultCode(int val) {
			data.putInt(T_RESULTCODE, val);
		}

		/**
		 * Business code kept apart from the result code under "bizResultCode"; both read 0 when
		 * unset.
		 */
		public int getBizResultCode() {
			return data.getInt(T_BIZ_RESULTCODE);
		}

		public void setBizResultCode(int val) {
			data.putInt(T_BIZ_RESULTCODE, val);
		}

		public A2Ticket getTicket() {
			return (A2Ticket) data.getParcelable(T_TICKET);
		}

		public void setTicket(A2Ticket val) {
			data.putParcelable(T_TICKET, val);
		}

		public AccountInfo getAccountInfo() {
			return (AccountInfo) data.getParcelable(T_ACCOUNTINFO);
		}

		public void setAccountInfo(AccountInfo val) {
			data.putParcelable(T_ACCOUNTINFO, val);
		}

		public String getErrorMessage() {
			return data.getString(T_ERRORMESSAGE);
		}

		public void setErrorMessage(String val) {
			data.putString(T_ERRORMESSAGE, val);
		}

		public Parcelable getExtraObj() {
			return data.getParcelable(T_EXTRA);
		}

		public void setExtraObj(Parcelable p) {
			data.putParcelable(T_EXTRA, p);
		}

		public byte[] getBizBuffer() {
			return data.getByteArray(T_BIZBUFFER);
		}

		public void setBizBuffer(byte[] val) {
			data.putByteArray(T_BIZBUFFER, val);
		}

	}

	/**
	 * Differs from OAuthResult by a verify code byte array and by having no business result code
	 * or extra Parcelable.
	 */
	public static final class AuthResult extends RemoteData {

		private static final String T_RESULTCODE = "resultCode";
		private static final String T_TICKET = "ticket";
		private static final String T_ACCOUNTINFO = "accountInfo";
		private static final String T_VERIFYCODE = "verifyCode";
		private static final String T_ERRORMESSAGE = "errorMessage";
		private static final String T_BIZBUFFER = "bizBuffer";

		public AuthResult(Bundle data) {
			super(data);
		}

		public AuthResult() {

		}

		public int getResultCode() {
			return data.getInt(T_RESULTCODE);
		}

		public void setResultCode(int val) {
			data.putInt(T_RESULTCODE, val);
		}

		public A2Ticket getTicket() {
			return (A2Ticket) data.getParcelable(T_TICKET);
		}

		public void setTicket(A2Ticket val) {
			data.putParcelable(T_TICKET, val);
		}

		public AccountInfo getAccountInfo() {
			return (AccountInfo) data.getParcelable(T_ACCOUNTINFO);
		}

		public void setAccountInfo(AccountInfo val) {
			data.putParcelable(T_ACCOUNTINFO, val);
		}

		public byte[] getVerifyCode() {
			return data.getByteArray(T_VERIFYCODE);
		}

		public void setVerifyCode(byte[] val) {
			data.putByteArray(T_VERIFYCODE, val);
		}

		public String getErrorMessage() {
			return data.getString(T_ERRORMESSAGE);
		}

		public void setErrorMessage(String val) {
			data.putString(T_ERRORMESSAGE, val);
		}

		public byte[] getBizBuffer() {
			return data.getByteArray(T_BIZBUFFER);
		}

		public void setBizBuffer(byte[] val) {
			data.putByteArray(T_BIZBUFFER, val);
		}
	}

	/**
	 * Authentication request with several constructor forms; each form fills a different subset of
	 * keys and leaves the rest at their defaults.
	 */
	public static final class AuthArgs extends RemoteData {

		private static final String T_NAMEACCOUNT = "nameAccount";
		private static final String T_ACTION = "action";
		private static final String T_DATA = "data";
		private static final String T_SRCAPPID = "srcAppId";
		private static final String T_APPID = "appId";
		private static final String T_SUBAPPID = "subAppId";
		private static final String T_LOGIN_TYPE = "loginType";
		private static final String T_AUTH_TYPE = "authType";
		private static final String T_TOKEN = "token";
		/**
		 * Both sides must use this exact key string for getExpireTime to see the value.
		 */
		private static final String T_EXPIRE_TIME = "expireTtime";
		private static final String T_CODE = "code";
		private static final String T_OPENID = "openid";
		private static final String T_BUSI_BUFF = "busiBuff";
		private static final String T_DOMAIN = "domain";
		private static final String T_EXTRA_DATA = "extraData";

		public AuthArgs(Bundle data) {
			super(data);
		}

		/**
		 * Byte-array form: the payload goes under "data", and the login type stays unset, so it
		 * reads 0.
		 */
		public AuthArgs(String nameAccount, int action, byte[] data,
				long srcAppId, long appId, long subAppId) {
			setNameAccount(nameAccount);
			setAction(action);
			setData(data);
			setSrcAppId(srcAppId);
			setAppId(appId);
			setSubAppId(subAppId);
		}

		/**
		 * Same as the six-argument byte-array form plus a login type under "loginType".
		 */
		public AuthArgs(String nameAccount, int action, byte[] data,
				long srcAppId, long appId, long subAppId, int loginType) {
			setNameAccount(nameAccount);
			setAction(action);
			setData(data);
			setSrcAppId(srcAppId);
			setAppId(appId);
			setSubAppId(subAppId);
			setLoginType(loginType);
		}

		/**
		 * Token form: sets code, token, openid, expire time and login type only, so nameAccount
		 * reads null and the action and app ids read 0.
		 */
		public AuthArgs(String code, String token, String openid, long exptime,
				int loginType) {
			setCode(code);
			setToken(token);
			setOpenId(openid);
			setExpireTime(exptime);
			setLoginType(loginType);
		}

		/**
		 * Intent form: the Intent goes in as a Parcelable under "extraData" via setAuthData, and
		 * the "data" byte array stays null.
		 */
		public AuthArgs(String account, int action, Intent authData,
				long srcAppId, long appId, long subAppId) {
			setNameAccount(account);
			setAction(action);
			setAuthData(authData);
			setSrcAppId(srcAppId);
			setAppId(appId);
			setSubAppId(subAppId);
		}

		public AuthArgs() {

		}

		public byte[] getBusiBuff() {
			return data.getByteArray(T_BUSI_BUFF);
		}

		public void setBusiBuff(byte[] busiBuff) {
			data.putByteArray(T_BUSI_BUFF, busiBuff);
		}

		public String getOpenId() {
			return data.getString(T_OPENID);
		}

		public void setOpenId(String openid) {
			data.putString(T_OPENID, openid);
		}

		public String getCode() {
			return data.getString(T_CODE);
		}

		public void setCode(String code) {
			data.putString(T_CODE, code);
		}

		public String getNameAccount() {
			return data.getString(T_NAMEACCOUNT);
		}

		public void setNameAccount(String val) {
			data.putString(T_NAMEACCOUNT, val);
		}

		public int getAction() {
			return data.getInt(T_ACTION);
		}

		public void setAction(int val) {
			data.putInt(T_ACTION, val);
		}

		public byte[] getData() {
			return data.getByteArray(T_DATA);
		}

		public void setData(byte[] val) {
			data.putByteArray(T_DATA, val);
		}

		public long getSrcAppId() {
			return data.getLong(T_SRCAPPID);
		}

		public void setSrcAppId(long val) {
			data.putLong(T_SRCAPPID, val);
		}

		public long getAppId() {
			return data.getLong(T_APPID);
		}

		public void setAppId(long val) {
			data.putLong(T_APPID, val);
		}

		public long getSubAppId() {
			return data.getLong(T_SUBAPPID);
		}

		public void setSubAppId(long val) {
			data.putLong(T_SUBAPPID, val);
		}

		public void setLoginType(int val) {
			data.putInt(T_LOGIN_TYPE, val);
		}

		public int getLoginType() {
			return data.getInt(T_LOGIN_TYPE);
		}

		public int getAuthType() {
			return data.getInt(T_AUTH_TYPE);
		}

		public void setAuthType(int val) {
			data.putInt(T_AUTH_TYPE, val);
		}

		public String getToken() {
			return data.getString(T_TOKEN);
		}

		public void setToken(String val) {
			data.putString(T_TOKEN, val);
		}

		public long getExpireTime() {
			return data.getLong(T_EXPIRE_TIME);
		}

		public void setExpireTime(long val) {
			data.putLong(T_EXPIRE_TIME, val);
		}

		public void setDomain(ArrayList<String> val) {
			data.putStringArrayList(T_DOMAIN, val);
		}

		/**
		 * Returns null, not an empty list, when no domains were stored.
		 */
		public ArrayList<String> getDomain() {
			return data.getStringArrayList(T_DOMAIN);
		}

		public Intent getAuthData() {
			// The cast throws ClassCastException if another Parcelable type sits under
			// "extraData".
			return (Intent) data.getParcelable(T_EXTRA_DATA);
		}

		public void setAuthData(Intent val) {
			data.putParcelable(T_EXTRA_DATA, val);
		}
	}

	/**
	 * Registration request; each field maps to one bundle key, with numbers reading 0 and strings
	 * null when unset.
	 */
	public static final class RegArgs extends RemoteData {
		private static final String T_NAMEACCOUNT = "nameAccount";
		private static final String T_APPID = "appId";
		private static final String T_ACTION = "action";
		private static final String T_TYPE = "type";
		private static final String T_MOBILE = "mobile";
		private static final String T_APPNAME = "appName";
		private static final String T_APPVERSION = "appVersion";
		private static final String T_COUNTRY = "country";
		private static final String T_LANGUAGE = "language";
		private static final String T_SIGPICTYPE = "sigPicType";
		private static final String T_CHECKMSG = "checkMsg";
		private static final String T_CGIMSG = "cgiMsg";
		private static final String T_PASSWORD = "password";

		public RegArgs(Bundle data) {
			super(data);
		}

		public RegArgs() {

		}

		public String getNameAccount() {
			return data.getString(T_NAMEACCOUNT);
		}

		public void setNameAccount(String val) {
			data.putString(T_NAMEACCOUNT, val);
		}

		public long getAppId() {
			return data.getLong(T_APPID);
		}

		public void setAppId(long val) {
			data.putLong(T_APPID, val);
		}

		public int getAction() {
			return data.getInt(T_ACTION);
		}

		public void setAction(int val) {
			data.putInt(T_ACTION, val);
		}

		public int getType() {
			return data.getInt(T_TYPE);
		}

		public void setType(int val) {
			data.putInt(T_TYPE, val);
		}

		public String getMobile() {
			return data.getString(T_MOBILE);
		}

		public void setMobile(String val) {
			data.putString(T_MOBILE, val);
		}

		public String getAppName() {
			return data.getString(T_APPNAME);
		}

		public void setAppName(String val) {
			data.putString(T_APPNAME, val);
		}

		public String getAppVersion() {
			return data.getString(T_APPVERSION);
		}

		public void setAppVersion(String val) {
			data.putString(T_APPVERSION, val);
		}

		/**
		 * Country and language are int codes, not strings; both read 0 when unset.
		 */
		public int getCountry() {
			return data.getInt(T_COUNTRY);
		}

		public void setCountry(int val) {
			data.putInt(T_COUNTRY, val);
		}

		public int getLanguage() {
			return data.getInt(T_LANGUAGE);
		}

		public void setLanguage(int val) {
			data.putInt(T_LANGUAGE, val);
		}

		public int getSigPicType() {
			return data.getInt(T_SIGPICTYPE);
		}

		public void setSigPicType(int val) {
			data.putInt(T_SIGPICTYPE, val);
		}

		public String getCheckMsg() {
			return data.getString(T_CHECKMSG);
		}

		public void setCheckMsg(String checkMsg) {
			data.putString(T_CHECKMSG, checkMsg);
		}

		public String getCgiMsg() {
			return data.getString(T_CGIMSG);
		}

		public void setCgiMsg(String cgiMsg) {
			data.putString(T_CGIMSG, cgiMsg);
		}

		public String getPassword() {
			return data.getString(T_PASSWORD);
		}

		public void setPassword(String psw) {
			data.putString(T_PASSWORD, psw);
		}
	}

	/**
	 * Registration result whose fields can all be set in one constructor call or one by one.
	 */
	public static final class RegResult extends RemoteData {
		private static final String T_ACTION = "action";
		private static final String T_ERRCODE = "errCode";
		private static final String T_HASERROR = "hasError";
		private static final String T_TYPE = "type";
		private static final String T_MSG = "msg";
		private static final String T_NEXTCHKTIME = "nextChkTime";
		private static final String T_TOTALTIME = "totalTime";
		private static final String T_UIN = "uin";
		private static final String T_SUPERSIG = "superSig";
		private static final String T_MOBILE = "mobile";
		private static final String T_URL = "url";
		private static final String T_PIC = "pic";

		/**
		 * Fills all twelve fields; errCode is stored through setRetCode under "errCode", so it is
		 * read back with getRetCode.
		 */
		public RegResult(int action, int hasError, int errCode, int type,
				String msg, int nextChkTime, int totalTime, long uin,
				byte[] superSig, String mobile, String url, byte[] pic) {
			setAction(action);
			setRetCode(errCode);
			setHasError(hasError);
			setType(type);
			setMsg(msg);
			setNextChkTime(nextChkTime);
			setTotalTime(totalTime);
			setUin(uin);
			setSuperSig(superSig);
			setMobile(mobile);
			setUrl(url);
			setPic(pic);
		}
		
		public RegResult() {

		}

		public RegResult(Bundle data) {
			super(data);
		}

		public int getAction() {
			return data.getInt(T_ACTION);
		}

		public void setAction(int val) {
			data.putInt(T_ACTION, val);
		}

		public int getRetCode() {
			return data.getInt(T_ERRCODE);
		}

		public void setRetCode(int val) {
			data.putInt(T_ERRCODE, val);
		}

		/**
		 * Int flag like RegGidResult.hasError; 0 when never set.
		 */
		public int hasError() {
			return data.getInt(T_HASERROR);
		}

		public void setHasError(int val) {
			data.putInt(T_HASERROR, val);
		}

		public int getType() {
			return data.getInt(T_TYPE);
		}

		public void setType(int val) {
			data.putInt(T_TYPE, val);
		}

		public String getMsg() {
			return data.getString(T_MSG);
		}

		public void setMsg(String val) {
			data.putString(T_MSG, val);
		}

		/**
		 * nextChkTime and totalTime are plain ints; no unit is fixed by this class.
		 */
		public int getNextChkTime() {
			return data.getInt(T_NEXTCHKTIME);
		}

		public void setNextChkTime(int val) {
			data.putInt(T_NEXTCHKTIME, val);
		}

		public int getTotalTime() {
			return data.getInt(T_TOTALTIME);
		}

		public void setTotalTime(int val) {
			data.putInt(T_TOTALTIME, val);
		}

		public long getUin() {
			return data.getLong(T_UIN);
		}

		public void setUin(long val) {
			data.putLong(T_UIN, val);
		}

		public byte[] getSuperSig() {
			return data.getByteArray(T_SUPERSIG);
		}

		public void setSuperSig(byte[] val) {
			data.putByteArray(T_SUPERSIG, val);
		}

		public String getMobile() {
			return data.getString(T_MOBILE);
		}

		public void setMobile(String val) {
			data.putString(T_MOBILE, val);
		}

		public String getUrl() {
			return data.getString(T_URL);
		}

		public void setUrl(String val) {
			data.putString(T_URL, val);
		}

		public byte[] getPic() {
			return data.getByteArray(T_PIC);
		}

		public void setPic(byte[] val) {
			data.putByteArray(T_PIC, val);
		}
	}

	/**
	 * Request carrying an account name, app id, action, close flag, a code string and an int
	 * version.
	 */
	public static final class StatePassArgs extends RemoteData {
		private static final String T_NAMEACCOUNT = "nameAccount";
		private static final String T_APPID = "appId";
		private static final String T_ACTION = "action";
		private static final String T_CLOSE = "close";
		private static final String T_CODE = "code";
		private static final String T_VERSION = "version";

		public StatePassArgs(Bundle data) {
			super(data);
		}

		public StatePassArgs() {

		}

		public String getNameAccount() {
			return data.getString(T_NAMEACCOUNT);
		}

		public void setNameAccount(String val) {
			data.putString(T_NAMEACCOUNT, val);
		}

		public long getAppId() {
			return data.getLong(T_APPID);
		}

		public void setAppId(long val) {
			data.putLong(T_APPID, val);
		}

		public int getAction() {
			return data.getInt(T_ACTION);
		}

		public void setAction(int val) {
			data.putInt(T_ACTION, val);
		}

		public boolean isClose() {
			return data.getBoolean(T_CLOSE);
		}

		public void setClose(boolean val) {
			data.putBoolean(T_CLOSE, val);
		}

		public String getCode() {
			return data.getString(T_CODE);
		}

		public void setCode(String val) {
			data.putString(T_CODE, val);
		}

		public int getVersion() {
			return data.getInt(T_VERSION);

		}

		public void setVersion(int val) {
			data.putInt(T_VERSION, val);
		}
	}

	/**
	 * App name and error message travel as byte arrays, not Strings; turning them into text is
	 * left to the reader.
	 */
	public static final class StatePassResult extends RemoteData {
		private static final String T_ACTION = "action";
		private static final String T_RESULTCODE = "resultCode";
		private static final String T_USERACCOUNT = "userAccount";
		private static final String T_APPNAME = "appName";
		private static final String T_ERRMSG = "errMsg";

		/**
		 * Stores the five values; a null appName or errMsg leaves a null entry, which the getters
		 * return as null.
		 */
		public StatePassResult(int action, String userAccount, byte[] appName,
				byte[] errMsg, int resultCode) {
			setAction(action);
			setUserAccount(userAccount);
			setAppName(appName);
			setErrMsg(errMsg);
			setResultCode(resultCode);
		}

		public StatePassResult() {

		}

		public StatePassResult(Bundle data) {
			super(data);
		}

		public int getAction() {
			return data.getInt(T_ACTION);
		}

		public void setAction(int val) {
			data.putInt(T_ACTION, val);
		}

		public int getResultCode() {
			return data.getInt(T_RESULTCODE);
		}

		public void setResultCode(int val) {
			data.putInt(T_RESULTCODE, val);
		}

		public String getUserAccount() {
			return data.getString(T_USERACCOUNT);
		}

		public void setUserAccount(String val) {
			data.putString(T_USERACCOUNT, val);
		}

		public byte[] getAppName() {
			return data.getByteArray(T_APPNAME);
		}

		public void setAppName(byte[] val) {
			data.putByteArray(T_APPNAME, val);
		}

		public byte[] getErrMsg() {
			return data.getByteArray(T_ERRMSG);
		}

		public void setErrMsg(byte[] val) {
			data.putByteArray(T_ERRMSG, val);
		}
	}

	/**
	 * Log report request: account, title, content, a start and end time, category, info and an
	 * extra string map.
	 */
	public static final class ReportLogArgs extends RemoteData {
		private static final String T_ACCOUNTUIN = "accountUin";
		private static final String T_UID = "uid";
		private static final String T_TITLE = "title";
		private static final String T_CONTENT = "content";
		private static final String T_STARTTIME = "starttime";
		private static final String T_ENDTIME = "endtime";
		private static final String T_CATEGORY = "category";
		private static final String T_INFO = "info";
		/**
		 * The extra map is kept as two parallel string lists under these keys; setExternMap
		 * flattens it, and getExternMap pairs the entries back up by index.
		 */
		private static final String T_EXTERNMAPKEY = "externMapKey";
		private static final String T_EXTERNMAPVALUE = "externMapValue";

		public ReportLogArgs(Bundle data) {
			super(data);

		}

		public ReportLogArgs() {

		}

		/**
		 * Leaves out uid, category, info and the extra map.
		 */
		public String toString() {
			return "ReportLogArgs [uin=" + getAccountUin() + ", title="
					+ getTitle() + ", content=" + getContent() + ", starttime="
					+ getStartTime() + ", endtime=" + getEndTime() + "]";
		}

		public long getAccountUin() {
			return data.getLong(T_ACCOUNTUIN);
		}

		public void setAccountUin(long val) {
			data.putLong(T_ACCOUNTUIN, val);
		}

		public String getTitle() {
			return data.getString(T_TITLE);
		}

		public void setTitle(String val) {
			data.putString(T_TITLE, val);
		}

		public String getContent() {
			return data.getString(T_CONTENT);
		}

		public void setContent(String val) {
			data.putString(T_CONTENT, val);
		}

		public long getStartTime() {
			return data.getLong(T_STARTTIME);
		}

		public void setStartTime(long val) {
			data.putLong(T_STARTTIME, val);
		}

		public long getEndTime() {
			return data.getLong(T_ENDTIME);
		}

		public void setEndTime(long val) {
			data.putLong(T_ENDTIME, val);
		}

		public String getUid() {
			return data.getString(T_UID);
		}

		public void setUid(String val) {
			data.putString(T_UID, val);
		}

		public String getCategory() {
			return data.getString(T_CATEGORY);
		}

		public void setCategory(String val) {
			data.putString(T_CATEGORY, val);
		}

		public String getInfo() {
			return data.getString(T_INFO);
		}

		public void setInfo(String value) {
			data.putString(T_INFO, value);
		}

		/**
		 * Flattens externMap into key and value lists in its iteration order, skipping pairs whose
		 * key or value is null or empty. For example, {a=1, b=, c=3} stores keys [a, c] and values
		 * [1, 3], in the order the HashMap iterates.
		 */
		public void setExternMap(HashMap<String, String> externMap) {
			// Null or empty input returns without touching data, so lists stored by an earlier
			// call stay in place.
			if (externMap == null || externMap.isEmpty()) {
				return;
			}

			ArrayList<String> externMapKeyArray = new ArrayList<String>();
			ArrayList<String> externMapValueArray = new ArrayList<String>();

			Iterator iter = externMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry pairs = (Map.Entry) iter.next();
				String key = (String) pairs.getKey();
				String value = (String) pairs.getValue();
				// TextUtils.isEmpty is true for both null and zero-length strings, so such entries
				// never reach the lists.
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}
				externMapKeyArray.add(key);
				externMapValueArray.add(value);
			}

			// Written only if at least one pair survived; if every entry was skipped, earlier
			// lists are kept. The two lists grow together, so their sizes match here.
			if (!externMapKeyArray.isEmpty()
					&& (externMapKeyArray.size() == externMapValueArray.size())) {
				data.putStringArrayList(T_EXTERNMAPKEY, externMapKeyArray);
				data.putStringArrayList(T_EXTERNMAPVALUE, externMapValueArray);
			}
		}

		/**
		 * Builds a new map on every call and never returns null.
		 */
		public HashMap<String, String> getExternMap() {
			HashMap<String, String> externMap = new HashMap<String, String>();
			ArrayList<String> externMapKeyArray = data
					.getStringArrayList(T_EXTERNMAPKEY);
			ArrayList<String> externMapValueArray = data
					.getStringArrayList(T_EXTERNMAPVALUE);
			// Missing lists, or lists of different lengths in a bundle built elsewhere, yield an
			// empty map.
			if ((externMapKeyArray != null)
					&& (externMapValueArray != null)
					&& (externMapKeyArray.size() == externMapValueArray.size())) {
				// Pairs entries by index; a key that appears twice in the list keeps its last
				// value.
				for (int i = 0; i < externMapKeyArray.size(); i++) {
					externMap.put(externMapKeyArray.get(i),
							externMapValueArray.get(i));
				}
			}
			return externMap;
		}
	}
}
