/*
 * A profile record of six strings and a closed flag, with three encodings: a '#'-joined plain
 * string, a '#'-joined string of hex-encoded fields, and a Parcel. Each encoder has a matching
 * decoder, so any change to the fields must be made in both halves of every pair.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.data.Convert;

public class UserInfoObj implements Parcelable {
	private String nickName;
	private String gender;
	private String country;
	private String province;
	private String city;
	private String logo;
	private boolean isClosed;

	public UserInfoObj() {}

	public UserInfoObj(String nickname, String gender, String country, String province, String city, String logo, boolean isClosed) {
		this.nickName = nickname;
		this.gender = gender;
		this.country = country;
		this.province = province;
		this.city = city;
		this.logo = logo;
		this.isClosed = isClosed;
	}

	@Deprecated
	public String toString(){
		// Fields are joined in a fixed order. A null field prints as "null", so fromFormatedStr
		// reads it back as that four-letter string, not as null.
		return "" + nickName + "#"
				+ gender + "#"
				+ country + "#"
				+ province + "#"
				+ city + "#"
				+ logo + "#"
				+ (isClosed?"1":"0");
	}

	@Deprecated
	public String toFormatedStr(){
		return toString() ;
	}

	public static UserInfoObj fromFormatedStr(String fromStr){
		if(fromStr == null || fromStr.length() == 0)
			return null ;
		String[] parts = fromStr.split("#") ;
		// A field that contains '#' splits into extra parts: a nickname of "a#b" makes eight
		// parts, and the parse returns null.
		if(parts.length != 7)
			return null ;
		UserInfoObj ret = new UserInfoObj() ;
		ret.setNickName(parts[0]) ;
		ret.setGender(parts[1]) ;
		ret.setCountry(parts[2]) ;
		ret.setProvince(parts[3]) ;
		ret.setCity(parts[4]) ;
		ret.setLogo(parts[5]) ;
		ret.setClosed(parts[6].equals("1")) ;
		return ret ;
	}

	/**
	 * Each field is hex-encoded, so a '#' inside a value can no longer break the split; a null
	 * field leaves its segment empty.
	 */
	public String toSafeFormatedStr() {
		StringBuilder buf = new StringBuilder();

		if ( nickName != null ) {
			buf.append( Convert.bytesToHexStr( nickName.getBytes()));
		}
		buf.append( "#" );

		if ( gender != null ) {
			buf.append( Convert.bytesToHexStr( gender.getBytes()));
		}
		buf.append( "#" );

		if ( country != null ) {
			buf.append( Convert.bytesToHexStr( country.getBytes()));
		}
		buf.append( "#" );

		if ( province != null ) {
			buf.append( Convert.bytesToHexStr( province.getBytes()));
		}
		buf.append( "#" );

		if ( city != null ) {
			buf.append( Convert.bytesToHexStr( city.getBytes()));
		}
		buf.append( "#" );

		if ( logo != null ) {
			buf.append( Convert.bytesToHexStr( logo.getBytes()));
		}
		buf.append( "#" );

		// The flag is always written, unlike the optional fields. A null logo therefore leaves an
		// empty segment in the middle, which String.split keeps, rather than a trailing one it
		// would drop.
		buf.append( Convert.bytesToHexStr( isClosed ? "1".getBytes() : "0".getBytes()));

		return buf.toString();
	}

	public static UserInfoObj fromSafeFormatedStr( String str ) {
		if ( str == null || str.length() == 0 )
			return null;

		String[] parts = str.split("#");
		// Unlike fromFormatedStr, this tolerates extra parts and ignores them.
		if ( parts.length < 7 )
			return null;

		UserInfoObj ret = new UserInfoObj();

		// getBytes and new String both use the platform default charset, so the round trip relies
		// on both sides sharing that charset.
		ret.setNickName( new String( Convert.hexStrToBytes(parts[0])));
		ret.setGender( new String( Convert.hexStrToBytes(parts[1])));
		ret.setCountry( new String( Convert.hexStrToBytes(parts[2])));
		ret.setProvince( new String( Convert.hexStrToBytes(parts[3])));
		ret.setCity(new String( Convert.hexStrToBytes(parts[4])));
		ret.setLogo(new String( Convert.hexStrToBytes(parts[5])));
		ret.setClosed( new String( Convert.hexStrToBytes(parts[6])).equals("1"));

		return ret;
	}

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public boolean isClosed() {
		return isClosed;
	}
	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city);
		dest.writeString( country);
		dest.writeString(gender);
		dest.writeString(logo);
		dest.writeString(nickName);
		dest.writeString(province);
		dest.writeByte( (byte) (isClosed ? 1 : 0 ) );
	}

	public void readFromParcel( Parcel in ) {
		city = in.readString();
		country = in.readString();
		gender = in.readString();
		logo = in.readString();
		nickName = in.readString();
		province = in.readString();
		// The flag travels as a byte: 1 for true, 0 for false.
		isClosed = (in.readByte() == 1);
	}

	public static final Parcelable.Creator<UserInfoObj> CREATOR = new Parcelable.Creator<UserInfoObj>() {
		public UserInfoObj createFromParcel(Parcel in) {
			UserInfoObj user = new UserInfoObj();
			user.readFromParcel( in );
			return user;
		}

		public UserInfoObj[] newArray(int size) {
			return new UserInfoObj[size];
		}
	};

}
