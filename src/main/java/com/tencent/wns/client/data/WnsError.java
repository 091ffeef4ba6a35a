package com.tencent.wns.client.data;

/**
 * WNS error codes as the client API reports them: a text for each code, which codes are worth one
 * more try, and the main code of a sub code.
 */
public final class WnsError
{
	private WnsError()
	{
	}

	public static String getErrorMessage(int code)
	{
		return com.tencent.wns.data.Error.getErrorMessage(code);
	}

	/**
	 * True for failures that a second try can get past: a timeout, a lost session or channel, a
	 * request that could not be sent.
	 */
	public static boolean canRetry(int code)
	{
		switch (code)
		{
			case 515:
			case 520:
			case 526:
			case 528:
			case 532:
			case 605:
				return true;
			default:
				return false;
		}
	}

	/**
	 * The codes carry no finer sub codes here, so a sub code is its own main code.
	 */
	public static int convertToMainErrorCode(int subCode)
	{
		return subCode;
	}
}
