/*
 * Holds a set of login ticket byte arrays, a version number and a per-domain key map, and carries
 * them across processes as a Parcelable. Setters store the given references as they are, and any
 * field may be null. writeToParcel and readFromParcel must list the fields in the same order,
 * which is not declaration order, since stKey and stSig come last. CREATOR builds an empty
 * instance and fills it through readFromParcel.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.util.DataUtils;

import java.util.Map;

public final class A2Ticket implements Parcelable {
    private byte[] a2;
    private byte[] stKey;
    private byte[] stSig;
    private byte[] skey;
    private byte[] vkey;
    private byte[] openid;
    private byte[] openkey;
    private int version;
    private byte[] sid;
    private byte[] webKey;
    /**
     * The map is keyed by domain string and stays null until setpSkey is called.
     */
    private Map<String, byte[]> pSkey = null;
    
    public byte[] getA2() {
        return a2;
    }
    public void setA2(byte[] a2) {
        this.a2 = a2;
    }
    public byte[] getStKey() {
        return stKey;
    }
    public void setStKey(byte[] stKey) {
        this.stKey = stKey;
    }
    public byte[] getStSig() {
        return stSig;
    }
    public void setStSig(byte[] stSig) {
        this.stSig = stSig;
    }
    
    public byte[] getSkey() {
        return skey;
    }
    public void setSkey(byte[] skey) {
        this.skey = skey;
    }
    
    public byte[] getVkey() {
        return vkey;
    }
    public void setVkey(byte[] vkey) {
        this.vkey = vkey;
    }
	public byte[] getOpenid() {
		return openid;
	}
	public void setOpenid(byte[] openid) {
		this.openid = openid;
	}
	public byte[] getOpenkey() {
		return openkey;
	}
	public void setOpenkey(byte[] openkey) {
		this.openkey = openkey;
	}
	
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}

	public byte[] getSid() {
		return sid;
	}
	public void setSid(byte[] sid) {
		this.sid = sid;
	}
	
	public byte[] getWebKey() {
		return webKey;
	}
	
	public void setWebKey(byte[] webKey) {
		this.webKey = webKey;
	}
	
	public void setpSkey(Map<String, byte[]> pSkey) {
		this.pSkey = pSkey;
	}

    /**
     * Returns null both when no map was set and when the map has no entry for the domain, so a
     * null result does not tell the two cases apart.
     */
    public byte[] getpSkey(String domain) {
        if (pSkey != null) {
            return pSkey.get(domain);
        }
        return null;
    }

	public Map<String, byte[]> getpSkeyMap() {
		return this.pSkey;
	}
	
	/**
	 * Must mirror writeToParcel step for step: nine byte arrays (a2, skey, vkey, openid, openkey,
	 * sid, webKey, stKey, stSig), then the int version, then the map. Moving any one step shifts
	 * every later read.
	 */
	public void readFromParcel(Parcel source) {
		setA2(DataUtils.readParcelBytes(source));
		setSkey(DataUtils.readParcelBytes(source));
		setVkey(DataUtils.readParcelBytes(source));
		setOpenid(DataUtils.readParcelBytes(source));
		setOpenkey(DataUtils.readParcelBytes(source));
		setSid(DataUtils.readParcelBytes(source));
		setWebKey(DataUtils.readParcelBytes(source));
		setStKey(DataUtils.readParcelBytes(source));
		setStSig(DataUtils.readParcelBytes(source));
		setVersion(source.readInt());
		// readHashMap returns a HashMap, so the receiving side gets a HashMap whatever Map type
		// the sender held. The class loader passed is the one that loaded Map.
		setpSkey(source.readHashMap(Map.class.getClassLoader()));
	}

	/**
	 * The write order here defines the wire layout that readFromParcel depends on. A new field
	 * must be appended at the same position in both methods.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		DataUtils.writeParcelBytes(dest, getA2());
		DataUtils.writeParcelBytes(dest, getSkey());
		DataUtils.writeParcelBytes(dest, getVkey());
		DataUtils.writeParcelBytes(dest, getOpenid());
		DataUtils.writeParcelBytes(dest, getOpenkey());
		DataUtils.writeParcelBytes(dest, getSid());
		DataUtils.writeParcelBytes(dest, getWebKey());
		DataUtils.writeParcelBytes(dest, getStKey());
		DataUtils.writeParcelBytes(dest, getStSig());
		dest.writeInt(version);
		dest.writeMap(pSkey);
	}

	public int describeContents() {
		return 0;
	}

	public static final Creator<A2Ticket> CREATOR = new Creator<A2Ticket>() {
		public A2Ticket createFromParcel(Parcel source) {
			A2Ticket obj = new A2Ticket();
			obj.readFromParcel(source);
			return obj;
		}

		public A2Ticket[] newArray(int size) {
			return new A2Ticket[size];
		}
	};
}
