/*
 * Holds the shared constants of the WNS data layer as static finals, grouped by topic into nested
 * holder classes: start-source codes and report command names, IPC command ids and timeouts, event
 * codes, safe-mode bit flags, push bundle keys, debug-log sizing, heartbeat intervals, login and
 * ticket action codes, and Android API levels. Nearly every member is a compile-time constant that
 * the compiler copies into the classes that use it, so changing a value means rebuilding those
 * callers too. The two push broadcast action names are the exception, because they are computed
 * when their holder class initializes. BusinessType is the only member with behaviour: it carries
 * itself across a Parcel as its ordinal.
 */
package com.tencent.wns.data;

import android.os.Parcel;

import com.tencent.base.Global;

import java.io.File;

public final class Const {
	/**
	 * Start-source codes are plain ints. Negative values mark an unknown source, with -2 kept for
	 * an unknown broadcast, and every other code is a distinct non-negative number, so a new code
	 * must not reuse one already listed. KEY_START_SOURCE and KEY_LIFETIME are key names, and the
	 * REPORT_*_CMD strings are report command names.
	 */
	public static final class Startup {
		public static final int UNKNOWN = -1;
		public static final int UNKNOWN_BROADCAST = -2;
		
		public static final int MAIN_PROC = 0;
		public static final int EMPTY_SERVICE = 1;
		public static final int EMPTY_SERVICE_FROM_QQ_PUSH = 2;
        public static final int DAEMON_SERVICE = 3;
        public static final int BROADCAST_BOOT = 4;
        public static final int BROADCAST_NET = 5;
        public static final int BROADCAST_INSTALL = 6;
        public static final int BROADCAST_UNINSTALL = 7;
        public static final int BROADCAST_UPDATE_INSTALL = 8;
        public static final int BROADCAST_WIFI = 9;
        public static final int BROADCAST_UNLOCK = 10;
        public static final int NEW_DAEMON = 12;

		public static final String KEY_START_SOURCE = "start_source";
		public static final String REPORT_START_SOURCE_CMD = "wns.start.source";
        public static final String REPORT_ALL_START_SOURCE_CMD = "wns.start.source.all";
		public static final String REPORT_LIFETIME_CMD = "wns.start.lifetime";
        public static final String REPORT_LIFETIME_NO_DAEMON_CMD = "wns.start.lifetime.nodaemon";
		public static final String EMPTY_SERVICE_NAME = "com.tencent.wns.export.EmptyService";
		
		public static final String KEY_LIFETIME = "key_lifetime";
	}
	
	public static final class ZZReport {
		public static final int SCENE_LIFETIME_DAEMON = 4;
        public static final int SCENE_LIFETIME_NODAEMON = 5;
	}
	
	/**
	 * Two distinct ints telling which side an app id came from.
	 */
	public static final class AppidSource {
		public static final int FROM_WNS = 0;
		public static final int FROM_WTLOGIN = 1;		
	}
	
	/**
	 * Log tag strings, grouped so that every component writes under a fixed tag.
	 */
	public static final class Tag {
		public static final String Main = "WnsMain";
		public static final String WtLogin = "WtLogin";
		public static final String Client = "WnsClient";
		public static final String Service = "WnsBinder";
		public static final String Alarm = "WnsAlarm";
		public static final String Account = "Biz.";
		public static final String Access = "Reporter";
		public static final String Database = "Ticket/Account";
		
		
	}
	
	/**
	 * Command ids 1 to 10 identify the IPC operation and must stay distinct. ServiceName and the
	 * four ipc.* strings are names, not numbers.
	 */
	public static final class IPC {
		public static final String ServiceName = "com.tencent.wns.service.WnsMain";
		public static final int Auth = 1;
		public static final int Register = 2;
		public static final int StatePass = 3;
		public static final int Login = 4;
		public static final int Transfer = 5;
		public static final int Logout = 6;	
		public static final int RegGid = 7;
		public static final int ReportLog = 8;
		public static final int TransferAnony = 9;
		public static final int UploadFile = 10;
		
