package com.tencent.wns.network;

/**
 * Events a connection reports to its session, all on the connection's thread.
 */
public interface IConnectionCallback
{
	public boolean onStart();

	public boolean OnConnect(boolean isSuccess, int errorCode);

	public boolean OnDisconnect();

	public boolean onError(int socketStatus);

	/**
	 * @param nReason 514 connection broken, 515 read timeout, 527 send timeout
	 */
	public boolean OnTimeOut(int dwSeqNo, int nReason);

	public boolean OnRecv(byte[] pcBuf);

	public boolean onSendBegin(int dwSeqNo);

	public boolean onSendEnd(int dwSeqNo);
}
