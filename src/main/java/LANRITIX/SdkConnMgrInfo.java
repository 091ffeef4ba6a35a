/*
 * JCE struct of three bytes, ip_principle, apn_type and is_bgd, written and read under tags 0, 1
 * and 2. Every field defaults to zero, and WnsCmdHandShakeReq embeds this struct as its tag 1
 * field.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SdkConnMgrInfo extends JceStruct
{
	private static final long serialVersionUID = -1884394013142296911L;

	public byte ip_principle;
	public byte apn_type;
	public byte is_bgd;

	public SdkConnMgrInfo()
	{
		ip_principle = (byte)0;
		apn_type = (byte)0;
		is_bgd = (byte)0;
	}

	public SdkConnMgrInfo(byte ip_principle, byte apn_type, byte is_bgd)
	{
		this.ip_principle = ip_principle;
		this.apn_type = apn_type;
		this.is_bgd = is_bgd;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(ip_principle, 0);
		_os.write(apn_type, 1);
		_os.write(is_bgd, 2);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// No tag is required, so when a tag is absent the current field value passed in is kept.
		ip_principle = _is.read(ip_principle, 0, false);
		apn_type = _is.read(apn_type, 1, false);
		is_bgd = _is.read(is_bgd, 2, false);
	}
}
