package com.tencent.wns.data.push;

import com.tencent.wns.jce.PUSHAPI.STMsg;

import java.util.ArrayList;

/**
 * Receives the business push messages of an account; src 0 means they came from the server.
 * Returning true lets BusinessPush acknowledge them to the server.
 */
public interface BusinessPushListener
{
	boolean notifyListener(long uin, ArrayList<STMsg> msgs, byte src);
}
