package com.tencent.wns.session;

/**
 * A socket or packet error with the WNS error code that Session reports for it (517 = bad packet).
 */
public class WnsSocketExecption extends Exception
{
	private static final long serialVersionUID = 1L;

	public int errCode;

	public WnsSocketExecption(String msg, int errCode)
	{
		super(msg);
		this.errCode = errCode;
	}
}
