package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.util.DataUtils;

/**
 * The object of a2 ticket. It contains information about a
 * member, including openid, openkey, version, skey, vkey and so on.
 * 
 */
public final class A2Ticket implements android.os.Parcelable{

	/** The a2 byte array */
	private byte[] a2;
	/** The stKey byte array */
	private byte[] stKey;
	/** The stSig byte array */
	private byte[] stSig;
	/** The skey byte array */
	private byte[] skey;
	/** The vkey byte array */
	private byte[] vkey;
	/** The openid byte array */
	private byte[] openid;
	/** The openkey byte array */
	private byte[] openkey;
	/** The version */
	private int version;
    /** The sid*/
    private byte[] sid;
    /** The webKey */
    private byte[] webKey;

	/**
	 * Read data from Parcel
	 * 
	 * @param source The Parcel which own the data.
	 */
	public void readFromParcel(Parcel source) {
		// Fields are read in exactly the order writeToParcel writes them. That order differs from
		// the declaration order, since stKey and stSig come after webKey. Adding, removing or
		// moving a field on only one side makes every later field read wrongly.
		this.setA2(DataUtils.readParcelBytes(source));
		this.setSkey(DataUtils.readParcelBytes(source));
		this.setVkey(DataUtils.readParcelBytes(source));
		this.setOpenid(DataUtils.readParcelBytes(source));
		this.setOpenkey(DataUtils.readParcelBytes(source));
        this.setSid(DataUtils.readParcelBytes(source));
        this.setWebKey(DataUtils.readParcelBytes(source));
		this.setStKey(DataUtils.readParcelBytes(source));
		this.setStSig(DataUtils.readParcelBytes(source));
		// The int version is the last entry, after all nine byte arrays.
		this.setVersion(source.readInt());
	}

	/**
	 * The layout is a2, skey, vkey, openid, openkey, sid, webKey, stKey, stSig, then version.
	 * readFromParcel relies on this exact sequence.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		DataUtils.writeParcelBytes(dest, this.getA2());
		DataUtils.writeParcelBytes(dest, this.getSkey());
		DataUtils.writeParcelBytes(dest, this.getVkey());
		DataUtils.writeParcelBytes(dest, this.getOpenid());
		DataUtils.writeParcelBytes(dest, this.getOpenkey());
        DataUtils.writeParcelBytes(dest, this.getSid());
        DataUtils.writeParcelBytes(dest, this.getWebKey());
        DataUtils.writeParcelBytes(dest, this.getStKey());
		DataUtils.writeParcelBytes(dest, this.getStSig());
		dest.writeInt(this.version);
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable needs this creator. It builds an empty ticket and fills it through
	 * readFromParcel, so unparcelling follows that method's field order.
	 */
	public static final Parcelable.Creator<A2Ticket> CREATOR = new Parcelable.Creator<A2Ticket>() {
		public A2Ticket createFromParcel(Parcel source) {
			A2Ticket obj = new A2Ticket();
			obj.readFromParcel(source);
			return obj;
		}

		public A2Ticket[] newArray(int size) {
			return new A2Ticket[size];			
		}
	};

	/**
	 * Get the a2 of member object.
	 * 
	 * @return A2 value in byte array.
	 */
	public byte[] getA2() {
		// Returns the stored array itself, not a copy, so a caller's changes alter this ticket.
		// The other byte-array getters behave the same way.
		return a2;
	}

	/**
	 * Set the a2 of member object.
	 * 
	 * @param a2 A2 in byte array.
	 */
	public void setA2(byte[] a2) {
		// Stores the caller's reference without copying, so later changes to that array show up
		// here. The other byte-array setters do the same.
		this.a2 = a2;
	}

	/**
	 * Get the stKey of member object.
	 * 
	 * @return stKey value in byte array.
	 */
	public byte[] getStKey() {
		return stKey;
	}

	/**
	 * Set the stKey of member object.
	 * 
	 * @param stKey stKey in byte array.
	 */
	public void setStKey(byte[] stKey) {
		this.stKey = stKey;
	}

	/**
	 * Get the stSig of member object.
	 * 
	 * @return StSig value in byte array.
	 */
	public byte[] getStSig() {
		return stSig;
	}

	/**
	 * Set the stSig of Member object.
	 * 
	 * @param stSig stSig value in byte array.
	 */
	public void setStSig(byte[] stSig) {
		this.stSig = stSig;
	}

	/**
	 * Get the skey of member object.
	 * 
	 * @return skey value in byte array.
	 */
	public byte[] getSkey() {
		return skey;
	}

	/**
	 * Set the skey of member object.
	 * 
	 * @param skey skey in byte array.
	 */
	public void setSkey(byte[] skey) {
		this.skey = skey;
	}

	/**
	 * Get the vkey of member object.
	 * 
	 * @return vkey value in byte array.
	 */
	public byte[] getVkey() {
		return vkey;
	}

	/**
	 * Set the vkey of member obejct.
	 * 
	 * @param vkey vkey in byte array.
	 */
	public void setVkey(byte[] vkey) {
		this.vkey = vkey;
	}

	/**
	 * Get the openid of member object.
	 * 
	 * @return Openid value in byte array.
	 */
	public byte[] getOpenid() {
		return openid;
	}

	/**
	 * Set the openid of member object.
	 * 
	 * @param openid openid in byte array.
	 */
	public void setOpenid(byte[] openid) {
		this.openid = openid;
	}

	/**
	 * Get the openkey of member object.
	 * 
	 * @return Openkey value in byte array.
	 */
	public byte[] getOpenkey() {
		return openkey;
	}

	/**
	 * Set the openkey of member.
	 * 
	 * @param openkey openkey in byte array.
	 */
	public void setOpenkey(byte[] openkey) {
		this.openkey = openkey;
	}

	/**
	 * Get the version of member.
	 * 
	 * @return The version of member.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Set the version of member.
	 * 
	 * @param version The version of user to set.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

    /**
     * get the sid of member
     * @return sid value in byte array
     */
    public byte[] getSid()
    {
      return this.sid;
    }

    /**
     * set the sid of member
     * @param sid sid in byte array
     */
    public void setSid(byte[] sid)
    {
      this.sid = sid;
    }

    /**
     * get the webKey of member
     * @return webKey value in byte array
     */
    public byte[] getWebKey()
    {
      return this.webKey;
    }

    /**
     * set the webKey of member
     * @param webKey webKey in byte array
     */
    public void setWebKey(byte[] webKey)
    {
      this.webKey = webKey;
    }
}
