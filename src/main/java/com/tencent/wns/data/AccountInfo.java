package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.util.DataUtils;

/**
 * One account known to WNS: its name, uin, user id and the profile fields kept in the UserInfo
 * table. Accounts sort by login time, oldest first, and are equal when name and uin are.
 */
public final class AccountInfo implements Parcelable, Comparable<AccountInfo> {
	private String nameAccount;
	private long uin;
	private UserId userId;
	private int loginType;
	private long loginTime;
	private int age;
	private int gender = -1;
	private int faceId;
	private String nickName;
	private byte[] a1;
	private byte[] skey;
	private int localLoginType;
	private boolean register;
	private String city;
	private String country;
	private boolean closed;
	private String logo;
	private String province;
	private String openId;

	public AccountInfo() {

	}

	public AccountInfo(String nameAccount, String uinStr, int loginType, long loginTime, int age,
			int gender, int faceId, String nickName, byte[] a1Sig, byte[] skey) {
		setNameAccount(nameAccount);
		setUinStr(uinStr);
		setLoginType(loginType);
		setLoginTime(loginTime);
		setAge(age);
		setGender(gender);
		setFaceId(faceId);
		setNickName(nickName);
		setA1(a1Sig);
		setSkey(skey);
	}

	public String getNameAccount() {
		return nameAccount;
	}

	public void setNameAccount(String nameAccount) {
		this.nameAccount = nameAccount;
	}

	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public String getUinStr() {
		return String.valueOf(uin);
	}

	/**
	 * A missing or non-numeric uin string gives uin 0.
	 */
	public void setUinStr(String uinStr) {
		try {
			this.uin = Long.parseLong(uinStr);
		} catch (Exception e) {
			this.uin = 0;
		}
	}

	public UserId getUserId() {
		return userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}

	public String getUid() {
		return userId == null ? null : userId.uid;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * 1 male, 0 female, -1 unknown
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getFaceId() {
		return faceId;
	}

	public void setFaceId(int faceId) {
		this.faceId = faceId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public byte[] getA1() {
		return a1;
	}

	public void setA1(byte[] a1) {
		this.a1 = a1;
	}

	public byte[] getSkey() {
		return skey;
	}

	public void setSkey(byte[] skey) {
		this.skey = skey;
	}

	public int getLocalLoginType() {
		return localLoginType;
	}

	public void setLocalLoginType(int localLoginType) {
		this.localLoginType = localLoginType;
	}

	public boolean isRegister() {
		return register;
	}

	public void setRegister(boolean register) {
		this.register = register;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	@Override
	public int compareTo(AccountInfo another) {
		if (loginTime == another.loginTime) {
			return 0;
		}
		return loginTime < another.loginTime ? -1 : 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AccountInfo other = (AccountInfo) obj;
		if (uin != other.uin)
			return false;
		return nameAccount == null ? other.nameAccount == null : nameAccount.equals(other.nameAccount);
	}

	@Override
	public int hashCode() {
		return (int) (uin ^ (uin >>> 32)) * 31 + (nameAccount == null ? 0 : nameAccount.hashCode());
	}

	@Override
	public String toString() {
		return "AccountInfo [nameAccount=" + nameAccount + ", uin=" + uin + ", userId=" + userId
				+ ", loginType=" + loginType + ", localLoginType=" + localLoginType
				+ ", loginTime=" + loginTime + ", nickName=" + nickName + ", register=" + register
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nameAccount);
		dest.writeLong(uin);
		dest.writeParcelable(userId, flags);
		dest.writeInt(loginType);
		dest.writeLong(loginTime);
		dest.writeInt(age);
		dest.writeInt(gender);
		dest.writeInt(faceId);
		dest.writeString(nickName);
		DataUtils.writeParcelBytes(dest, a1);
		DataUtils.writeParcelBytes(dest, skey);
		dest.writeInt(localLoginType);
		dest.writeInt(register ? 1 : 0);
		dest.writeString(city);
		dest.writeString(country);
		dest.writeInt(closed ? 1 : 0);
		dest.writeString(logo);
		dest.writeString(province);
		dest.writeString(openId);
	}

	public void readFromParcel(Parcel source) {
		nameAccount = source.readString();
		uin = source.readLong();
		userId = source.readParcelable(UserId.class.getClassLoader());
		loginType = source.readInt();
		loginTime = source.readLong();
		age = source.readInt();
		gender = source.readInt();
		faceId = source.readInt();
		nickName = source.readString();
		a1 = DataUtils.readParcelBytes(source);
		skey = DataUtils.readParcelBytes(source);
		localLoginType = source.readInt();
		register = source.readInt() != 0;
		city = source.readString();
		country = source.readString();
		closed = source.readInt() != 0;
		logo = source.readString();
		province = source.readString();
		openId = source.readString();
	}

	public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
		public AccountInfo createFromParcel(Parcel source) {
			AccountInfo obj = new AccountInfo();
			obj.readFromParcel(source);
			return obj;
		}

		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};
}
