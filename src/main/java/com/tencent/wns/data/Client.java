/*
 * Describes one application using WNS (app id, release, version strings, business type, channel,
 * app key, login type and DNS choice) and converts it to and from a Parcel and a ';'-separated
 * string. Every instance takes an increasing id from a process-wide counter at construction, and
 * both restore paths overwrite it with the saved id. Setting whichDns also writes the value to the
 * WNS shared preferences, so readFromParcel, CREATOR and a full fromString persist it as a side
 * effect. Equality and hashCode depend only on appId.
 */
package com.tencent.wns.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.wns.data.Const.BusinessType;

import java.util.concurrent.atomic.AtomicInteger;

public final class Client implements Parcelable, java.io.Serializable {
	private int appId = 0;
	private int release = 0;
	private String version = "N/A";
	private String build = "N/A";
	private String QUA = "N/A";
	private int syncAppId = 0;	
	private BusinessType business = BusinessType.SIMPLE;
	private String channelId = "N/A";
	private String appKey = "N/A";
	private boolean isQuickVerification = false;
	/**
	 * Statics initialize before any instance, so idGen exists when this runs: the first Client in
	 * a process gets 1, the next 2, and so on. Instances built by CREATOR or the string
	 * constructor still use up a number before their saved id replaces it.
	 */
	private int id = idGen.incrementAndGet();
	private static AtomicInteger idGen = new AtomicInteger();
	//登录类型，默认是匿名登录
	private int loginType = Const.LoginType.ANONYMOUS;
	/**
	 * The default 0 is not written to preferences; only setWhichDns persists a value.
	 */
	private int whichDns = 0;

	public Client() {

	}
	
	/**
	 * Goes through fromString, so the saved string needs at least six fields. id keeps the fresh
	 * counter value unless all thirteen fields are present.
	 */
	public Client(String savedInstance) {
		fromString(savedInstance);
	}

	/**
	 * Delegates with BusinessType.SIMPLE as the business type.
	 */
	public Client(int appId, int release, String version, String buildTime,
			String QUA, int syncAppId) {
		this(appId, release, version, buildTime, QUA, syncAppId,
				BusinessType.SIMPLE);
	}

	public Client(int appId, int release, String version, String buildTime,
			String QUA, int syncAppId, BusinessType buss) {
		this.appId = appId;
		this.release = release;
		this.version = version;
		this.build = buildTime;
		this.QUA = QUA;
		this.syncAppId = syncAppId;
		this.business = buss;
	}