		public static final int MaxRestartTimes = 3;
		/**
		 * All timeouts are in milliseconds: 150000L is 150 s, 90000L is 90 s, 15000L is 15 s and
		 * 20000L is 20 s.
		 */
		public static final long DefAsyncTimeout = 150000L;
		public static final long TransferAsyncTimeoutEx = 90000L;
        public static final long LogoutAsyncTimeout = 15000L;
        public static final long LogoutAsyncTellServerTimeout = 20000L;
		
		public static final String ClientInfo = "ipc.client.info";
		public static final String ServerInfo = "ipc.server.info";
		public static final String ClientNotifier = "ipc.client.notifier";
		public static final String ClientProcName = "ipc.client.proc_name";
	}
	
	/**
	 * Event codes are distinct ints compared by value, so a new event needs an unused number.
	 * Extra and Extra2 are the key names for the event payload.
	 */
	public static final class Event {
		public static final int CONFIG_UPDATED = 1;
		public static final int TICKET_UPDATED = 2;
		
		public static final int SUICIDE_TIME = 4;
		public static final int AUTH_FAIL = 5;
		public static final int SERVER_STATE_UPDATED	= 6;
		public static final int SERVER_LOGIN_FAIL = 7;
		public static final int WNS_HEARTBEAT = 8;
		public static final int WNS_INTERNAL_ERROR = 9;
		public static final int SERVICE_CONNECTED = 10;
		public static final int EXP_VERSION_LIMIT = 11;
		public static final int RUNTIME_CHANGED = 12;
		public static final int SAFE_MODE_B2_SUCC = 13;
		public static final int ON_MASTER_SESSION_UPDATE = 14;
		
		public static final String Extra = "event.extra";
		public static final String Extra2 = "event.extra2";
	}
	
	/**
	 * Each value is a single bit, so several can be OR-ed into one int mask and tested with AND.
	 * The FORBID/DELETE/CLEAR bits occupy 0x01 through 0x400, while the ENABLE bits start at
	 * 0x10000, so both kinds fit in one mask without overlapping. For example, FORBID_PIC |
	 * ENABLE_FEEDS is 0x20008, and (mask & FORBID_PIC) != 0 detects the first bit.
	 */
	public static final class SafeMode {
	    public static final int ENTER_SAFE_MODE = 0x01;    //默认进入保护模式
		public static final int DELETE_TICKET = 0x02;    //删票
		public static final int FORBID_FEEDS = 0x04;    //关闭feads
		public static final int FORBID_PIC = 0x08;    //关闭用图
		public static final int DELETE_FEEDS = 0x10;    //删除缓冲feeds
		public static final int FORBID_MINI_VIDEO = 0x20;    //关闭小视频
		public static final int FORBID_WATERMARK_CAMERA = 0x40;    //关闭足迹和水印照相
		public static final int CLEAR_COVER_CACHE = 0x80;    //清封面cache
		public static final int CLEAR_PUSH_BANNER = 0x100;   //清推送banner
        public static final int FORBID_AD_SPLASH  = 0x200;   //关闭闪屏广告
        public static final int CLEAR_AD_SPLASH   = 0x400;   //清闪屏广告
        //----------------解除保护模式标-------------------//
        public static final int ENABLE_FEEDS = 0x10000;   //打开feeds
        public static final int ENABLE_PIC = 0x20000;     //打开用图
        public static final int ENABLE_MINI_VIDEO = 0x40000;     //打开小视频
        public static final int ENABLE_WATERMARK_CAMERA = 0x80000;     //打开足迹和水印照相
        public static final int ENABLE_AD_SPLASH  = 0x100000;    	   //打开闪屏广告
	}
	
	public static final class ServiceInfo {
		public static final String WnsNetInfo = "wns.net.info";
	}
	
	/**
	 * netType is a key name, and the NetType ints 0 to 3 are the values stored under it.
	 */
	public static final class ServiceNetInfo {
		public static final String netType = "net.type";
		public static final class NetType {
			public static final int NETTYPE_UNKOWN = 0;
			public static final int NETTYPE_RELEASE = 1;
			public static final int NETTYPE_DEBUG = 2;
			public static final int NETTYPE_FREEFLOW = 3;
		}
	}
	
