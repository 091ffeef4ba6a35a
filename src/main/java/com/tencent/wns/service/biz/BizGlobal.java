package com.tencent.wns.service.biz;

/**
 * State shared by the wid account's servant: the app uid bound to it and the push uid the server
 * gave at push registration. Both are saved with the servant and never null.
 */
public class BizGlobal {
	public static volatile String appUid = "";

	public static volatile String pushUID = "";
}
