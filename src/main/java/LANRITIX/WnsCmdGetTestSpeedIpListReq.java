/*
 * JCE request with a single apn byte at tag 0, which writeTo always emits.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCmdGetTestSpeedIpListReq extends JceStruct
{
	private static final long serialVersionUID = -136642792557354730L;

	public byte apn = (byte)0;

	public WnsCmdGetTestSpeedIpListReq()
	{
	}

	public WnsCmdGetTestSpeedIpListReq(byte apn)
	{
		this.apn = apn;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(apn, 0);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Tag 0 is read as required, so decoding fails when the apn byte is absent from the
		// stream.
		apn = _is.read(apn, 0, true);
	}
}
