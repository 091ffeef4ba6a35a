package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.util.DataUtils;

/**
 * The object of B2/GT ticket. B2 and GT contain information about a member.
 * 
 * 
 */
public final class B2Ticket implements android.os.Parcelable {
	
	/** The uin of the user */
	private long uin;
	/** The b2 byte array */
	private byte[] b2;
	/** The b2Gt byte array */
	private byte[] b2Gt;
	/** The version */
	private int version;
	/** Save a2's hash value */
	private int a2Hash;

	/** Default constructor */
	public B2Ticket() {
	}

	/**
	 * Constructor
	 * 
	 * @param uin uin of the user
	 * @param b2 b2 value in byte array
	 * @param b2Gt b2GT value in byte array
	 */
	public B2Ticket(long uin, byte[] b2, byte[] b2Gt) {
		// version and a2Hash are not set here. They stay 0 until set directly or read from a
		// parcel.
		this.setUin(uin);
		this.setB2(b2);
		this.setB2Gt(b2Gt);
	}

	/**
	 * Read data from Parcel
	 * 
	 * @param source The Parcel which own the data.
	 */
	public void readFromParcel(Parcel source) {
		this.setUin(source.readLong());
		this.setB2(DataUtils.readParcelBytes(source));
		this.setB2Gt(DataUtils.readParcelBytes(source));		
		// The uid slot stays in the layout even though setUid drops its value. writeToParcel
		// always fills it with null from getUid. Removing the slot on only one side would shift
		// version and a2Hash.
		this.setUid(DataUtils.readParcelBytes(source));
		this.setVersion(source.readInt());
		this.setA2Hash(source.readInt());
	}

	/**
	 * The order must match readFromParcel: uin, b2, b2Gt, the uid slot, version, then a2Hash.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.getUin());
		DataUtils.writeParcelBytes(dest, this.getB2());
		DataUtils.writeParcelBytes(dest, this.getB2Gt());
		DataUtils.writeParcelBytes(dest, this.getUid());
		dest.writeInt(this.getVersion());
		dest.writeInt(this.getA2Hash());
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Builds an empty ticket and fills it through readFromParcel.
	 */
	public static final Parcelable.Creator<B2Ticket> CREATOR = new Parcelable.Creator<B2Ticket>() {
		public B2Ticket createFromParcel(Parcel source) {
			B2Ticket obj = new B2Ticket();
			obj.readFromParcel(source);
			return obj;
		}

		public B2Ticket[] newArray(int size) {
			return new B2Ticket[size];
		}
	};

	/**
	 * Accepts the uid of members in byte array; the value is not stored.
	 * 
	 * @param uid Uid of the user
	 */
	public void setUid(byte[] uid) {

	}

	/**
	 * Gets the uid of members; always null, as the uid is not stored.
	 * 
	 * @return null
	 */
	public byte[] getUid() {
		return null;
	}

	/**
	 * Get the uin of member object.
	 * 
	 * @return UIN number of the member.
	 */
	public long getUin() {
		return uin;
	}

	/**
	 * Set the uin of member object.
	 * 
	 * @param uin UIN number of the user.
	 */
	public void setUin(long uin) {
		this.uin = uin;
	}

	/**
	 * Get the b2 value of member object.
	 * 
	 * @return B2 in byte array
	 */
	public byte[] getB2() {
		return b2;
	}

	/**
	 * Set the b2 value of member object.
	 * 
	 */
	public void setB2(byte[] b2) {
		this.b2 = b2;
	}

	/**
	 * Get the b2GT value of member object.
	 * 
	 * @return b2Gt value in byte array.
	 */
	public byte[] getB2Gt() {
		return b2Gt;
	}

	/**
	 * Set the b2GT value of member object.
	 * 
	 */
	public void setB2Gt(byte[] b2Gt) {
		this.b2Gt = b2Gt;
	}

	/**
	 * Get the version of member.
	 * 
	 * @return The version of user.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Set the version of member.
	 * 
	 * @param version Version of the user.
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	public int getA2Hash() {
		return a2Hash;
	}
	public void setA2Hash(int a2Hash) {
		this.a2Hash = a2Hash;
	}
}
