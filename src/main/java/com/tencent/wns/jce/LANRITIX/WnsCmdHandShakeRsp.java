/*
 * Describes a handshake reply: a type code, an optional list of redirect addresses, two byte flags
 * and a client info string, carried as Jce tags 0 to 4. writeTo and readFrom must agree on these
 * tag numbers. Only the list and the string are skipped when null; the primitives are written
 * every time. readFrom requires tag 0, treats the rest as optional and keeps the current values of
 * absent byte tags. display and displaySimple print the fields in tag order for logging.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdHandShakeRsp extends JceStruct implements Cloneable
{

	public String className() 
	{
		return "LANRITIX.WnsCmdHandShakeRsp";
	}

	public String fullClassName() 
	{
		return "com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeRsp";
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

	public ArrayList<WnsIpInfo> redirect = null;

	public ArrayList<WnsIpInfo> getRedirect() 
	{
		return redirect;
	}

	public void setRedirect(ArrayList<WnsIpInfo> redirect) 
	{
		this.redirect = redirect;
	}

	public byte uprinciple = 0;

	public byte getUprinciple() 
	{
		return uprinciple;
	}

	public void setUprinciple(byte uprinciple) 
	{
		this.uprinciple = uprinciple;
	}

	public String clientinfo = "";

	public String getClientinfo() 
	{
		return clientinfo;
	}

	public void setClientinfo(String clientinfo) 
	{
		this.clientinfo = clientinfo;
	}

	public byte cross_opr = 0;

	public byte getCross_opr() 
	{
		return cross_opr;
	}

	public void setCross_opr(byte cross_opr) 
	{
		this.cross_opr = cross_opr;
	}

	public WnsCmdHandShakeRsp() 
	{
	}

	public WnsCmdHandShakeRsp(int type, ArrayList<WnsIpInfo> redirect, byte uprinciple, String clientinfo, byte cross_opr) 
	{
		this.type = type;
		this.redirect = redirect;
		this.uprinciple = uprinciple;
		this.clientinfo = clientinfo;
		this.cross_opr = cross_opr;
	}

	public boolean equals(Object o) 
	{
		if (o == null) 
		{
			return false;
		}
		WnsCmdHandShakeRsp t = (WnsCmdHandShakeRsp) o;
		// All five fields must match for two replies to be equal.
		return (JceUtil.equals(type, t.type) && JceUtil.equals(redirect, t.redirect) && JceUtil.equals(uprinciple, t.uprinciple) && JceUtil.equals(clientinfo, t.clientinfo) && JceUtil.equals(cross_opr, t.cross_opr));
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
		// The whole list is written as one tagged field, and a null list emits nothing under tag
		// 1.
		if (null != redirect) 
		{
			_os.write(redirect, 1);
		}
		_os.write(uprinciple, 2);
		if (null != clientinfo) 
		{
			_os.write(clientinfo, 3);
		}
		_os.write(cross_opr, 4);
	}

	static ArrayList<WnsIpInfo> cache_redirect;

	public void readFrom(JceInputStream _is) 
	{
		type = _is.read(type, 0, true);
		// A one-element list seeded with an empty WnsIpInfo tells the decoder which element type
		// to build for tag 1. An empty list would carry no element type, because generics are
		// erased at run time.
		if (null == cache_redirect) 
		{
			cache_redirect = new ArrayList<WnsIpInfo>();
			WnsIpInfo wii = new WnsIpInfo();
			cache_redirect.add(wii);
		}
		// Unchecked cast: the decoder returns a plain object shaped like the prototype list.
		redirect = (ArrayList<WnsIpInfo>) _is.read(cache_redirect, 1, false);
		// The current uprinciple is the fallback, so a missing tag 2 leaves the field as it was.
		uprinciple = _is.read(uprinciple, 2, false);
		clientinfo = _is.readString(3, false);
		cross_opr = _is.read(cross_opr, 4, false);
	}

	public void display(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(type, "type");
		_ds.display(redirect, "redirect");
		_ds.display(uprinciple, "uprinciple");
		_ds.display(clientinfo, "clientinfo");
		_ds.display(cross_opr, "cross_opr");
	}

	public void displaySimple(StringBuilder _os, int _level) 
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(type, true);
		_ds.displaySimple(redirect, true);
		_ds.displaySimple(uprinciple, true);
		_ds.displaySimple(clientinfo, true);
		// Only the last field passes false, so no separator follows it.
		_ds.displaySimple(cross_opr, false);
	}

}
