/*
 * Carries a handshake request made of a type code plus optional connection manager info, encoded
 * as Jce tag 0 and tag 1 and decoded from the same tags. Tag 0 is required on read, while tag 1
 * may be absent. equals compares both fields through JceUtil, and display and displaySimple render
 * them in tag order for logging.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdHandShakeReq extends JceStruct implements Cloneable
{
	public String className() 
	{
		return "LANRITIX.WnsCmdHandShakeReq";
	}

	public String fullClassName() 
	{
		return "com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeReq";
	}

	public int type = 0;

	public int getType() 
	{
		return type;
	}

	public void setType(int type) 
	{
		this.type = type;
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

	public WnsCmdHandShakeReq() 
	{
	}

	public WnsCmdHandShakeReq(int type, SdkConnMgrInfo mgr_info) 
	{
		this.type = type;
		this.mgr_info = mgr_info;
	}

	public boolean equals(Object o) 
	{
		if (o == null) 
		{
			return false;
		}
		WnsCmdHandShakeReq t = (WnsCmdHandShakeReq) o;
		// Equality rests on both fields, type and mgr_info.
		return (JceUtil.equals(type, t.type) && JceUtil.equals(mgr_info, t.mgr_info));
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
		_os.write(type, 0);
		// A null mgr_info is left out of the stream entirely, and readFrom treats tag 1 as
		// optional, so the round trip still works.
		if (null != mgr_info) 
		{
			_os.write(mgr_info, 1);
		}
	}

	static SdkConnMgrInfo cache_mgr_info;

	public void readFrom(JceInputStream _is) 
	{
		// true marks tag 0 as required, so a stream without it makes decoding fail instead of
		// keeping the default.
		type = _is.read(type, 0, true);
		// The prototype is built on the first decode and then reused by every later call as the
		// type hint for tag 1.
		if (null == cache_mgr_info) 
		{
			cache_mgr_info = new SdkConnMgrInfo();
		}
		mgr_info = (SdkConnMgrInfo) _is.read(cache_mgr_info, 1, false);
	}

	public void display(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(type, "type");
		_ds.display(mgr_info, "mgr_info");
	}

	public void displaySimple(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(type, true);
		// Passing false on the last field ends the simple line without a trailing separator.
		_ds.displaySimple(mgr_info, false);
	}

}
