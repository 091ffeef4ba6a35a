/*
 * Gathers the library's fixed settings into nested interfaces and one class of constants: build
 * identity, logging limits, preference and extra keys, IPC command codes and timeouts, report
 * event names, push fields, heartbeat intervals, login and registration codes, event ids and
 * Android API levels. It also defines the BusinessType enum that Client serializes by ordinal.
 * Fields declared in an interface are implicitly public, static and final, so each entry is read
 * straight off its type without an instance. Time values are written as products such as 15 * 60 *
 * 1000, which spell out their units. Nearly all values are compile-time constants; the two push
 * broadcast names are computed at runtime.
 */
package com.tencent.wns.data;

import android.os.Parcel;

import com.tencent.base.Global;

import java.io.File;

public final class Const 
{
	public interface Build {
		static final String Version = "2.6.0";
		static final byte Platform = 2; //Android -- 2
		static final String Build = ".2394";
		static final String WNS_SERVICE_NAME = ":wns";
	}

	public interface Debug {
		static final boolean Enabled = true;
		/**
		 * Each of these flags is ANDed with Enabled, so setting Enabled to false turns them all
		 * off. With Enabled true, ShowErrorCode and NeedAttached still stay false because their
		 * second operand is false.
		 */
		static final boolean FileTracerEnabled = Enabled && true;
		static final boolean LogcatTracerEnabled = Enabled && true;
		static final boolean ShowErrorCode = Enabled && false;
		static final boolean InfiniteTraceFile = false;
		static final boolean NeedAttached = Enabled && false;
		static final String FileTracerName = "Wns.File.Tracer";
		static final String ClientFileTracerName = "Wns.Client.File.Tracer";
		/**
		 * Built with File.separator so the relative path uses the platform's own separator.
		 */
		static final String FileRoot = "Tencent" + File.separator + "wns"
				+ File.separator + "Logs";
		static final String FileExt = ".wns.log";
		static final String ClientFileExt = ".app.log";
		/**
		 * 8 * 1024 * 1024 = 8,388,608 bytes.
		 */
		static final long MinSpaceRequired = 8 * 1024 * 1024;
		/**
		 * FileBlockSize is 262,144, DataThreshold 8,192 and TimeThreshold 10,000; all three share
		 * one int declaration.
		 */
		static final int FileBlockSize = 256 * 1024, DataThreshold = 8 * 1024,
				TimeThreshold = 10 * 1000;

		/**
		 * These are lookup keys rather than values; the Def* constants below hold the defaults
		 * that pair with them.
		 */
		static final String FileBlockCount = "debug.file.blockcount",
				FileKeepPeriod = "debug.file.keepperiod",
				FileTraceLevel = "debug.file.tracelevel";
		static final int DefFileBlockCount = 24;
		static final int DefFileTraceLevel = 63;
		/**
		 * 7 days = 604,800,000 ms. The product is computed in int arithmetic and then widened to
		 * long, and it fits below Integer.MAX_VALUE.
		 */
		static final long DefFileKeepPeriod = 7 * 24 * 60 * 60 * 1000;
		static final String REPORT_DEFAULT_SVR = "203.0.113.1";
	}

	public interface Extra {
		static final String BackgroundMode = "idle.timespan";
		static final String SuicideEnabled = "suicide.enabled",
				SuicideTimespan = "suicide.time.startup";
		static final String GuestPostfix = "guest.postfix";
		static final String WnsDebugIP = "wns.debug.ip";
		static final String WtLoginTestIP = "wtlogin.debug.ip";
		static final boolean DefSuicideEnabled = true;
		/**
		 * 12 hours is 43,200,000 and 15 minutes is 900,000, both computed in int before widening.
		 */
		static final long DefSuicideTimespan = 12 * 60 * 60 * 1000,
				DefBackgroundTimespan = 15 * 60 * 1000;
		static final String report_log_title = "report_log_title";
		static final String report_log_content = "report_log_content";
		static final String CLEAR_LOGIN_DATA = "wtlogin.clear.login";
		static final String GetCurSvr = "get.curSvr";
	}

	public interface Database {
		static final int Version = 17, VERSION_A2_ENCRYPT = 17;
	}

