package com.tencent.wns.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.wns.data.Const.BusinessType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The object of client, it describe a client atrributes.
 * 
 */
public final class Client  implements Parcelable{

	/** The application id */
	private int appId = 0;
	private String version = "N/A";
	private String channelId = "N/A";
	private String appKey = "N/A";
	private boolean isQuickVerification = false;
	private int whichDns = 0;
	private BusinessType business = Const.BusinessType.SIMPLE;
	/**
	 * Each new instance takes the next value of the static counter, starting at 1. fromString and
	 * readFromParcel overwrite it, yet instances built by CREATOR or from a saved string still use
	 * up a counter value.
	 */
	private int id = idGen.incrementAndGet();
	private static AtomicInteger idGen = new AtomicInteger();
		
	private int loginType = 2;
	
	public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {

		@Override
		public Client createFromParcel(Parcel source) {
			Client c = new Client();
			c.readFromParcel(source);
			return c;
		}

		@Override
		public Client[] newArray(int size) {
			return new Client[size];
		}
	};
	
	/** default constructor */
	public Client()
	{
		
	}
	
	public Client(String saved)
	{
		// A fresh id is assigned first. fromString replaces it only when saved has at least 9
		// fields, and otherwise every default stays.
		fromString(saved);
	}
	/*
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality depends on appId alone, matching hashCode. Clients that differ only in id,
		// version or other fields are equal.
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
	
	public void fromString(String saved)
	{
		
		// toString ends with ";", and split drops trailing empty strings, so a saved string yields
		// exactly 9 elements. Text containing ";" in version, channelId or appKey shifts every
		// later field. A null saved string throws here.
		String[] elements = saved.split(";");
		
		if (elements == null || elements.length < 9) return;
		
		
	    id = Convert.strToInt(elements[0], -1);
		setAppId(Convert.strToInt(elements[1], 0));
		setVersion(elements[2]);
		setChannelId(elements[3]);
		setAppKey(elements[4]);
		setBusiness(BusinessType.fromOrdinal(Convert.strToInt(elements[5], 0)));
		setLoginType(Convert.strToInt(elements[6], -1));
		setQuickVerificationMode(Convert.strToInt(elements[7], 0) != 0);	
		// setWhichDns also writes shared preferences, so restoring from a string persists whichDns
		// as a side effect.
		setWhichDns(Convert.strToInt(elements[8], 0));
	}

	/**
	 * Get client id.
	 * 
	 * @return The application id.
	 */
	public int getAppId() {
		return appId;
	}

	/**
	 * Get the biz of the client.
	 * 
	 * @return This client's purpose.
	 */
	public BusinessType getBusiness() {
		return business;
	}

	/**
	 * Get the id of the client.On client side, this id may change.
	 * 
	 * @return The id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Get the version of the client.
	 * 
	 * @return The version.
	 */
	public String getVersion() {
		return version;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return appId;
	}

	/**
	 * Set the id of the application.
	 * 
	 * @param appId
	 *            The application id.
	 */
	public void setAppId(int appId) {
		this.appId = appId;
	}

	/**
	 *Set the business type of the client.
	 * 
	 * @param business The biz type.
	 */
	public void setBusiness(BusinessType business) {
		this.business = business;
	}

	/**
	 * Set the version of the client.
	 * 
	 * @param version
	 *            The version.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Get the login type.
	 * 
	 * @return login type
	 */
	public int getLoginType() {
		return loginType;
	}

	/**
	 * Set the login type.
	 * 
	 * @param loginType
	 *            the login type
	 */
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
	
	public boolean isQuickVerificationMode() {
		return isQuickVerification;
	}

	public void setQuickVerificationMode(boolean isQuickVerification) {
		this.isQuickVerification = isQuickVerification;
	}
	
	public int getWhichDns() {
		return whichDns;
	}

	/**
	 * Every call stores the value under "whichDns" in the WNS shared preferences with a
	 * synchronous commit, including calls from fromString and readFromParcel.
	 */
	public void setWhichDns(int whichDns) {
		this.whichDns = whichDns;
		SharedPreferences settings = Global.getSharedPreferencesForWns();
		SharedPreferences.Editor edit  = settings.edit();
		edit.putInt("whichDns", whichDns);
		edit.commit();
	}

	/**
	 * Serialize this Client as ";"-separated fields, readable by fromString.
	 * 
	 * @return The saved form of this client.
	 */
	@Override
	public String toString() {
		// The field order must match fromString's indexes. For example, id 3, appId 1000, version
		// "1.0", default channelId and appKey, business ordinal 0, loginType 2, quick mode off and
		// whichDns 0 give "3;1000;1.0;N/A;N/A;0;2;0;0;".
		StringBuilder sb = new StringBuilder();
		sb.append(id);
		sb.append(";");
		sb.append(appId);
		sb.append(";");
		sb.append(version);
		sb.append(";");
		sb.append(channelId);
		sb.append(";");
		sb.append(appKey);
		sb.append(";");
		sb.append(business.ordinal());
		sb.append(";");
		sb.append(loginType);
		sb.append(";");
		sb.append(isQuickVerification ? "1" : "0");
		sb.append(";");
		sb.append(whichDns);
		sb.append(";");
		
		
		
		
		return sb.toString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match readFromParcel. The quick-mode flag travels as one byte, 1 or 0.
		dest.writeInt(id);
		dest.writeInt(this.getAppId());
		dest.writeString(this.getVersion());
		dest.writeString(channelId);
		dest.writeString(appKey);
		business.writeToParcel(dest);
		dest.writeInt(loginType);
		dest.writeByte((byte) (isQuickVerification ? 1 : 0));
		dest.writeInt(whichDns);
	}

	public void readFromParcel(Parcel source) {
		id = source.readInt();
		setAppId(source.readInt());
		setVersion(source.readString());
		setChannelId(source.readString());
		setAppKey(source.readString());
		setBusiness(Const.BusinessType.fromParcel(source));
		loginType = source.readInt();
		setQuickVerificationMode(source.readByte() != 0);
		setWhichDns(source.readInt());

	}
}
