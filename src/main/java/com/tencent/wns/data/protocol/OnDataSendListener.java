/*
 * Callback a request uses to report success with data, failure with a code, or progress.
 */
package com.tencent.wns.data.protocol;

public interface OnDataSendListener
{
	public void onDataSendSuccess(long uin, int errCode, Object data, boolean hasTlv);

	public void onDataSendFailed(long uin, int errorCode, String message);

	public void onDataSendProgress(long uin, boolean hasNext, byte[] data);
}
