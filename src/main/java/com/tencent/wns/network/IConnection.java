package com.tencent.wns.network;

import com.tencent.wns.session.MsgProc;

/**
 * A connection to an access server with its own thread: messages posted to it and data to send
 * are handled there, and events go back through IConnectionCallback.
 */
public interface IConnection
{
	public boolean start();

	public boolean stop();

	public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeOut, int mss);

	public boolean disconnect();

	public boolean SendData(byte[] buf, int seqNo, int sendTimeout, int recvTimeout);

	public boolean PostMessage(int uMsg, Object lParam, int wParam, MsgProc msgProc);

	public boolean isSendDone(int seqNo);

	public void wakeUp();

	public String getServerIP();

	public int getServerPort();

	/**
	 * 1 TCP, 2 HTTP.
	 */
	public int getConnectionType();
}
