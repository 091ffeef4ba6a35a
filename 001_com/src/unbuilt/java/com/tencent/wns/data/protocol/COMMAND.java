/*
 * Collects the command strings that requests pass to setCommand, for example wnscloud.login for
 * the B2 login, wnscloud.getconfig for configuration and wnscloud.handshake for the handshake. The
 * class holds only public static final String constants. Most values use a dotted wnscloud.
 * prefix, while the debug test commands use a slash-separated wnstest/ path and a few use other
 * service prefixes.
 */
package com.tencent.wns.data.protocol;

/**
 * Commands travel as plain strings, so changing a value here changes what every request that uses
 * it sends.
 */
public final class COMMAND {

	public static final String WNS_TRANSFER = "QmfService.Transfer";

	/** 保活 **/
	public static final String WNS_HEARTBEAT = "wnscloud.heartbeat";

	public static final String WNS_HANDSHAKE = "wnscloud.handshake";

	public static final String WNS_ECHO = "wnscloud.echo";

	public static final String WNS_GET_SERVERLIST = "wnscloud.serverlist";

	/** 测速 **/
	public static final String WNS_SPEEDTEST = "wnscloud.speed4test";

	/** WNS二次登录 **/
	public static final String WNS_B2LOGIN = "wnscloud.login";

	/** WNS推送 **/
	public static final String WNS_PUSH = "wns.push";

	public static final String GROUP_PUSH_PREFIX = "GroupPush";
	
	public static final String WNS_PUSH_LIVEAUDIOROOM = "wnscloud.PushAudioChatSignal";

	/** WNS推送注册 **/
	public static final String WNS_PUSH_REGISTER = "wnscloud.push.register";

	public static final String WNS_PUSH_RSP = "wnscloud.pushrsp";

	/**
	 * Uses the GroupService prefix rather than wnscloud, just as WNS_TRANSFER uses QmfService.
	 */
	public static final String WNS_PUSH_ACK = "GroupService.PushAck";

	/** WNS登出 **/
	public static final String WNS_B2LOGOFF = "wnscloud.logoff";

	/** 日志相关消息 **/
	public static final String WNS_LOGCTRL = "wnscloud.logcontrol";

	public static final String WNS_LOGUPLOAD = "wns.logupload";

	public static final String WNSCLOUD_LOGUPLOAD = "wnscloud.logupload";

	public static final String WNS_REPORTLOG = "wnscloud.reportlog";

	/** 推送通知控制命令 **/
	public static final String WNS_SETTING = "wnscloud.setting";

	/**
	 * The five debug test commands share the wnstest/ path and differ only in their size suffix.
	 */
	public static final String WNS_DEBUG_TEST100B = "wnstest/test100b";

	public static final String WNS_DEBUG_TEST200B = "wnstest/test200b";

	public static final String WNS_DEBUG_TEST500B = "wnstest/test500b";

	public static final String WNS_DEBUG_TEST1K = "wnstest/test1k";

	public static final String WNS_DEBUG_TEST4K = "wnstest/test4k";

	public static final String WNS_GETCONFIG = "wnscloud.getconfig";

	public static final String WNS_REPORTLOG_FORCE = "wnscloud.forceReportLog";

	public static final String WNS_GET_TEST_IP = "wnscloud.gettestip";

	public static final String WNS_PING = "wnscloud.ping";

	public static final String WNS_GET_UID = "wnscloud.getuid";

	public static final String WNS_GET_UID_ANONY = "wnscloud.getanonymousuid";

	/** 匿名保活 **/
	public static final String WNS_HEARTBEAT_ANONY = "wnscloud.anony.heartbeat";

	/** 匿名推送注册 **/
	public static final String WNS_PUSH_ANONY = "wnscloud.anony.register";

	/** 匿名推送注销 **/
	public static final String WNS_LOGOFF_ANONY = "wnscloud.anony.logoff";

	/** WNS登录 无uin **/
	public static final String WNS_LOGIN_NOUIN = "wnscloud.loginnouin";

	/**
	 * Starts with the same wnscloud.login text as WNS_B2LOGIN and differs only by the trailing
	 * .auto segment.
	 */
	public static final String MM_LOGIN_AUTO = "wnscloud.login.auto";

	public static final String WNS_BIND = "wnscloud.bind";
	
	public static final String WNS_UNBIND = "wnscloud.unbind";

	public static final String WNS_GET_WID = "wnscloud.getwid";
}
