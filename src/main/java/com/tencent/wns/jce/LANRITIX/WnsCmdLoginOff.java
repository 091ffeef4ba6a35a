/*
 * Carries a logoff message identified by a byte-array UID under Jce tag 0 and a string UID under
 * tag 1. Both are written only when non-null and read back as optional, so either may be missing
 * on the wire. equals compares the two fields, and the display methods print them in tag order.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdLoginOff extends JceStruct implements Cloneable
{
	public String className() 
	{
		return "LANRITIX.WnsCmdLoginOff";
	}

	public String fullClassName() 
	{
		return "com.tencent.wns.jce.LANRITIX.WnsCmdLoginOff";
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

	public String sUID = "";

	public String getSUID() 
	{
		return sUID;
	}

	public void setSUID(String sUID) 
	{
		this.sUID = sUID;
	}

	public WnsCmdLoginOff() 
	{
	}

	public WnsCmdLoginOff(byte[] UID, String sUID) 
	{
		this.UID = UID;
		this.sUID = sUID;
	}

	public boolean equals(Object o) 
	{
		if (o == null) 
		{
			return false;
		}
		WnsCmdLoginOff t = (WnsCmdLoginOff) o;
		// Two messages are equal only when both forms of the UID match.
		return (JceUtil.equals(UID, t.UID) && JceUtil.equals(sUID, t.sUID));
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
		// With both fields null, writeTo emits nothing, and readFrom accepts that empty stream
		// because neither tag is required.
		if (null != UID) 
		{
			_os.write(UID, 0);
		}
		if (null != sUID) 
		{
			_os.write(sUID, 1);
		}
	}

	static byte[] cache_UID;

	public void readFrom(JceInputStream _is) 
	{
		// Builds the shared one-byte prototype on the first decode; it marks tag 0 as a byte array
		// for every instance.
		if (null == cache_UID) 
		{
			cache_UID = new byte[1];
			cache_UID[0] = 0;
		}
		UID = (byte[]) _is.read(cache_UID, 0, false);
		sUID = _is.readString(1, false);
	}

	public void display(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(UID, "UID");
		_ds.display(sUID, "sUID");
	}

	public void displaySimple(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(UID, true);
		_ds.displaySimple(sUID, false);
	}

}
