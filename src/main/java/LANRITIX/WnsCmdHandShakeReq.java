/*
 * JCE request with an int type at tag 0 and a nested SdkConnMgrInfo at tag 1. The nested struct is
 * written only when it is non-null, and both tags are read as optional.
 */
package LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCmdHandShakeReq extends JceStruct
{
	private static final long serialVersionUID = -5018832311788705350L;

	public int type = 0;
	public SdkConnMgrInfo mgr_info = null;

	public WnsCmdHandShakeReq()
	{
	}

	public WnsCmdHandShakeReq(int type, SdkConnMgrInfo mgr_info)
	{
		this.type = type;
		this.mgr_info = mgr_info;
	}

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(type, 0);
		if (null != mgr_info)
		{
			_os.write(mgr_info, 1);
		}
	}

	/**
	 * Template instance created once on the first read and shared by all instances, telling the
	 * stream which struct type to decode at tag 1.
	 */
	static SdkConnMgrInfo cache_mgr_info;

	@Override
	public void readFrom(JceInputStream _is)
	{
		type = _is.read(type, 0, false);
		if (null == cache_mgr_info)
		{
			cache_mgr_info = new SdkConnMgrInfo();
		}
		mgr_info = (SdkConnMgrInfo)_is.read(cache_mgr_info, 1, false);
	}
}
