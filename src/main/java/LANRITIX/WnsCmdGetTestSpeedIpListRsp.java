/*
 * JCE response holding a list of WnsSpeedTestIpInfo entries at tag 0. writeTo omits the list when
 * it is null, and readFrom reads it back as an optional tag.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.wns.jce.LANRITIX.WnsSpeedTestIpInfo;

import java.util.ArrayList;

public final class WnsCmdGetTestSpeedIpListRsp extends JceStruct
{
	private static final long serialVersionUID = -9130426144578804339L;

	public ArrayList<WnsSpeedTestIpInfo> test_ip_info = null;

	public WnsCmdGetTestSpeedIpListRsp()
	{
	}

	public WnsCmdGetTestSpeedIpListRsp(ArrayList<WnsSpeedTestIpInfo> test_ip_info)
	{
		this.test_ip_info = test_ip_info;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		if (null != test_ip_info)
		{
			_os.write(test_ip_info, 0);
		}
	}

	/**
	 * Static template list, built once on the first read with one empty WnsSpeedTestIpInfo, so the
	 * stream knows which element type to decode; all instances share it.
	 */
	static ArrayList<WnsSpeedTestIpInfo> cache_test_ip_info;

	@Override
	public void readFrom(JceInputStream _is)
	{
		if (null == cache_test_ip_info)
		{
			cache_test_ip_info = new ArrayList<WnsSpeedTestIpInfo>();
			WnsSpeedTestIpInfo _ipInfo = (WnsSpeedTestIpInfo) new WnsSpeedTestIpInfo();
			cache_test_ip_info.add(_ipInfo);
		}
		// The cast is unchecked; the stream returns the decoded list shaped after the template.
		test_ip_info = (ArrayList<WnsSpeedTestIpInfo>)_is.read(cache_test_ip_info, 0, false);
	}
}
