/*
 * JCE struct with a single string, buffer, written at tag 0 only when non-null and read back as an
 * optional tag 0 string.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCloudCmdTestRsp extends JceStruct
{
	public String buffer = "";

	public WnsCloudCmdTestRsp()
	{
	}

	public WnsCloudCmdTestRsp(String buffer)
	{
		this.buffer = buffer;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		if (null != buffer)
		{
			_os.write(buffer, 0);
		}
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		buffer = _is.readString(0, false);
	}
}
