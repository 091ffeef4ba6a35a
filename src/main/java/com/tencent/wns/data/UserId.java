/*
 * Parcelable pair of a uid string and a uin number, which default to "" and 0.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserId implements Parcelable {
	public String uid = "";
	public long uin;
	
	public UserId() {
		
	}
	
	public UserId(String uid, long uin) {
		this.uid = uid;
		this.uin = uin;
	}
	
	public String toString() {
		return "uid=" + uid + ", uin=" + uin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order, uid then uin, must match the reads in createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeLong(uin);
	}

	public static final Parcelable.Creator<UserId> CREATOR = new Parcelable.Creator<UserId>() {
		public UserId createFromParcel(Parcel in) {
			UserId rsp = new UserId();
			// A null uid round-trips as null and replaces the "" default.
			rsp.uid = in.readString();
			rsp.uin = in.readLong();
			return rsp;
		}

		public UserId[] newArray(int size) {
			return new UserId[size];
		}
	};

}
