/*
 * Models a heartbeat message with a raw UID, a time value, optional connection manager info, a
 * string UID and two byte flags, encoded under Jce tags 0 to 5. writeTo skips the nullable fields
 * UID, mgr_info and sUID, and readFrom reads every tag as optional, so a peer may send only some
 * of them. Static cache_ prototypes are created on the first decode and shared by every instance
 * to give the decoder the types for tags 0 and 2. display and displaySimple list the fields in tag
 * order.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdHeartBeat extends JceStruct implements Cloneable
{
	public String className() 
	{
		return "LANRITIX.WnsCmdHeartBeat";
	}

	public String fullClassName() 
	{
		return "com.tencent.wns.jce.LANRITIX.WnsCmdHeartBeat";
	}

	/**
	 * Binary form of the id. sUID carries a string form under its own tag, and the two are encoded
	 * independently.
	 */
	public byte[] UID = null;

	public byte[] getUID() 
	{
		return UID;
	}

	public void setUID(byte[] UID) 
	{
		this.UID = UID;
	}

	public int ptime = 0;

	public int getPtime() 
	{
		return ptime;
	}

	public void setPtime(int ptime) 
	{
		this.ptime = ptime;
	}

	public SdkConnMgrInfo mgr_info = null;

	public SdkConnMgrInfo getMgr_info() 
	{
		return mgr_info;
	}

	public void setMgr_info(SdkConnMgrInfo mgr_info) 
	{
		this.mgr_info = mgr_info;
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

	public byte is_fake_hb = 0;

	public byte getIs_fake_hb() 
	{
		return is_fake_hb;
	}

	public void setIs_fake_hb(byte is_fake_hb) 
	{
		this.is_fake_hb = is_fake_hb;
	}

	public byte sense = 0;

	public byte getSense() 
	{
		return sense;
	}

	public void setSense(byte sense) 
	{
		this.sense = sense;
	}

	public WnsCmdHeartBeat() 
	{
	}

	public WnsCmdHeartBeat(byte[] UID, int ptime, SdkConnMgrInfo mgr_info, String sUID, byte is_fake_hb, byte sense) 
	{
		this.UID = UID;
		this.ptime = ptime;
		this.mgr_info = mgr_info;
		this.sUID = sUID;
		this.is_fake_hb = is_fake_hb;
		this.sense = sense;
	}

	public boolean equals(Object o) 
	{
		if (o == null) 
		{
			return false;
		}
		WnsCmdHeartBeat t = (WnsCmdHeartBeat) o;
		// All six fields take part in equality, including the byte array UID and both byte flags.
		return (JceUtil.equals(UID, t.UID) && JceUtil.equals(ptime, t.ptime) && JceUtil.equals(mgr_info, t.mgr_info) && JceUtil.equals(sUID, t.sUID) && JceUtil.equals(is_fake_hb, t.is_fake_hb) && JceUtil.equals(sense, t.sense));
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
		// Tag 0 is optional here, so a null UID simply leaves it out of the stream and decoding
		// still succeeds.
		if (null != UID) 
		{
			_os.write(UID, 0);
		}
		_os.write(ptime, 1);
		if (null != mgr_info) 
		{
			_os.write(mgr_info, 2);
		}
		if (null != sUID) 
		{
			_os.write(sUID, 3);
		}
		// The byte flags are primitives, so they are written even when zero.
		_os.write(is_fake_hb, 4);
		_os.write(sense, 5);
	}

	static byte[] cache_UID;
	static SdkConnMgrInfo cache_mgr_info;

	public void readFrom(JceInputStream _is) 
	{
		// A one-byte array is the smallest prototype that marks tag 0 as bytes. It is created once
		// and kept for later decodes.
		if (null == cache_UID) 
		{
			cache_UID = new byte[1];
			cache_UID[0] = 0;
		}
		UID = (byte[]) _is.read(cache_UID, 0, false);
		// ptime passes its current value as the default, so a missing tag 1 keeps what the object
		// held before decoding.
		ptime = _is.read(ptime, 1, false);
		if (null == cache_mgr_info) 
		{
			cache_mgr_info = new SdkConnMgrInfo();
		}
		mgr_info = (SdkConnMgrInfo) _is.read(cache_mgr_info, 2, false);
		sUID = _is.readString(3, false);
		is_fake_hb = _is.read(is_fake_hb, 4, false);
		sense = _is.read(sense, 5, false);
	}

	public void display(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(UID, "UID");
		_ds.display(ptime, "ptime");
		_ds.display(mgr_info, "mgr_info");
		_ds.display(sUID, "sUID");
		_ds.display(is_fake_hb, "is_fake_hb");
		_ds.display(sense, "sense");
	}

	public void displaySimple(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(UID, true);
		_ds.displaySimple(ptime, true);
		_ds.displaySimple(mgr_info, true);
		_ds.displaySimple(sUID, true);
		_ds.displaySimple(is_fake_hb, true);
		// Only the final field passes false, so the simple line ends without a separator.
		_ds.displaySimple(sense, false);
	}

}
