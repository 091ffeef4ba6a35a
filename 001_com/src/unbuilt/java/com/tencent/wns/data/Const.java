/*
 * Shared constants for the service and its clients, grouped into nested interfaces. Fields of an
 * interface are implicitly public static final, so every value here is a compile-time constant.
 * Most groups are plain codes, keys, or millisecond durations written as products such as 15 * 60
 * * 1000. BusinessType is the one type with behavior: it crosses process boundaries through a
 * Parcel as its ordinal and is rebuilt by fromOrdinal, which maps out-of-range input to SIMPLE.
 * ArgRestriction is a nested final class rather than an interface, but its fields are declared
 * static final as well.
 */
package com.tencent.wns.data;

import android.os.Parcel;

import java.io.File;

public final class Const {
	
	public interface Build {
		String Version 		= "2.5.14";
		byte Platform		= 2;
		String WNS_SERVICE_NAME = ":wns";
	}
	
	public interface Database {
		int Version = 17;
		int VERSION_A2_ENCRYPT = 17;   
	}

	/**
	 * Values mirror the Android API levels of android.os.Build.VERSION_CODES, so they can be
	 * compared directly with Build.VERSION.SDK_INT.
	 */
	public interface AndroidVersionCode {
		int BASE = 1;
		int BASE_1_1 = 2;
		int CUPCAKE = 3;
		int DONUT = 4;
		int ECLAIR = 5;
		int ECLAIR_0_1 = 6;
		int ECLAIR_MR1 = 7;
		int FROYO = 8;
		int GINGERBREAD = 9;
		int GINGERBREAD_MR1 = 10;
		int HONEYCOMB = 11;
		int HONEYCOMB_MR1 = 12;
		int HONEYCOMB_MR2 = 13;
		int ICE_CREAM_SANDWICH = 14;
		int ICE_CREAM_SANDWICH_MR1 = 15;
		int JELLY_BEAN = 16;
		int JELLY_BEAN_MR1 = 17;
		int JELLY_BEAN_MR2 = 18;
		int KITKAT = 19;
		int KITKAT_WATCH = 20;
		int L = 21;
		/**
		 * L and LOLLIPOP both hold 21, so a switch cannot use both of them as case labels.
		 */
		int LOLLIPOP = 21;
		int LOLLIPOP_MR1 = 22;
		int M = 23;
	}

	public interface WtLogin {
		long VKeyExpiredTimespan = 0;
		int DefTimeout 		= 20000;
		long APPID_NONE 		= 0;
		long APPID_WNS 		= 100000001L;
		long APPID_OPEN_PLATFORM = 100000002L;
		long APPID_MSF 		= 16;
		long APPID_FASTLOGIN_DEFAULT_SUB = 1L;
			
		/**
		 * Action codes use 100 to 110, registration steps 200 to 250 and state-pass codes 300 to
		 * 301, so the three ranges never overlap.
		 */
		int ACTION_PASSWORD = 100;
		int ACTION_PASSWORD_SIG = 101;
		int ACTION_A2 = 102;
		int ACTION_SYNC_FROM_MSF = 103;
		int ACTION_LOCAL = 104;
		int ACTION_VERIFY_CODE = 105;
		int ACTION_REFRESH_VERIFY_CODE = 106;
		int ACTION_OPEN_PLATFORM = 107;
		int ACTION_WTLOGIN_FASTLOGIN = 108;
		int ACTION_WT_FASTLOGIN_A1 = 109;
		int ACTION_WT_FASTLOGIN_ANONY = 110;
		
		
		int REG_TYPE_QQ = 0;
		int REG_TYPE_MOBILE = 1;
		int REG_TYPE_EMAIL = 3;
		
		int REG_QUERY_ACCOUNT = 200;
		int REG_SUBMIT_MOBILE = 210;
		int REG_CHECK_DOWN_MSG = 211;
		int REG_CHECK_UP_MSG = 212;
		int REG_CHECK_URL = 213;
		int REG_CHECK_PIC = 214;
		int REG_RESEND_DOWN_MSG = 220;
		int REG_QUERY_UPMSG_STATUS = 230;
		int REG_SUBMIT_CHECKMSG = 240;
		int REG_SUBMIT_PASSWORD = 250;
		
		int STATEPASS_VERIFY = 300;
		int STATEPASS_CLOSE = 301;
	}

	public interface AppidSource{
		int FROM_WNS = 0 ;
		int FROM_WTLOGIN = 1 ;
	}

	public interface IPC {
		String ServiceName	= "com.tencent.wns.service.WnsMain";
		/**
		 * Timeouts are in milliseconds: 150 s by default, 90 s for TransferAsyncTimeoutEx, 15 s
		 * for LogoutAsyncTimeout and 20 s for LogoutAsyncTellServerTimeout.
		 */
		long DefAsyncTimeout	= 150 * 1000;
		long TransferAsyncTimeoutEx = 90 * 1000;
		long LogoutAsyncTimeout = 15 * 1000;
		long LogoutAsyncTellServerTimeout = 20 * 1000;

