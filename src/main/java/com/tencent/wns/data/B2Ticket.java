/*
 * Holds a user's uin together with the b2, b2Gt and uid byte arrays, a version and an A2 hash, and
 * carries them across processes as a Parcelable. Setters keep the given references without
 * copying. Both constructors leave version and a2Hash at 0, and the three-argument one also leaves
 * uid null. CREATOR fills an empty instance through readFromParcel, which must read fields in the
 * order writeToParcel writes them.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.util.DataUtils;

public final class B2Ticket implements Parcelable {
	private long uin;
	private byte[] b2;
	private byte[] b2Gt;
	private byte[] uid;
	private int version;
	private int a2Hash;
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
		this.setUin(uin);
		this.setB2(b2);
		this.setB2Gt(b2Gt);
	}
	
	/**
	 * Sets the same three fields as the three-argument constructor and also stores uid.
	 */
	public B2Ticket(long uin, byte[] b2, byte[] b2Gt, byte[] uid) {
		setUin(uin);
		setB2(b2);
		setB2Gt(b2Gt);
		setUid(uid);
	}

	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public byte[] getB2() {
		return b2;
	}

	public void setB2(byte[] b2) {
		this.b2 = b2;
	}

	public byte[] getB2Gt() {
		return b2Gt;
	}

	public void setB2Gt(byte[] b2Gt) {
		this.b2Gt = b2Gt;
	}
	
	public byte[] getUid() {
		return uid;
	}

	public void setUid(byte[] uid) {
		this.uid = uid;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public int getA2Hash() {
		return a2Hash;
	}
    
	public void setA2Hash(int a2Hash) {
		this.a2Hash = a2Hash;
	}

	/**
	 * The order is the long uin, the byte arrays b2, b2Gt and uid, then the ints version and
	 * a2Hash. The two trailing ints share a type, so swapping their order on only one side would
	 * raise no error and would silently exchange the values.
	 */
	public void readFromParcel(Parcel source) {
		setUin(source.readLong());
		setB2(DataUtils.readParcelBytes(source));
		setB2Gt(DataUtils.readParcelBytes(source));
		setUid(DataUtils.readParcelBytes(source));
		setVersion(source.readInt());
		setA2Hash(source.readInt());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getUin());
		DataUtils.writeParcelBytes(dest, getB2());
		DataUtils.writeParcelBytes(dest, getB2Gt());
		DataUtils.writeParcelBytes(dest, getUid());
		dest.writeInt(getVersion());
		dest.writeInt(getA2Hash());
	}

	public int describeContents() {
		return 0;
	}

	public static final Creator<B2Ticket> CREATOR = new Creator<B2Ticket>() {
		public B2Ticket createFromParcel(Parcel source) {
			B2Ticket obj = new B2Ticket();
			obj.readFromParcel(source);
			return obj;
		}

		public B2Ticket[] newArray(int size) {
			return new B2Ticket[size];
		}
	};

}
