/*
 * Holds a custom server entry (a type string, an access address, an opaque business buffer and an
 * operator) and carries it across processes as a Parcelable or through Java serialization.
 * readFromParcel must read fields in the order writeToParcel writes them: type, address, buffer,
 * then the operator as one code byte. The static equals compares two entries field by field,
 * treating null and empty values as equal and operators by their code.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.base.util.DataUtils;
import com.tencent.wns.config.Operator;

import java.io.Serializable;

/**
 * 自定义server及s
 * 
 */
public final class CustomizeServer implements Parcelable, Serializable {

	public static final String saveFileName = "CustomizeServer";

	private String type = "wns.debug.ip";
	private String accAddress = ""; // server地址

	private byte[] bizBuf = null;
	Operator operator = Operator.Unknown;

	// Complex implementation of Parcelable
	public void readFromParcel(Parcel source) {
		this.setType(source.readString());
		this.setAccAddress(source.readString());
		this.setBizBuf(DataUtils.readParcelBytes(source));
		this.setOperator(source.readByte());
	}

	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(this.getType());
		dest.writeString(this.getAccAddress());
		DataUtils.writeParcelBytes(dest, this.bizBuf);
		dest.writeByte(this.getOperator().operatorCode());
	}

	public int describeContents() {
		return 0;
	}

	public static final Creator<CustomizeServer> CREATOR = new Creator<CustomizeServer>() {
		// Builds an instance through the no-argument constructor, then fills every field from the
		// parcel with readFromParcel.
		public CustomizeServer createFromParcel(Parcel source) {
			final CustomizeServer obj = new CustomizeServer();
			obj.readFromParcel(source);
			return obj;
		}

		public CustomizeServer[] newArray(int size) {
			return new CustomizeServer[size];
		}
	};

	@Override
	public String toString() {
		return "[type = " + getType() + ", accAddress = " + getAccAddress() + ", bizBuf.len = "
				+ (getBizBuf() == null ? 0 : getBizBuf().length) + "operator = " + getOperator().operatorCode() + "]";
	}


	public String getType() {
		return type;
	}

	public String getAccAddress() {
		return accAddress;
	}
	
	public byte[] getBizBuf() {
		return bizBuf;
	}

	public void setType(String type) {
		this.type = type;
	}
	public void setAccAddress(String value) {
		this.accAddress = value;
	}

	public void setBizBuf(byte[] bizBuf) {
		this.bizBuf = bizBuf;
	}

	/**
	 * 获取运营商.
	 */
	public Operator getOperator() {
		return operator;
	}

	/**
	 * 按运营商代码设置运营商, 未知代码设为 Unknown.
	 * 
	 * @param ope
	 */
	private void setOperator(Byte ope) {
		// Each comparison unboxes ope against one operator's code; a code matching none of CMCC,
		// Unicom, CMCT or WIFI falls through to Unknown, so an unrecognized byte still yields a
		// non-null operator.
		if (ope == Operator.CMCC.operatorCode()) {
			this.setOperator(Operator.CMCC);
		} else if (ope == Operator.Unicom.operatorCode()) {
			this.setOperator(Operator.Unicom);
		} else if (ope == Operator.CMCT.operatorCode()) {
			this.setOperator(Operator.CMCT);
		} else if (ope == Operator.WIFI.operatorCode()) {
			this.setOperator(Operator.WIFI);
		} else {
			this.setOperator(Operator.Unknown);
		}
	}
	
	/**
	 * 设置运营商.
	 */
	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public static boolean equals(CustomizeServer ls, CustomizeServer rs) {
		// The same reference, including two nulls, is equal; otherwise both arguments must be
		// non-null because their getters are called directly.
		if (ls == rs) {
			return true;
		}

		if (!TextUtils.equals(ls.getType(), rs.getType())) {
			return false;
		}

		// Addresses are compared only when at least one is non-empty, so null and "" count as
		// equal.
		if (!(TextUtils.isEmpty(ls.getAccAddress()) && TextUtils.isEmpty(rs.getAccAddress()))) {
			if (!TextUtils.equals(ls.getAccAddress(), rs.getAccAddress())) {
				return false;
			}
		}
		
		// Two different Operator references still match if they carry the same code.
		if (ls.getOperator() != rs.getOperator()) {
			if (ls.getOperator().operatorCode() != rs.getOperator().operatorCode()) {
				return false;
			}
		}
		
		if (!equalsByteArray(ls.getBizBuf(), rs.getBizBuf())){
			return false;
		}

		return true;
	}

	/**
	 * Compares buffers by content, and a null buffer equals any zero-length one: null against new
	 * byte[0] gives true, null against {1} gives false.
	 */
	static boolean equalsByteArray(byte[] left, byte[] right) {
		if (left == right) {
			return true;
		}

		if (left == null || right == null) {
			return (left == null ? right.length : left.length) == 0;
		}

		if (left.length != right.length) {
			return false;
		}

		for (int i = 0; i < left.length; ++i) {
			if (left[i] != right[i]) {
				return false;
			}
		}

		return true;
	}
}
