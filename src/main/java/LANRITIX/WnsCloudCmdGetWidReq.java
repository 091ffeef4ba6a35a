/*
 * JCE request pairing a long wid at tag 0 with public_clientkey bytes at tag 1. writeTo always
 * emits wid but emits the key only when it is non-null, and readFrom reads both tags as optional
 * in the same order.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCloudCmdGetWidReq extends JceStruct
{
	private static final long serialVersionUID = 3084318434146572694L;

	public long wid = 0L;
	public byte[] public_clientkey = null;

	public WnsCloudCmdGetWidReq()
	{
	}

	public WnsCloudCmdGetWidReq(long wid, byte[] public_clientkey)
	{
		this.wid = wid;
		this.public_clientkey = public_clientkey;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(wid, 0);
		if (null != public_clientkey)
		{
			_os.write(public_clientkey, 1);
		}
	}

	/**
	 * One-byte template built lazily on the first readFrom and shared across instances, telling
	 * the stream that tag 1 holds a byte array.
	 */
	static byte[] cache_public_clientkey;

	@Override
	public void readFrom(JceInputStream _is)
	{
		wid = _is.read(wid, 0, false);
		if (null == cache_public_clientkey)
		{
			cache_public_clientkey = new byte[1];
			byte _bt;
			_bt = (byte)0;
			cache_public_clientkey[0] = _bt;
		}
		public_clientkey = _is.read(cache_public_clientkey, 1, false);
	}
}
