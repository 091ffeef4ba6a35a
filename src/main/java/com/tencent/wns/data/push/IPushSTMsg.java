package com.tencent.wns.data.push;

import com.tencent.wns.jce.PUSHAPI.STMsg;

/**
 * A handler of the push messages that carry a given MsgTag (see BusinessPush).
 */
public interface IPushSTMsg
{
	boolean handleSTMsg(STMsg stMsg, Long wid);

	void handleSTMsgAsync(STMsg stMsg, Long wid, HandlePushSTMsgCallback callback);

	interface HandlePushSTMsgCallback
	{
		void handledSucc();
	}
}