		String ClientInfo 	= "ipc.client.info";
		String ClientNotifier = "ipc.client.notifier";

		int Auth			= 1;
		int Register		= 2;
		int StatePass	    = 3;
		int Login			= 4;
		int Transfer		= 5;
		int Logout			= 6;
		int RegGid          = 7;
		int ReportLog      	= 8;
		int TransferAnony 	= 9;
		int UploadFile		= 10;
		int SetPush			= 11;
		int bindUid			= 12;
		
		/**
		 * It is written public static without final, but an interface field is implicitly final,
		 * so this is still a constant 3.
		 */
		public static int MaxRestartTimes = 3;
	}

	public interface Service {
		/**
		 * Each product is evaluated as an int and then widened to long: 15 * 60 * 1000 = 900000 ms
		 * (15 minutes), and the power-save value is 1200000 ms (20 minutes).
		 */
		long DefHeartBeatInterval = 15 * 60 * 1000;
		long DefPowerSaveHeartBeatInterval = 20 * 60 * 1000;
		int DefPingTime = 3;

		long HEARTBEAT_INTERVAL_DEVIATION = 30 * 1000;
		
		long DefPintInterval = 4 * 60 * 1000;
		
		String ActionName = "wns.heartbeat";
		
        long DefOpenFailInterval = 2 * 60 * 60 * 1000;
	}

	public interface ServerState {
		int NotConnected = 0;
		int Connecting = 1;
		int Connected = 2;
		int NeedAuthWifi = 3;
	}

	public interface Event {
		String Extra = "event.extra";
		String Extra2 = "event.extra2";

		int CONFIG_UPDATED = 1;
		int TICKET_UPDATED = 2;
		int SUICIDE_TIME = 4;
		int AUTH_FAIL = 5;
		int SERVER_STATE_UPDATED = 6;
		int SERVER_LOGIN_FAIL = 7;
		int WNS_HEARTBEAT = 8;
		int WNS_INTERNAL_ERROR = 9;
		int SERVICE_CONNECTED = 10;
		int EXP_VERSION_LIMIT = 11;

		int RUNTIME_CHANGED = 12;

		int SAFE_MODE_B2_SUCC = 13;

		int ON_MASTER_SESSION_UPDATE = 14;

	}
	
	public interface Push {
		/**
		 * Pattern with a single %s placeholder, meant for String.format to produce the full action
		 * string.
		 */
		String ActionFormat = "wns.push.to.%s";
		String TypeField 	= "push.type";
		String CountField 	= "push.count";
		String TimeField 	= "push.time";
		String DataField 	= "push.data";
		String ExpiredField = "push.expired";
		String MsgTag = "push.msgtag";
		
		int TYPE_NONE = 0;
		int TYPE_BIZ_PUSH = 1;
		int TYPE_REBORN = 2;
		
		int TYPE_TIMER = 3;
	}

	public interface Access {
		/**
		 * Every internal command name here starts with "wnscloud.", the same prefix that
		 * ArgRestriction holds in ILLEGAL_APP_CMD_PREFIX_WNSCLOUD.
		 */
		String Heartbeat	= "wnscloud.internal.heartbeat";
		String WtLogin		= "wnscloud.internal.login.wt";
		String B2Login		= "wnscloud.internal.login.b2";
		String HandShake	= "wnscloud.internal.handshake";
		String Connect		= "wnscloud.internal.connect";
		String OpenSession	= "wnscloud.internal.opensession";
		String DnsResolve	= "wnscloud.internal.dnsresolve";
		String NetMatchInfo = "wnscloud.internal.netmatchinfo";

		String GuestPostfix 	= ".qq";

		String SampleRate 		= "access.samplerate";
		String DataThreshold 	= "access.data.count";
		String TimeThreshold 	= "access.time.interval";
		String BackupIP			= "access.server.backup";

		int DefSampleRate = 10;
		int DefDataThreshold = 50;
		long DefTimeThreshold = 10 * 60 * 1000;
		/**
		 * This constant is null, so any code that reads DefBackupIP must handle null.
		 */
		String DefBackupIP = null;
	}

	public interface Tag {
		String Main = "WnsMain";
		String WtLogin = "WtLogin";
		String Client = "WnsClient";
		String Service = "WnsBinder";
		String Alarm = "WnsAlarm";
		String Account = "Biz.";
		String Access = "Reporter";
		String Database = "Ticket/Account";
	}

	public interface Protection {
		String Client 		= "protect.client";
		String Account 		= "protect.biz";
	}

	public interface Debug {
		boolean Enabled = true;

		boolean LogcatTracerEnabled = true;
		boolean FileTracerEnabled = true;

		String FileTracerName = "Wns.File.Tracer";
		String ClientFileTracerName = "Wns.Client.File.Tracer";
		/**
		 * A relative path of three segments joined with File.separator, which makes it
		 * "/"-separated on Android.
		 */
		String FileRoot = "Tencent" + File.separator + "wns" + File.separator + "Logs";
		boolean InfiniteTraceFile = false;
		String FileExt = ".wns.log";
		String ClientFileExt = ".app.log";
		long MinSpaceRequired = 1024 * 1024 * 8;

