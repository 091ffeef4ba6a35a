/*
 * Holds a login request with a byte-array UID, a device token, an int flag and a string UID,
 * encoded under Jce tags 0 to 3. writeTo leaves out the null byte arrays and the null string but
 * always writes flag, and readFrom reads all four tags as optional. Two static byte-array
 * prototypes, created on the first decode and shared by every instance, tell the decoder to build
 * byte arrays for tags 0 and 1. equals checks all four fields, and the display methods print them
 * in tag order.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLoginReq extends JceStruct implements Cloneable
{
	public String className() 
	{
		return "LANRITIX.WnsCmdLoginReq";
	}

	public String fullClassName() 
	{
		return "com.tencent.wns.jce.LANRITIX.WnsCmdLoginReq";
	}

	public byte[] UID = null;

	public byte[] getUID() 
	{
		return UID;
	}

	public void setUID(byte[] UID) 
	{
		this.UID = UID;
	}

	public byte[] devicetoken = null;

	public byte[] getDevicetoken() 
	{
		return devicetoken;
	}

	public void setDevicetoken(byte[] devicetoken) 
	{
		this.devicetoken = devicetoken;
	}

	public int flag = 0;

	public int getFlag() 
	{
		return flag;
	}

	public void setFlag(int flag) 
	{
		this.flag = flag;
	}

	public String sUID = "";

	public String getSUID() 
	{
		return sUID;
	}

	public void setSUID(String sUID) 
	{
		this.sUID = sUID;
	}

	public WnsCmdLoginReq() 
	{
	}

	public WnsCmdLoginReq(byte[] UID, byte[] devicetoken, int flag, String sUID) 
	{
		this.UID = UID;
		this.devicetoken = devicetoken;
		this.flag = flag;
		this.sUID = sUID;
	}

	public boolean equals(Object o) 
	{
		if (o == null) 
		{
			return false;
		}
		WnsCmdLoginReq t = (WnsCmdLoginReq) o;
		// All four fields, including both byte arrays, must match for equality.
		return (JceUtil.equals(UID, t.UID) && JceUtil.equals(devicetoken, t.devicetoken) && JceUtil.equals(flag, t.flag) && JceUtil.equals(sUID, t.sUID));
	}

	public int hashCode() 
	{
		try 
		{
			throw new Exception("Need define key first!");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return 0;
	}

	public Object clone() 
	{
		Object o = null;
		try 
		{
			o = super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			assert (false);
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) 
	{
		if (null != UID) 
		{
			_os.write(UID, 0);
		}
		if (null != devicetoken) 
		{
			_os.write(devicetoken, 1);
		}
		// flag is a primitive, so it goes out even when zero, and the decoder reads it back
		// instead of falling back to its default.
		_os.write(flag, 2);
		if (null != sUID) 
		{
			_os.write(sUID, 3);
		}
	}

	static byte[] cache_UID;
	static byte[] cache_devicetoken;

	public void readFrom(JceInputStream _is) 
	{
		if (null == cache_UID) 
		{
			cache_UID = new byte[1];
			cache_UID[0] = 0;
		}
		UID = (byte[]) _is.read(cache_UID, 0, false);
		// Each byte-array tag gets its own prototype. Both are one-byte arrays, so the decoder
		// learns only the type from them.
		if (null == cache_devicetoken) 
		{
			cache_devicetoken = new byte[1];
			cache_devicetoken[0] = 0;
		}
		devicetoken = (byte[]) _is.read(cache_devicetoken, 1, false);
		// Passing flag as the default keeps its current value when tag 2 is absent.
		flag = _is.read(flag, 2, false);
		sUID = _is.readString(3, false);
	}

	public void display(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(UID, "UID");
		_ds.display(devicetoken, "devicetoken");
		_ds.display(flag, "flag");
		_ds.display(sUID, "sUID");
	}

	public void displaySimple(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(UID, true);
		_ds.displaySimple(devicetoken, true);
		_ds.displaySimple(flag, true);
		// The last field passes false so no separator trails the simple output.
		_ds.displaySimple(sUID, false);
	}

}