	/**
	 * State numbers grow with connection progress: 0 not connected, 1 connecting, 2 connected.
	 */
	public static final class ServerState {
		public static final int NotConnected = 0;
		public static final int Connecting = 1;
		public static final int Connected = 2;
	}
	
	/**
	 * The *Field strings are key names for a push record's parts. The PUSH_SRC_* bytes match the
	 * 0/1/2 meanings given in the SrcField comment, and -1 adds an unknown source.
	 */
	public static final class Push {
		public static final String PARAM_UIN = "uin";
		public static final String ActionFormat = "wns.push.to.%s";
		public static final String TypeField = "push.type";
		public static final String CountField = "push.count";
		public static final String TimeField = "push.time";
		public static final String DataField = "push.data";
		public static final String AddTimeField = "push.addTime";
		public static final String ExpiredField = "push.expired";
		public static final String SrcField = "push.src";  //push src，其中::flag = 0,push数据由服务器带下来; = 1由本地db返回; = 2, 由手Q主动上报上来 
		public static final String FlagField = "push.flag";
		
		public static final int TYPE_NONE = 0;
		public static final int TYPE_BIZ_PUSH = 1;
		public static final int TYPE_REBORN = 2;
		public static final int TYPE_TIMER = 3;
		
		/**
		 * Unlike the other members, these two are not compile-time constants. Each is built once,
		 * when Push is first initialized, by appending a suffix to Global.getPackageName(), so it
		 * holds whatever that call returned at that moment and is not copied into callers. For a
		 * package name p, the values are p + ".wns.push.recv" and p + ".wns.push.act".
		 */
		public static final String BROADCASTER_WNS_RECV_PUSH = Global.getPackageName() + ".wns.push.recv";
		public static final String BROADCASTER_WNS_RECV_PUSH_ACT = Global.getPackageName() + ".wns.push.act";
		
		public static final byte PUSH_SRC_UNKNOWN = -1;
		public static final byte PUSH_SRC_SVR = 0;
		public static final byte PUSH_SRC_DB = 1;
		public static final byte PUSH_SRC_QQ = 2;
	}
	
	public static final class Debug {
		public static final boolean Enabled = true;
		/**
		 * Each derived flag is its literal ANDed with Enabled. Setting Enabled to false therefore
		 * turns off FileTracerEnabled, LogcatTracerEnabled, InfiniteTraceFile and NeedAttached
		 * together. With Enabled true, as here, the first two are true and the last two false.
		 * ShowErrorCode does not depend on Enabled.
		 */
		public static final boolean FileTracerEnabled = true && Debug.Enabled;
		public static final boolean LogcatTracerEnabled = true && Debug.Enabled;
		public static final boolean InfiniteTraceFile = false && Debug.Enabled;
		public static final boolean NeedAttached = false && Debug.Enabled;
		public static final boolean ShowErrorCode = false;
		
		public static final String FileTracerName = "Wns.File.Tracer";
		public static final String ClientFileTracerName = "Wns.Client.File.Tracer";
		/**
		 * The log root is three path segments joined with File.separator, so it is a relative path
		 * using the platform separator. The extension concatenations fold at compile time to
		 * ".wns.log" and ".app.log".
		 */
		public static final String FileRoot = "Tencent" + File.separator + "wns" + File.separator + "Logs";
		public static final String FileExt = ".wns" + ".log";
		public static final String ClientFileExt = ".app" + ".log";
		/**
		 * Sizes are in bytes: MinSpaceRequired is 8 MB (8388608), FileBlockSize is 256 KB (262144)
		 * and DataThreshold is 8 KB (8192). TimeThreshold is 10000 ms, which is 10 s.
		 */
		public static final long MinSpaceRequired = 8 * 1024 * 1024;
		public static final int FileBlockSize = 256 * 1024;
		public static final int DataThreshold = 8 * 1024;
		public static final int TimeThreshold = 10 * 1000;
		
		/**
		 * These three are key names under which block count, keep period and trace level can be
		 * set. The Def* values below are their defaults.
		 */
		public static final String FileBlockCount = "debug.file.blockcount";
		public static final String FileKeepPeriod = "debug.file.keepperiod";
		public static final String FileTraceLevel = "debug.file.tracelevel";
		