		/**
		 * 256 KiB is 262144 bytes; DataThreshold next to it is 8 KiB, and TimeThreshold is 10000
		 * ms.
		 */
		int FileBlockSize = 1024 * 256;
		int DataThreshold = 8 * 1024;
		int TimeThreshold = 10 * 1000;

		boolean NeedAttached = false;

		String FileBlockCount = "debug.file.blockcount";
		String FileKeepPeriod = "debug.file.keepperiod";
		String FileTraceLevel = "debug.file.tracelevel";

		int DefFileBlockCount = 24;
		int DefFileTraceLevel = 63;
		/**
		 * The int product 7 * 24 * 3600 * 1000 = 604800000 still fits below Integer.MAX_VALUE
		 * (2147483647). A period longer than about 24.8 days written the same way would overflow
		 * before it is widened to long.
		 */
		long DefFileKeepPeriod = 7 * 24 * 3600 * 1000;

		boolean ShowErrorCode = false;

		String REPORT_DEFAULT_SVR = "203.0.113.10";
	}

	public interface Extra {
		String BackgroundMode = "idle.timespan";

		String SuicideEnabled = "suicide.enabled";
		String SuicideTimespan = "suicide.time.startup";

		String GuestPostfix = "guest.postfix";

		String WnsDebugIP = "wns.debug.ip";

		String WtLoginTestIP = "wtlogin.debug.ip";

		boolean DefSuicideEnabled = true;
		/**
		 * 12 * 60 * 60 * 1000 = 43200000 ms (12 h); the background default is 900000 ms (15 min).
		 */
		long DefSuicideTimespan = 12 * 60 * 60 * 1000;
		long DefBackgroundTimespan = 15 * 60 * 1000;

		String report_log_title = "report_log_title";
		String report_log_content = "report_log_content"; 
		
		String CLEAR_LOGIN_DATA = "wtlogin.clear.login";
	}
	
	/**
	 * Each constant carries a string equal to its own name, and toString returns that string, so
	 * IM.toString() is "IM".
	 */
	public enum BusinessType{
		SIMPLE("SIMPLE"),		
		IM("IM");		
		
		private String type;

		private BusinessType(String tp) {
			this.type = tp;
		}

		public String getType() {
			return type;
		}

		@Override
		public String toString() {
			return this.getType();
		}
		
		/**
		 * Only the ordinal goes into the Parcel, so the order of the constants is part of the
		 * format: inserting a constant before IM would change what a reader decodes.
		 */
		public void writeToParcel(Parcel out){
			out.writeInt(ordinal()) ;
		}
		
		public static BusinessType fromParcel(Parcel in){
			return fromOrdinal(in.readInt()) ;
		}
		
		/**
		 * The lookup is bounds-checked: fromOrdinal(1) gives IM, while -1 or 5 give SIMPLE instead
		 * of throwing.
		 */
		public static BusinessType fromOrdinal(int i){
			BusinessType[] array =  BusinessType.values() ;
			if(i >= 0 && i < array.length){
				return array[i] ;
			}
			
			return SIMPLE ;
		}
	}
	
	
	public interface OAuth {
		int REG_GID_CREATE = 0;
		int REG_GID_CHANGE = 1;
	}

	public interface Login {
		/**
		 * The string form and the numeric form carry the same value, 999.
		 */
		String AnonymousAccount = "999";
		long AnonymousUin = 999;

		int Success = 0;
		int NeedPasswordSig = 1;
		int NeedPasswordOrSync = 2;
		int InvalidParams = -1;
	}

	public interface LoginType {
		int NONE = -1;
		int WNS = 0;
		int OAUTH_WECHAT = 1;
		int ANONYMOUS = 2;
		
		int OAUTH_QQ = 3;
		int AUTH_QQ_DIRECT = 4;
		int NONE_ACCOUNT = 5;
	
		int WNS_GUEST = 6;
		int THIRD_PARTY = 7;
	}

	public interface PushRegScene {
		short UNKNOWN = 0;
		short AFTER_AUTH = 0x1;
		short ARG_CHANGED = 0x2;
		short AUTO_LOGIN = 0x3;
	}

	public static final class ArgRestriction {

		public static final String ILLEGAL_APP_CMD_PREFIX_WNSCLOUD = "wnscloud";

		public static final String ILLEGAL_APP_CMD_PREFIX_WNSTEST = "wnstest";

		/**
		 * 512 * 1024 = 524288 bytes.
		 */
		public static final int MAX_UPSTREAM_BIZ_BUFF = 512 * 1024;

		public static final int DEGAULT_MAX_STRING_LEN = 256;

		public static final int MAX_CHANNELID_LEN = 256;

		public static final int MAX_VERSION_LEN = 256;
	}

	public interface HttpHeaderKey {	
		String KEY_HTTP_INTERNAL_CMD = "wns-http-internal-req-cmd";
	}
}