	public interface IPC {
		static final String ServiceName = "com.tencent.wns.service.WnsMain";
		/**
		 * The command codes run from 1 through 12 with no repeats, so each value names exactly one
		 * command.
		 */
		static final int Auth = 1;
		static final int Register = 2;
		static final int StatePass = 3;
		static final int Login = 4;
		static final int Transfer = 5;
		static final int Logout = 6;
        static final int RegGid = 7;
        static final int ReportLog = 8;
        static final int TransferAnony = 9;
        static final int UploadFile = 10;
        static final int SetPush = 11;
		static final int bindUid = 12;

		/**
		 * The timeouts are 150 s by default, 90 s for the extended transfer, and 15 s and 20 s for
		 * the two logout cases.
		 */
		static final long DefAsyncTimeout = 150000;
		static final long TransferAsyncTimeoutEx = 90000;
		static final long LogoutAsyncTimeout = 15000;
		static final long LogoutAsyncTellServerTimeout = 20000;

		static final String ClientNotifier = "ipc.client.notifier";
		static final String ClientInfo = "ipc.client.info";

		static final int MaxRestartTimes = 3;
	}

	public static final class ArgRestriction {

		public static final int DEGAULT_MAX_STRING_LEN = 256;
		public static final int MAX_CHANNELID_LEN = 256; //渠道ID
		public static final int MAX_VERSION_LEN = 256; //客户端版本号

		/**
		 * 512 * 1024 = 524,288 bytes.
		 */
		public static final int MAX_UPSTREAM_BIZ_BUFF = 512 * 1024; //上行业务的最大byte[]的长度

		/**
		 * Every Access event name below begins with this same prefix.
		 */
		public static final String ILLEGAL_APP_CMD_PREFIX_WNSCLOUD = "wnscloud"; //wns 内部保留cmd的通配符
		public static final String ILLEGAL_APP_CMD_PREFIX_WNSTEST = "wnstest"; //wns 内部保留cmd的通配符
	}

	public interface Access {
		/**
		 * 以下为统计事件名称
		 */
		static final String WtLogin = "wnscloud.internal.login.wt", 
				B2Login = "wnscloud.internal.login.b2",
				HandShake = "wnscloud.internal.handshake",
				Heartbeat = "wnscloud.internal.heartbeat",
				Connect = "wnscloud.internal.connect",
				OpenSession = "wnscloud.internal.opensession",
				DnsResolve = "wnscloud.internal.dnsresolve",
				NetMatchInfo = "wnscloud.internal.netmatchinfo";
		static final String GuestPostfix = ".qq";

		/**
		 * Keys for the report settings. DefSampleRate, DefDataThreshold and DefTimeThreshold give
		 * their defaults, the last being 600,000 (ten minutes).
		 */
		static final String SampleRate = "access.samplerate",
				DataThreshold = "access.data.count",
				TimeThreshold = "access.time.interval",
				BackupIP = "access.server.backup";

		static final int DefSampleRate = 10, DefDataThreshold = 50;
		static final long DefTimeThreshold = 10 * 60 * 1000;
		/**
		 * Unlike every other Def value in this interface, which is a number, this default is null.
		 */
		static final String DefBackupIP = null;
	}

	public interface Protection {
		static final String Client = "protect.client";
		static final String Account = "protect.biz";
	}

	public interface Push {
		/**
		 * ActionFormat is a String.format pattern with one %s slot; formatting it with "x" gives
		 * "wns.push.to.x".
		 */
		static final String ActionFormat = "wns.push.to.%s",
				TypeField = "push.type", CountField = "push.count",
				TimeField = "push.time", DataField = "push.data",
				ExpiredField = "push.expired", MsgTag = "push.msgtag";
		static final int TYPE_NONE = 0, TYPE_BIZ_PUSH = 1, TYPE_REBORN = 2,
				TYPE_TIMER = 3;

		/**
		 * These are not compile-time constants, so they are evaluated when Push is initialized and
		 * keep whatever Global.getPackageName() returned at that moment. For a package "a.b" the
		 * first is "a.b.wns.push.recv".
		 */
		static final String BROADCASTER_WNS_RECV_PUSH = Global.getPackageName() + ".wns.push.recv";
		static final String BROADCASTER_WNS_RECV_PUSH_ACT = Global.getPackageName() + ".wns.push.act";
	}