		/**
		 * The default block count times FileBlockSize gives the total in the comment: 24 × 262144
		 * bytes = 6291456 bytes, or 6 MB. DefFileKeepPeriod multiplies long operands and equals
		 * 604800000 ms, which is seven days.
		 */
		public static final int DefFileBlockCount = 24;// 6M
		public static final int DefFileTraceLevel = 0X003F;
		public static final long DefFileKeepPeriod = 7L * 24L * 3600L * 1000L;
		public static final String REPORT_DEFAULT_SVR = "203.0.113.196" ;
	}
	
	/**
	 * Intervals are in milliseconds: 180000 ms is the 3-minute default heartbeat, 1200000 ms is
	 * the 20-minute power-save heartbeat, and 30000 ms is the allowed deviation.
	 */
	public static final class Service {
		public static final long DefHeartBeatInterval = 3 * 60 * 1000L;
		public static final long DefPowerSaveHeartBeatInterval = 20 * 60 * 1000L;
		public static final long HEARTBEAT_INTERVAL_DEVIATION = 30 * 1000L;
		public static final int DefPingTime = 3;
		public static final String ActionName = "wns.heartbeat";
	}
	
	public static final class Database {
		public static final int Version = 19;
		public static final int VERSION_A2_ENCRYPT = 17;
	}
	
	public static final class Access {
		public static final int DefSampleRate = 10;
		public static final int DefDataThreshold = 50;
		/**
		 * 10 * 60 * 1000 is computed as the int 600000 and then widened to long, giving 10 minutes
		 * in milliseconds. DefSampleRate and DefDataThreshold are plain counts.
		 */
		public static final long DefTimeThreshold = 10 * 60 * 1000;
		
		public static final String GuestPostfix = ".qq";
		public static final String RefreshKeySuffix = ".refresh";
		
		public static final String SampleRate = "access.samplerate";	
		public static final String DataThreshold = "access.data.count";	
		public static final String TimeThreshold = "access.time.interval";	
		public static final String BackupIP = "access.server.backup";
		
		/**
		 * The default backup address is null, so any code that takes it as a fallback gets null
		 * when no backup is set.
		 */
		public static final String DefBackupIP = null;
		
		/**
		 * Internal command names follow the "wns.internal." prefix. The push-related names below
		 * follow "wns.push.".
		 */
		public static final String WtLogin = "wns.internal.login.wt";
		public static final String WtLoginFast = "wns.internal.login.wt.fast";
		public static final String B2Login = "wns.internal.login.b2";	
		public static final String HandShake = "wns.internal.handshake";
		public static final String Heartbeat = "wns.internal.heartbeat";
		public static final String Connect = "wns.internal.connect";
		public static final String OpenSession = "wns.internal.opensession";
		public static final String DnsResolve = "wns.internal.dnsresolve";
		public static final String NetMatchInfo = "wns.internal.netmatchinfo";
		
		public static final String WnsPushCountCmd = "wns.push.count";
		public static final String WnsPushMobileqqCmd = "wns.push.mobileqq";
		public static final String WnsPushLogoffCmd = "wns.push.logoff";
		public static final String WnsPushCloseCmd = "wns.push.close";		
		public static final String WnsPushCachedCmd = "wns.push.cache";
		public static final String WnsPushCachedExpiredCmd = "wns.push.cache.expire";
		public static final String PushActCount = "wns.push.act.count";
		public static final String PushActDataCount = "wns.push.act.data.count";
		public static final String PushActDataInvalid = "wns.push.act.data.invalid";
		public static final String PushBroadcaster = "wns.push.broad";		
		public static final String PushFail = "wns.push.fail";	
	}
	
	/**
	 * Each special account appears both as a string and as a long. The pairs ("999", 999L) and
	 * ("998", 998L) must be changed together, or string and numeric comparisons will disagree.
	 */
	public static final class Login {
		public static final int Success = 0;
		public static final int InvalidParams = -1;
		public static final int NeedPasswordOrSync = 2;
		public static final String AnonymousAccount = "999";
		public static final String FastLoginAccount = "998";
		public static final long AnonymousUin = 999L;
		public static final long FastLoginUin = 998L;
	}