	/**
	 * Reads in exactly writeToParcel's order, which differs from toString's: syncAppId is last
	 * here but sixth in the string. business comes through BusinessType.fromParcel, so an
	 * out-of-range ordinal leaves it null.
	 */
	public void readFromParcel(Parcel source) {
		setAppId(source.readInt());
		setRelease(source.readInt());
		setVersion(source.readString());
		setBuild(source.readString());
		setQUA(source.readString());
		setBusiness(BusinessType.fromParcel(source));
		id = source.readInt();
		setChannelId(source.readString());
		setAppKey(source.readString());
		loginType = source.readInt();
		setQuickVerificationMode(source.readByte() != 0);
		setWhichDns(source.readInt());
		setSyncAppId(source.readInt());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getAppId());
		dest.writeInt(getRelease());
		dest.writeString(getVersion());
		dest.writeString(getBuild());
		dest.writeString(getQUA());
		business.writeToParcel(dest);
		dest.writeInt(id);
		dest.writeString(channelId);
		dest.writeString(appKey);
		dest.writeInt(loginType);
		dest.writeByte((byte) (isQuickVerification ? 1 : 0));
		dest.writeInt(whichDns);
		dest.writeInt(syncAppId);
	}

	public int describeContents() {
		return 0;
	}

	public static final Creator<Client> CREATOR = new Creator<Client>() {
		public Client createFromParcel(Parcel source) {
			Client obj = new Client();
			obj.readFromParcel(source);
			return obj;
		}

		public Client[] newArray(int size) {
			return new Client[size];
		}
	};
	
	/**
	 * Fields are separated by ';' with a trailing ';', and the business type is written as its
	 * ordinal. For example, appId 1000, release 2, version "1.0", build "b", QUA "Q", syncAppId 0
	 * and SIMPLE begin with "1000;2;1.0;b;Q;0;0;"; id, channelId, appKey, loginType, the quick
	 * verification flag (1/0) and whichDns follow. Any ';' inside a value shifts every later field.
	 */
	public String toString() {
		return "" + appId + ";" + 
		       release + ";" + 
				version + ";" + 
		       build + ";" + 
		       QUA + ";" + 
				syncAppId + ";" +
				business.ordinal() + ";" +
				id + ";" +
				channelId + ";" +
				appKey + ";" +
				loginType + ";" +
				(isQuickVerification ? "1" : "0") + ";" +
				whichDns + ";";
	}
	
	/**
	 * split(";") drops the empty element left by the trailing ';', so a full string yields 13
	 * elements. Elements 0 to 5 are read unconditionally, and fewer than six throws
	 * ArrayIndexOutOfBoundsException. For example, "1000;2;1.0;b;Q;0;" splits into 6 elements, so
	 * business falls back to SIMPLE and id, channelId, appKey, loginType, the quick verification
	 * flag and whichDns keep their current values.
	 */
	public void fromString(String savedInstance) {
		String[] fields = savedInstance.split(";");
		setAppId(Convert.strToInt(fields[0], 0));
		setRelease(Convert.strToInt(fields[1], 0));
		setVersion(fields[2]);
		setBuild(fields[3]);
		setQUA(fields[4]);
		setSyncAppId(Convert.strToInt(fields[5], 0));
		// With seven or more elements, the business ordinal goes through fromOrdinal, so an
		// ordinal outside the enum leaves business null.
		if (fields.length > 6)
			setBusiness(BusinessType.fromOrdinal(Convert.strToInt(fields[6], -1)));
		else
			setBusiness(BusinessType.SIMPLE);
		// This block needs all 13 elements. A string with 8 to 12 elements sets only the first
		// seven fields and leaves the rest unchanged.
		if (fields.length > 12) {
			id = Convert.strToInt(fields[7], -1);
			setChannelId(fields[8]);
			setAppKey(fields[9]);
			setLoginType(Convert.strToInt(fields[10], -1));
			setQuickVerificationMode(Convert.strToInt(fields[11], 0) != 0);
			setWhichDns(Convert.strToInt(fields[12], 0));
		}
	}
	
	/**
	 * Only appId is compared, so two Clients that differ in version, login type or id are still
	 * equal. hashCode returns appId to stay consistent with this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Client other = (Client) obj;
		if (appId != other.appId)
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return appId;
	}
	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getRelease() {
		return release;
	}

	public void setRelease(int release) {
		this.release = release;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String buildTime) {
		this.build = buildTime;
	}

	public String getQUA() {
		return QUA;
	}

	public void setQUA(String QUA) {
		this.QUA = QUA;
	}

	public int getSyncAppId() {
		return syncAppId;
	}

	public void setSyncAppId(int syncId) {
		this.syncAppId = syncId;
	}

	public BusinessType getBusiness() {
		return business;
	}

	public void setBusiness(BusinessType business) {
		this.business = business;
	}

	public int getId() {
		return id;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setQuickVerificationMode(boolean isQuickVerification) {
		this.isQuickVerification = isQuickVerification;
	}

	public boolean isQuickVerificationMode() {
		return isQuickVerification;
	}

	public int getWhichDns() {
		return whichDns;
	}

	// also persists the value into the WNS shared preferences
	public void setWhichDns(int whichDns) {
		this.whichDns = whichDns;
		// commit writes synchronously on the calling thread. It runs on every call, including each
		// restore from a Parcel or a full string.
		SharedPreferences.Editor editor = Global.getSharedPreferencesForWns().edit();
		editor.putInt("whichDns", whichDns);
		editor.commit();
	}
}