	public interface Service {
		/**
		 * These come to 900,000 and 1,200,000 respectively.
		 */
		static final long DefHeartBeatInterval = 15 * 60 * 1000;
		static final long DefPowerSaveHeartBeatInterval = 20 * 60 * 1000;
		static final int DefPingTime = 3;
		/**
		 * 240 * 1000 is four minutes. DefOpenFailInterval below is 7,200,000 (two hours) and the
		 * deviation is 30,000.
		 */
		static final long DefPintInterval = 240 * 1000;
		static final String ActionName = "wns.heartbeat";
		static final long DefOpenFailInterval = 2 * 60 * 60 * 1000;
		static final long HEARTBEAT_INTERVAL_DEVIATION = 30 * 1000;
	}

	public interface Tag {
		static final String Main = "WnsMain", WtLogin = "WtLogin",
				Client = "WnsClient", Service = "WnsBinder", Alarm = "WnsAlarm";
		static final String Account = "Biz.";
		static final String Access = "Reporter";
		static final String Database = "Ticket/Account";
	}

	public interface LoginType {
		/**
		 * NONE (-1) is also what Client.fromString uses when the login-type field does not parse,
		 * and ANONYMOUS (2) is Client's default login type.
		 */
		static final int NONE = -1;
		static final int WNS = 0;
		static final int OAUTH_WECHAT = 1;
		static final int ANONYMOUS = 2;
		static final int OAUTH_QQ = 3;
		static final int AUTH_QQ_DIRECT = 4;
		static final int NONE_ACCOUNT = 5;
		static final int WNS_GUEST = 6;
		static final int THIRD_PARTY = 7;
	}

	public interface ServerState {
		static final int NotConnected = 0;
		static final int Connecting = 1;
		static final int Connected = 2;
		static final int NeedAuthWifi = 3;
	}

	public interface Login {
		/**
		 * AnonymousAccount is the string form of AnonymousUin.
		 */
		static final String AnonymousAccount = "999";
		static final long AnonymousUin = 999;
		static final int InvalidParams = -1;
		static final int Success = 0;
		static final int NeedPasswordSig = 1, NeedPasswordOrSync = 2;
	}

	public interface WtLogin {
		static final long VKeyExpiredTimespan = 0;
		static final int DefTimeout = 20 * 1000;
		static final long APPID_NONE = 0;
		static final long APPID_WNS = 549000910;
		static final long APPID_OPEN_PLATFORM = 715019303;
		static final long APPID_MSF = 16;
		static final long APPID_FASTLOGIN_DEFAULT_SUB = 1;

		/**
		 * Action codes sit in the 100s, registration steps in the 200s and state-pass codes in the
		 * 300s, so these groups never overlap; REG_TYPE_* are separate small values.
		 */
		static final int ACTION_PASSWORD = 100;
		static final int ACTION_PASSWORD_SIG = 101;
		static final int ACTION_A2 = 102;
		static final int ACTION_SYNC_FROM_MSF = 103;
		static final int ACTION_LOCAL = 104;
		static final int ACTION_VERIFY_CODE = 105;
		static final int ACTION_REFRESH_VERIFY_CODE = 106;
		static final int ACTION_OPEN_PLATFORM = 107;
		static final int ACTION_WTLOGIN_FASTLOGIN = 108;
		static final int ACTION_WT_FASTLOGIN_A1 = 109;
		static final int ACTION_WT_FASTLOGIN_ANONY = 110;

		static final int REG_TYPE_QQ = 0, REG_TYPE_MOBILE = 1,
				REG_TYPE_EMAIL = 3;
		static final int REG_QUERY_ACCOUNT = 200;
		static final int REG_SUBMIT_MOBILE = 210;
		static final int REG_CHECK_DOWN_MSG = 211;
		static final int REG_CHECK_UP_MSG = 212;
		static final int REG_CHECK_URL = 213;
		static final int REG_CHECK_PIC = 214;
		static final int REG_RESEND_DOWN_MSG = 220;
		static final int REG_QUERY_UPMSG_STATUS = 230;
		static final int REG_SUBMIT_CHECKMSG = 240;
		static final int REG_SUBMIT_PASSWORD = 250;

		static final int STATEPASS_VERIFY = 300;
		static final int STATEPASS_CLOSE = 301;
	}

