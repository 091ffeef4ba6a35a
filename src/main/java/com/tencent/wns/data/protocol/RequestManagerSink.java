package com.tencent.wns.data.protocol;

/**
 * What RequestManager asks of the session that owns it.
 */
public interface RequestManagerSink
{
	public boolean isSendDone(int seqNo);

	public boolean reSend(Request request);

	public int getSessionNo();

	public void onSessionError(int error);
}