	public static final class OAuth {
		public static final int REG_GID_CREATE = 0;
		public static final int REG_GID_CHANGE = 1;
	}
	
	/**
	 * -1 means no login type is set. The values 0 to 8 are distinct codes compared by value.
	 */
	public static final class LoginType {
		public static final int NONE				= -1;
		public static final int WNS					= 0;
		public static final int OAUTH_WECHAT		= 1;
		public static final int ANONYMOUS			= 2;
		public static final int OAUTH_QQ            = 3;
		public static final int AUTH_QQ_DIRECT      = 4;		
		public static final int NONE_ACCOUNT      	= 5;
        public static final int WNS_GUEST           = 6;
        public static final int TINY_QQ				= 7;
        public static final int Temp_A2				= 8;
	}

	/**
	 * Registration scenes are shorts, with 0 as the default.
	 */
	public static final class PushRegScene {
		public static final short UNKNOWN = 0;		// 默认为0
		public static final short AFTER_AUTH = 1;		// Auth成功后注册
		public static final short ARG_CHANGED = 2;		// arguments发生改变后注册
		public static final short AUTO_LOGIN = 3;
	}

	public static final class Extra {
		/**
		 * 12 * 60 * 60 * 1000 is evaluated in int arithmetic as 43200000 before widening to long.
		 * That fits, but a span written the same way above about 24 days would overflow int, so
		 * such a value would need long operands. DefBackgroundTimespan is 900000 ms.
		 */
		public static final long DefSuicideTimespan = 12 * 60 * 60 * 1000; // 12小时
		public static final long DefBackgroundTimespan = 15 * 60 * 1000; // 15分钟
		public static final boolean DefSuicideEnabled = true;
		
		/**
		 * These are key names for the extra settings, not their values.
		 */
		public static final String BackgroundMode = "idle.timespan";
		public static final String SetExtraDeviceinfos = "extra.deviceinfos";		
		public static final String SuicideEnabled = "suicide.enabled";
		public static final String SuicideTimespan = "suicide.time.startup";
		public static final String GuestPostfix = "guest.postfix";
		public static final String WnsDebugIP = "wns.debug.ip";
		public static final String WtLoginTestIP = "wtlogin.debug.ip";
		public static final String WnsFreeFlowIp = "wns.free.flow.ip";
		public static final String WnsFreeFlowDomain = "wns.free.flow.domain";
		public static final String report_log_title = "report_log_title";
		public static final String report_log_content = "report_log_content";
		public static final String CLEAR_LOGIN_DATA = "wtlogin.clear.login";
	}
	
	/**
	 * The values follow Android's API level numbers, and L and LOLLIPOP are two names for 21.
	 */
	public static final class AndroidVersionCode {
		public final static int BASE = 1;
		public final static int BASE_1_1 = 2;
		public final static int CUPCAKE = 3;
		public final static int DONUT = 4;
		public final static int ECLAIR = 5;
		public final static int ECLAIR_0_1 = 6;
		public final static int ECLAIR_MR1 = 7;
		public final static int FROYO = 8;
		public final static int GINGERBREAD = 9;
		public final static int GINGERBREAD_MR1 = 10;
		public final static int HONEYCOMB = 11;
		public final static int HONEYCOMB_MR1 = 12;
		public final static int HONEYCOMB_MR2 = 13;
		public final static int ICE_CREAM_SANDWICH = 14;
		public final static int ICE_CREAM_SANDWICH_MR1 = 15;
		public final static int JELLY_BEAN = 16;
		public final static int JELLY_BEAN_MR1 = 17;
		public final static int JELLY_BEAN_MR2 = 18;
		public final static int KITKAT = 19;
		public final static int KITKAT_WATCH = 20;
		public final static int L = 21;
		public final static int LOLLIPOP = 21;
		public final static int LOLLIPOP_MR1 = 22;
		public final static int M = 23;
	}
	
