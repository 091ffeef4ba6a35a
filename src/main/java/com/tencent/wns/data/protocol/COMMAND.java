/*
 * Collects the command strings that Request subclasses pass to setCommand, such as WNS_B2LOGIN for
 * B2Request and WNS_GETCONFIG for GetConfigRequest. Several values also appear as keys in
 * WnsCmdMap, where they must match exactly because getShortCommand looks them up case-sensitively.
 */
package com.tencent.wns.data.protocol;

/**
 * COMMAND
 * 
 */
public final class COMMAND {
	public static final String WNS_TRANSFER = "QmfService.Transfer";
	public static final String WNS_HEARTBEAT = "wns.heartbeat";
	public static final String WNS_HANDSHAKE = "wns.handshake";
	public static final String WNS_ECHO = "wns.echo";
	public static final String WNS_GET_SERVERLIST = "wns.serverlist";
	public static final String WNS_SPEEDTEST = "wns.speed4test";
	/**
	 * Same string as the "wns.login" key in WnsCmdMap, which maps it to a short code.
	 */
	public static final String WNS_B2LOGIN = "wns.login";
	/**
	 * Distinct from WNS_B2LOGIN and absent from WnsCmdMap, so getShortCommand returns it
	 * unchanged.
	 */
	public static final String WNS_GETB2 = "wns.getb2";
	public static final String WNS_GETTOKEN = "wns.gettoken";
	public static final String WNS_PUSH = "wns.push";
	public static final String GROUP_PUSH_PREFIX = "GroupPush";
	public static final String WNS_PUSH_LIVEAUDIOROOM = "wns.PushAudioChatSignal";
	public static final String WNS_PUSH_REGISTER = "wns.push.register";
	public static final String WNS_PUSH_RSP = "wns.pushrsp";
	//前台业务推送回包
	public static final String WNS_PUSH_ACK = "GroupService.PushAck" ;
	public static final String WNS_B2LOGOFF = "wns.logoff";
	public static final String WNS_LOGCTRL = "wns.logcontrol";
	public static final String WNS_LOGUPLOAD = "wns.logupload";
	public static final String WNS_REPORTLOG = "wns.reportlog";
	public static final String WNS_SETTING = "wns.setting";
	public static final String WNS_GETCONFIG = "wns.getconfig";
	/**
	 * The mixed case matters, since WnsCmdMap holds this exact spelling as a key.
	 */
	public static final String WNS_REPORTLOG_FORCE = "wns.forceReportLog";
	/**
	 * Set as the command by GetTestSpeedIpListRequest.
	 */
	public static final String WNS_GET_TEST_IP = "wns.gettestip";
	public static final String WNS_PING = "wns.ping";
	// 获取登陆的uid
	public static final String WNS_GET_UID = "wns.getuid";
	//无登录态的特殊处理
    public static final String WNS_GET_UID_ANONY = "wns.getanonymousuid";
    public static final String WNS_HEARTBEAT_ANONY = "wns.anony.heartbeat";
    public static final String WNS_PUSH_ANONY = "wns.anony.register";
    public static final String WNS_LOGOFF_ANONY = "wns.anony.logoff";
    public static final String WNS_LOGIN_NOUIN = "wns.loginnouin";
    
	public static final String MM_LOGIN_AUTO = "wns.login.auto";

	public static final String WNS_BIND = "wnscloud.bind";
	
	public static final String WNS_UNBIND = "wnscloud.unbind";

	public static final String WNS_GET_WID = "wnscloud.getwid";
	
}
