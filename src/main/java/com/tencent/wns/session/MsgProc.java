package com.tencent.wns.session;

/**
 * Target of a message posted to a connection's thread (IConnection.PostMessage).
 */
public interface MsgProc
{
	public void OnMsgProc(int uMsg, Object lParam, int wParam);
}