	public static final class WtLogin {
        public static final long APPID_NONE = 0;
        public static final long APPID_WNS = 549000910;
        public static final long APPID_OPEN_PLATFORM = 715019303;
		public static final long APPID_MSF = 16;
		public static final long APPID_FASTLOGIN_DEFAULT_SUB = 1;

		public static final long VKeyExpiredTimespan = 0 * 24 * 60 * 60 * 1000L;
		/**
		 * The default timeout is 15000 ms, which is 15 s.
		 */
		public static final int DefTimeout = 15 * 1000;
		
		//对应A2请求
		public static final int ACTION_A2 = 102;
		//从MSF同步A2
		public static final int ACTION_SYNC_FROM_MSF = 103;
		//本地
		public static final int ACTION_LOCAL = 104;

		public static final int ACTION_VERIFY_CODE = 105;
		public static final int ACTION_REFRESH_VERIFY_CODE = 106;
		//open platform
		public static final int ACTION_OPEN_PLATFORM = 107;
		public static final int ACTION_WT_FASTLOGIN_ANONY = 110;
		public static final int ACTION_WT_FASTLOGIN = 112;
		
		/**
		 * Registration type codes are 0, 1 and 3. The REG_* step codes that follow run from 200 to
		 * 250.
		 */
		public static final int REG_TYPE_QQ = 0;
		public static final int REG_TYPE_MOBILE = 1;
		public static final int REG_TYPE_EMAIL = 3;
		//查询账号是否注册
		public static final int REG_QUERY_ACCOUNT = 200;
		//提交手机号，等待发送验证短信
		public static final int REG_SUBMIT_MOBILE = 210;
		//请求下行短信
		public static final int REG_CHECK_DOWN_MSG = 211;
		//下行确认上行
		public static final int REG_CHECK_UP_MSG = 212;
		//检测短信连接的有效性
		public static final int REG_CHECK_URL = 213;
		//检测短信图片的有效性
		public static final int REG_CHECK_PIC = 214;
		//请求重发下行
		public static final int REG_RESEND_DOWN_MSG = 220;
		//查询上行短信到达状态
		public static final int REG_QUERY_UPMSG_STATUS = 230;
		//提交check short	
		public static final int REG_SUBMIT_CHECKMSG = 240;
		//提交密码，创建QQ
		public static final int REG_SUBMIT_PASSWORD= 250;
	
		/**
		 * State-pass action codes are 300 and 301, set apart from the 100-series login actions and
		 * the 200-series registration steps.
		 */
		public static final int STATEPASS_VERIFY = 300;
		public static final int STATEPASS_CLOSE = 301;
	}
	
	/**
	 * Platform is the byte 2, and Version folds at compile time to "3.5.0".
	 */
	public static final class Build {
		public static final byte Platform = 0X0002;
		public static final String Version = "3.5" + ".0";
	}
	
	public static final class Protection {
		public static final String Client = "protect.client";
		public static final String Account = "protect.biz";
	}

	/**
	 * Each constant carries its own string, which both getType and toString return, so printing a
	 * value gives "SIMPLE" or "IM".
	 */
	public static enum BusinessType {
		SIMPLE("SIMPLE"),
		IM("IM");
		
		private String type;
		
		private BusinessType(String t) {
			type = t;
		}
		
		public String getType() {
			return type;
		}
		
		public String toString() {
			return type;
		}

		/**
		 * The parcel form is only the ordinal. Reordering or inserting constants changes which
		 * constant an existing parcel, or a saved Client string, decodes to, so writer and reader
		 * must share the same enum order.
		 */
		public void writeToParcel(Parcel p) {
			p.writeInt(ordinal());
		}
		
		public static BusinessType fromParcel(Parcel p) {
			return fromOrdinal(p.readInt());
		}
		
		/**
		 * An out-of-range ordinal returns null instead of throwing. With two constants, 0 gives
		 * SIMPLE, 1 gives IM, and 2 or -1 give null, so callers must handle null.
		 */
		public static BusinessType fromOrdinal(int ordinal) {
			BusinessType values[] = values();
			if (ordinal < 0 || ordinal >= values.length) {
				return null;
			} else {
				return values[ordinal];
			}
		}
	}
};
