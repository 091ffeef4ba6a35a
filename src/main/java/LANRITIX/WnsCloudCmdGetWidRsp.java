/*
 * JCE response carrying wid at tag 0, public_serverkey at tag 1 and encode_B2 at tag 2, the same
 * layout as WnsCloudCmdGetWidReq plus one extra array. writeTo always emits wid but skips any null
 * array, and readFrom reads every tag as optional, so a partial message still decodes with the
 * missing fields left at their read results.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCloudCmdGetWidRsp extends JceStruct
{
	private static final long serialVersionUID = -7343665777448504717L;

	public long wid = 0L;
	public byte[] public_serverkey = null;
	public byte[] encode_B2 = null;

	public WnsCloudCmdGetWidRsp()
	{
	}

	public WnsCloudCmdGetWidRsp(long wid, byte[] public_serverkey, byte[] encode_B2)
	{
		this.wid = wid;
		this.public_serverkey = public_serverkey;
		this.encode_B2 = encode_B2;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(wid, 0);
		if (null != public_serverkey)
		{
			_os.write(public_serverkey, 1);
		}
		if (null != encode_B2)
		{
			_os.write(encode_B2, 2);
		}
	}

	/**
	 * Static byte-array templates created on the first readFrom and reused by all later reads of
	 * any instance; they are passed to the stream only to mark the expected type.
	 */
	static byte[] cache_public_serverkey;
	static byte[] cache_encode_B2;

	@Override
	public void readFrom(JceInputStream _is)
	{
		wid = _is.read(wid, 0, false);
		if (null == cache_public_serverkey)
		{
			cache_public_serverkey = new byte[1];
			byte _bt;
			_bt = (byte)0;
			cache_public_serverkey[0] = _bt;
		}
		public_serverkey = _is.read(cache_public_serverkey, 1, false);
		if (null == cache_encode_B2)
		{
			cache_encode_B2 = new byte[1];
			byte _bt;
			_bt = (byte)0;
			cache_encode_B2[0] = _bt;
		}
		encode_B2 = _is.read(cache_encode_B2, 2, false);
	}
}
