package com.tencent.wns.data.push;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;

/**
 * A handler of one kind of server push (by command). handlePush returns true when the push may be
 * acknowledged to the server; the async form acknowledges through the callback.
 */
public interface IPush
{
	boolean handlePush(QmfDownstream stream);

	void handlePushAsync(QmfDownstream stream, HandlePushCallback callback);

	interface HandlePushCallback
	{
		void handledSucc();
	}
}
