/*
 * JCE response with five tagged fields: type (0), a redirect list of WnsIpInfo (1), uprinciple
 * (2), the clientinfo string (3) and cross_opr (4). writeTo always emits the int and byte fields
 * but skips a null list or string, and readFrom reads every tag as optional in ascending tag
 * order.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.wns.jce.LANRITIX.WnsIpInfo;

import java.util.ArrayList;

public final class WnsCmdHandShakeRsp extends JceStruct
{
	private static final long serialVersionUID = -7035881059500765028L;

	public int type = 0;
	public ArrayList<WnsIpInfo> redirect = null;
	public byte uprinciple = 0;
	public String clientinfo = "";
	public byte cross_opr = 0;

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

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(type, 0);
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

	/**
	 * One-element template list, built on the first read and shared by all instances, that gives
	 * the stream the WnsIpInfo element type for tag 1.
	 */
	static ArrayList<WnsIpInfo> cache_redirect;

	@Override
	public void readFrom(JceInputStream _is)
	{
		type = _is.read(type, 0, false);
		if (null == cache_redirect)
		{
			cache_redirect = new ArrayList<WnsIpInfo>();
			WnsIpInfo _ipInfo = (WnsIpInfo) new WnsIpInfo();
			cache_redirect.add(_ipInfo);
		}
		redirect = (ArrayList<WnsIpInfo>)_is.read(cache_redirect, 1, false);
		// Each primitive read passes the current field value, and that value is kept when the tag
		// is absent.
		uprinciple = _is.read(uprinciple, 2, false);
		clientinfo = _is.readString(3, false);
		cross_opr = _is.read(cross_opr, 4, false);
	}
}
