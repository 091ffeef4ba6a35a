/*
 * JCE struct holding two byte arrays, GTKEY_B2 at tag 1 and B2 at tag 2. Because writeTo leaves
 * out any null array, readFrom reads both tags as optional, so a message with either array missing
 * still decodes.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCloudCmdGetB2Rsp extends JceStruct
{
	private static final long serialVersionUID = -8106234951084618008L;

	public byte[] GTKEY_B2;
	public byte[] B2;

	public WnsCloudCmdGetB2Rsp()
	{
		this.GTKEY_B2 = null;
		this.B2 = null;
	}

	public WnsCloudCmdGetB2Rsp(byte[] GTKEY_B2, byte[] B2)
	{
		this.GTKEY_B2 = GTKEY_B2;
		this.B2 = B2;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		if (null != GTKEY_B2)
		{
			_os.write(GTKEY_B2, 1);
		}
		if (null != B2)
		{
			_os.write(B2, 2);
		}
	}

	/**
	 * Static one-byte templates shared by every instance; readFrom creates them on first use and
	 * passes them to the stream only to mark that a byte array is expected.
	 */
	static byte[] cache_GTKEY_B2;
	static byte[] cache_B2;

	@Override
	public void readFrom(JceInputStream _is)
	{
		if (null == cache_GTKEY_B2)
		{
			cache_GTKEY_B2 = new byte[1];
			byte _bt;
			_bt = (byte)0;
			cache_GTKEY_B2[0] = _bt;
		}
		GTKEY_B2 = _is.read(cache_GTKEY_B2, 1, false);
		if (null == cache_B2)
		{
			cache_B2 = new byte[1];
			byte _bt;
			_bt = (byte)0;
			cache_B2[0] = _bt;
		}
		B2 = _is.read(cache_B2, 2, false);
	}
}