	public interface OAuth {
		static final int REG_GID_CREATE = 0, REG_GID_CHANGE = 1;
	}
	
	/**
	 * Client writes this enum by ordinal, both to Parcels and to its text form, so SIMPLE must
	 * stay first: ordinal 0 is also what an unparseable business field decodes to.
	 */
	public static enum BusinessType
	{
		SIMPLE("SIMPLE"),
		IM("IM");
		
		private String type;
		
		private BusinessType(String type){this.type=type;}
		
		public String getType(){return type;}
		
		/**
		 * Returns the name passed to the constructor, which for both constants equals the
		 * constant's own name.
		 */
		public String toString(){return getType();}

		public void writeToParcel(Parcel out){
			out.writeInt(this.ordinal());
		}
		
		public static BusinessType fromParcel(Parcel in){
			// Reads exactly one int, matching the single writeInt in writeToParcel.
			int pos=in.readInt();			
			return fromOrdinal(pos);
		}
		
		// out-of-range ordinals fall back to SIMPLE
		public static BusinessType fromOrdinal(int ordinal){
			final BusinessType[] values=BusinessType.values();
			if(ordinal<0||ordinal>=values.length)
				return SIMPLE;
			return values[ordinal];
		}
	}

	public interface HttpHeaderKey {
		static final String KEY_HTTP_INTERNAL_CMD = "wns-http-internal-req-cmd"; //wns内部http请求命令
		static final String KEY_HTTPS_FLAG = "wns-https-flag";//是否使用https通道
	}

	public interface HttpType {
		static final int TYPE_HTTP = 0;
		static final int TYPE_HTTPS = 1;
		static final String HTTPS_STRING = "https";
		static final String HTTP_STRING = "http";
		static final int HTTP_PORT = 80;
	}

	/**
	 * Plain integer copies of Android API levels; L and LOLLIPOP share the value 21.
	 */
	public interface AndroidVersionCode {
		static final int BASE = 1;
		static final int BASE_1_1 = 2;
		static final int CUPCAKE = 3;
		static final int DONUT = 4;
		static final int ECLAIR = 5;
		static final int ECLAIR_0_1 = 6;
		static final int ECLAIR_MR1 = 7;
		static final int FROYO = 8;
		static final int GINGERBREAD = 9;
		static final int GINGERBREAD_MR1 = 10;
		static final int HONEYCOMB = 11;
		static final int HONEYCOMB_MR1 = 12;
		static final int HONEYCOMB_MR2 = 13;
		static final int ICE_CREAM_SANDWICH = 14;
		static final int ICE_CREAM_SANDWICH_MR1 = 15;
		static final int JELLY_BEAN = 16;
		static final int JELLY_BEAN_MR1 = 17;
		static final int JELLY_BEAN_MR2 = 18;
		static final int KITKAT = 19;
		static final int KITKAT_WATCH = 20;
		static final int L = 21;
		static final int LOLLIPOP = 21;
		static final int LOLLIPOP_MR1 = 22;
		static final int M = 23;

	}

	public interface AppidSource {
		static final int FROM_WNS = 0, FROM_WTLOGIN = 1;
	}

	public interface Event {
		static final int CONFIG_UPDATED = 1;
		static final int TICKET_UPDATED = 2;
		static final int SUICIDE_TIME = 4;
		static final int AUTH_FAIL = 5; // 鉴权失败
		static final int SERVER_STATE_UPDATED = 6;
		static final int SERVER_LOGIN_FAIL = 7;
		static final int WNS_HEARTBEAT = 8;
		static final int WNS_INTERNAL_ERROR = 9;
		static final int SERVICE_CONNECTED = 10;
		static final int EXP_VERSION_LIMIT = 11;
		static final int RUNTIME_CHANGED = 12;
		static final int SAFE_MODE_B2_SUCC = 13;
		static final int ON_MASTER_SESSION_UPDATE = 14;

		static final String Extra = "event.extra";
		static final String Extra2 = "event.extra2";
	}

	public interface PushRegScene{
		static final short UNKNOWN = 0;			 //未知
		static final short AFTER_AUTH = 1;
		static final short ARG_CHANGED = 2;
		static final short AUTO_LOGIN = 3;
	}
}
