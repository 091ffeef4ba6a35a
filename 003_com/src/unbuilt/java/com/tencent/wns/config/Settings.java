/*
 * Holds the client's runtime configuration as two thread-safe maps, one of long values and one of
 * string values, both seeded with defaults in the constructor. onConfigUpdate takes a server push
 * grouped by main key (WNSSettting, TraceLog, ReportSetting, LoginState), parses each string entry
 * and overwrites the matching default, mostly converting seconds, hours, days or megabytes into
 * milliseconds or bytes. Some entries are also pushed straight into WnsTracer, AccessCollector or
 * WnsLog, so those components change at once rather than on their next read. Readers call getLong
 * or getObject, which fall back to a caller-supplied default when a key was never seeded or
 * pushed.
 */
package com.tencent.wns.config;

import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设置类型
 * 
 */
public class Settings {

	/**
	 * Log tag used only by the two error messages at the end of onConfigUpdate.
	 */
	private static String TAG = "Settings";

	/**
	 * Comma-separated port list used as the initial ACC_PORT string value; a pushed ACC_PORT
	 * replaces the map entry without parsing it.
	 */
	private String accPort = "80,443,8080,14000";

	/**
	 * Pipe-separated segment sizes used as the initial SOCKET_MAX_SEG string value; the string is
	 * stored as is and never split in this class.
	 */
	private String socketMaxSeg = "1440|1200|700";

	private static final String DEFAULT_REPORT_LOG_SERVER = "203.0.113.10";

	/**
	 * Numeric settings keyed by name, mostly in milliseconds or bytes once updates are applied.
	 * ConcurrentHashMap lets readers call getLong while onConfigUpdate writes, and it cannot hold
	 * null values.
	 */
	ConcurrentHashMap<String, Long> settingMap = new ConcurrentHashMap<String, Long>();

	/**
	 * String-valued settings (ports list, segment sizes, log server, prompt texts, IP score spec),
	 * read back through getObject.
	 */
	ConcurrentHashMap<String, Object> settingObjMap = new ConcurrentHashMap<String, Object>();

	/* name attributes */

	// 服务的mainkey
	/** "WNSSettting" */
	public static final String WNS_SETTINGS = "WNSSettting";

	/**
	 * Neither seeded in the constructor nor read by onConfigUpdate, so getLong on this key returns
	 * the caller's default.
	 */
	public static final String HEARTBEAT_TIME_IDLE = "HeartbeatTimeIdle";

	/**
	 * 服务端下发的心跳时间
	 */
	public static final String HEARTBEAT_TIME = "HeartbeatTime";

	public static final String CONNECTION_COUNT = "ConnectionCount";
	public static final String RECV_TIMEOUT = "RecvTimeout";
	public static final String SEND_TIMEOUT = "SendTimeout";
	/**
	 * 连接请求超时时间(单位秒)
	 */
	public static final String REQUEST_TIMEOUT = "RequestTimeout";
	/**
	 * 最大包限制(单位MB)
	 */
	public static final String MAX_PACKET_SIZE = "MaxPacketSize";
	/**
	 * The stored value is milliseconds; the server sends seconds and onConfigUpdate multiplies by
	 * 1000.
	 */
	public static final String CONNECT_TIMEOUT = "ConnectTimeout";
	public static final String LOG_CACHE_TIME = "LogCacheTime";

	/**
	 * 日志文件夹最大限制(单位MB)
	 */
	public static final String MAX_LOG_FILE_SIZE = "MaxLogFileSize";
	/**
	 * Stored in seconds, unlike most time keys here; only the copy handed to AccessCollector is
	 * converted to milliseconds.
	 */
	public static final String ACC_REPORT_INTERVAL = "AccReportInterval";
	public static final String ACC_REPORT_SAMPLES = "AccReportSamples";
	public static final String ACC_REPORT_COUNT = "AccReportCount";

	/**
	 * 接入握手超时时间（单位毫秒）
	 */
	public static final String HANDSHAKE_TIMEOUT = "HandshakeTimeout";

	/**
	 * 心跳包超时时间（单位毫秒）
	 */
	public static final String HEARTBEAT_TIMEOUT = "HeartbeatTimeout";
	public static final String DNS_TIMEOUT = "DNSTimeout";
	public static final String WNS_DIAGNOSIS_SAMPLES = "WnsDiagnosisSamples";
	public static final String UPLOADER_DIAGNOSIS_SAMPLES = "UploaderDiagnosisSamples";
	public static final String CDN_PORT = "CdnPort";
	public static final String TIMEOUT_RETRY_THRESHOLD = "TimeoutRetryThreshold";
	/**
	 * Its value lives in settingObjMap as a string, so it must be read with getObject, not
	 * getLong.
	 */
	public static final String ACC_PORT = "accPort";
	public static final String BIND_WAIT_TIME_MIN = "BindWaitTimeMin";
	public static final String BIND_WAIT_TIME_MAX = "BindWaitTimeMax";
	public static final String TEST_MODE_REQ_INTERVAL = "TestModeReqInterval";
	public static final String OVERLOAD_INTERVAL = "OverLoadInterval";

	/** "ReportSetting" */
	public static final String REPORT_SETTING = "ReportSetting";
	// 日志上传的mainkey
	/** "TraceLog" */
	public static final String TRACE_LOG = "TraceLog";
	/** "EnableLog" */
	public static final String ENABLE_LOG = "EnableLog";
	/** "LogLevel" */
	public static final String LOG_LEVEL = "LogLevel";

	// tcp连接相关的mainkey
	/** "TcpParallelConnCount" */
	public static final String TCP_PARALLEL_CONN_COUNT = "TcpParallelConnCount";
	/** "HttpParallelConnCount" */
	public static final String HTTP_PARALLEL_CONN_COUNT = "HttpParallelConnCount";

	public static final String SPEED_TEST_SUCCESS_INTERVAL = "TraceSucReportInterval";

	public static final String SPEED_TEST_FAIL_INTERVAL = "TraceFailReportInterval";

	public static final String SPEED_TEST_REQUEST_TIMEOUT = "TestSpeedReqTimeOut";

	public static final String SPEED_TEST_CONNECT_TIMEOUT = "TestSpeedConnTime";

	/**
	 * Server sends hours; stored as milliseconds.
	 */
	public static final String UPDATE_OPTIMUM_IP_INTERVAL = "UpdateOptimumIpInterval";

	/**
	 * 没有TCP时重试安全IP间隔时间
	 */
	public static final String NO_TCP_RETRY_INTERVAL = "NoneTcpRetryInterval";

	/**
	 * 表示WNS是否向服务器发送sessionId
	 */
	public static final String ENABLE_SESSION_ID = "EnableSessionId";

	/**
	 * 表示WNS是否启用禁用PMTUD功能
	 */
	public static final String IP_NO_PMTU_DISC = "ip_no_pmtu_disc";

	/**
	 * 设置清除频率
	 */
	public static final String CLEAR_EXPIRE_OPERATOR = "ClearExpireOperator";

	/**
	 * 设置ACC错误码的采样率
	 */
	public static final String ACC_ERROR_REPORT_SAMPLES = "AccErrorReportSamples";

	/**
	 * 设置SocketMaxSeg
	 */
	public static final String SOCKET_MAX_SEG = "SocketMaxSeg";

	/**
	 * EnableWakeLockDelay
	 */
	public static final String ENABLE_WAKELOCK_DELAY = "EnableWakeLockDelay";

	/**
	 * ReportLogServer
	 */
	public static final String REPORT_LOG_SERVER = "ReportLogServer";

	public static final String PING_REQUEST_TIMEOUT = "PingRequestTimeout";
	public static final String PING_REQUEST_INTERVAL = "PingRequestInterval";
	/**
	 * WakeLock生命期
	 */
	public static final String WAKE_LOCK_LIFE_ORECV = "WakeLockOnRecvLife";
	public static final String WAKE_LOCK_LIFE_HANDLE_PUSH = "WakeLockHandlePushLife";

	public static final String IP_SCORE_ENABLE = "IPScoreEnable";

	/**
	 * This key and the two below it are seeded with numbers in settingMap, while IP_SCORE_ENABLE
	 * lives in settingObjMap as a string.
	 */
	public static final String REQUEST_NUMBER_THRESHOLD = "IPScoreRequstNumberThreshold";

	public static final String UNQUALIFIED_REQUEST_RATIO = "IPScoreUnqualifiedRequestRatio";

	/**
	 * 内部回显请求大小
	 */
	public static final String ECHO_REQUEST_SIZE = "IPScoreEchoRequestSize";

	public static final String LOGIN_STATE = "LoginState";
	/**
	 * 长时间未登录的提示语
	 */
	public static final String EXPIRE_TIME_MSG = "ExpireTimeMsg";
	/**
	 * 需重新登录的提示语
	 */
	public static final String RELOGIN_MSG = "ReLoginMsg";
	/**
	 * Neither expiry key has a constructor default; getLong returns the caller's default until a
	 * LoginState push arrives.
	 */
	public static final String STATE_EXPIRE_TIME_QQ = "StateExpireTimeQQ";
	public static final String STATE_EXPIRE_TIME_WECHAT = "StateExpireTimeWechat";
	public static final String HEARTBEAT_INTERVAL = "HeartbeatInterval";
	public static final String PING_INTERVAL = "PingInterval";

	/**
	 * This prompt and the next one seed settingObjMap, and the LoginState group can replace them.
	 */
	public static final String EXPIRE_TIME_MSG_DEFAULT = "由于您长时间未登录，为保护账号安全请重新登录";
	public static final String RELOGIN_MSG_DEFAULT = "由于您密码已修改或存在盗号风险，为保护账号安全请重新登录";

	/**
	 * WIFI认证检测开关
	 */
	public static final String WIFI_AUTH_DETECT_SWITCH = "WifiAuthDetectSwitch";

	/**
	 * Count and window for background session open failures; defaults are 2 failures and 2 hours
	 * in milliseconds.
	 */
	public static final String MAX_BACKGROUND_OPENSESSION_FAIL = "MaxBackgroundOpenFail";
	public static final String MAX_BACKGROUND_OPENSSION_FAIL_INTERVAL = "MaxBackgroundOpenFailInterval";

	/**
	 * Seeds every default so readers get a value before any server push. Values are in the units
	 * used after conversion, e.g. HEARTBEAT_INTERVAL 15*60*1000 = 900,000 ms.
	 */
	public Settings() {
		// 默认值(心跳:900s, 长连接:2个, 接收超时:20s, 请求超时:60s)

		// 心跳：服务器未下发情况下的默认间隔
		settingMap.put(HEARTBEAT_INTERVAL, 15 * 60 * 1000l);

		// PING：服务器未下发情况下的默认间隔
		settingMap.put(PING_INTERVAL, 4 * 60 * 1000l);

		settingMap.put(CONNECTION_COUNT, 2l);
		settingMap.put(RECV_TIMEOUT, 20 * 1000l);
		settingMap.put(SEND_TIMEOUT, 20 * 1000l);
		settingMap.put(REQUEST_TIMEOUT, 60 * 1000l);
		settingMap.put(MAX_PACKET_SIZE, 2 * 1024 * 1024L);
		settingMap.put(CONNECT_TIMEOUT, 20 * 1000l);
		// Stored in days, matching the pushed value; the tracer gets a millisecond copy only on
		// update.
		settingMap.put(LOG_CACHE_TIME, 7l);
		// Stored in megabytes; the tracer receives bytes only when an update arrives.
		settingMap.put(MAX_LOG_FILE_SIZE, 6l);
		settingMap.put(ACC_REPORT_INTERVAL, 600l);
		settingMap.put(ACC_REPORT_SAMPLES, 10l);
		settingMap.put(ACC_REPORT_COUNT, 50l);
		settingMap.put(HANDSHAKE_TIMEOUT, 20 * 1000l);
		settingMap.put(HEARTBEAT_TIMEOUT, 60 * 1000l);
		settingMap.put(DNS_TIMEOUT, 20000L);
		settingMap.put(WNS_DIAGNOSIS_SAMPLES, 100l);
		settingMap.put(UPLOADER_DIAGNOSIS_SAMPLES, 300l);
		settingMap.put(CDN_PORT, 80l);
		settingMap.put(TIMEOUT_RETRY_THRESHOLD, 3l);
		settingMap.put(TCP_PARALLEL_CONN_COUNT, 2l);
		settingMap.put(HTTP_PARALLEL_CONN_COUNT, 2l);
		settingMap.put(ENABLE_LOG, 1l);
		settingMap.put(LOG_LEVEL, 3l);
		// 以上均为默认值
		settingMap.put(SPEED_TEST_SUCCESS_INTERVAL, 1000 * 60 * 60 * 24l);
		settingMap.put(SPEED_TEST_FAIL_INTERVAL, 1000 * 60 * 60l);
		settingMap.put(SPEED_TEST_REQUEST_TIMEOUT, 20000L);
		settingMap.put(SPEED_TEST_CONNECT_TIMEOUT, 30000L);
		// 1000*60*60*24 = 86,400,000 still fits in an int before * 7L gives 604,800,000 ms; a
		// pushed value of 168 hours gives the same number.
		settingMap.put(UPDATE_OPTIMUM_IP_INTERVAL, 1000 * 60 * 60 * 24 * 7L);
		settingMap.put(NO_TCP_RETRY_INTERVAL, 1000 * 60 * 60 * 6L);
		settingMap.put(ENABLE_SESSION_ID, 1l);
		settingMap.put(IP_NO_PMTU_DISC, 1l);
		// 30*24*3600 = 2,592,000 stays int; multiplying by 1000l makes it long, 2,592,000,000 ms,
		// which would overflow int arithmetic.
		settingMap.put(CLEAR_EXPIRE_OPERATOR, 30 * 24 * 3600 * 1000l);
		settingMap.put(ACC_ERROR_REPORT_SAMPLES, 1l);
		settingMap.put(ENABLE_WAKELOCK_DELAY, 0l);
		settingMap.put(REQUEST_NUMBER_THRESHOLD, 100l);
		settingMap.put(UNQUALIFIED_REQUEST_RATIO, 50l);
		settingMap.put(ECHO_REQUEST_SIZE, 1000l);
		settingMap.put(PING_REQUEST_TIMEOUT, 30000L);
		settingMap.put(PING_REQUEST_INTERVAL, 60000L);
		settingMap.put(TEST_MODE_REQ_INTERVAL, 600000L); // 默认10分钟
		settingMap.put(MAX_BACKGROUND_OPENSESSION_FAIL, 2L);
		settingMap.put(MAX_BACKGROUND_OPENSSION_FAIL_INTERVAL, 2 * 3600 * 1000L);

		// 此处补充设置server下发未成功前用的值
		settingObjMap.put(Settings.ACC_PORT, accPort);
		settingObjMap.put(Settings.SOCKET_MAX_SEG, socketMaxSeg);
		// The default log server address is seeded here and replaced by a pushed REPORT_LOG_SERVER
		// string.
		settingObjMap.put(Settings.REPORT_LOG_SERVER, DEFAULT_REPORT_LOG_SERVER);
		settingObjMap.put(Settings.EXPIRE_TIME_MSG, Settings.EXPIRE_TIME_MSG_DEFAULT);
		settingObjMap.put(Settings.RELOGIN_MSG, Settings.RELOGIN_MSG_DEFAULT);
		// Pipe-separated string kept unparsed; a pushed IP_SCORE_ENABLE string replaces it whole.
		settingObjMap.put(Settings.IP_SCORE_ENABLE, "0|0|5000");
	}

	/**
	 * 接收到一个setting更新
	 * 
	 * @param config 按mainKey分组的配置项
	 */
	public void onConfigUpdate(Map<String, Map<String, Object>> config) {

		// An absent or empty push returns early and leaves all current values untouched.
		if (null == config || config.isEmpty()) {
			return;
		}

		// One try covers every group. The first bad value stops processing of everything after it,
		// while entries already written stay applied, so a push can be partly applied.
		try {
			// 服务：WNSSettting
			String mainKey = WNS_SETTINGS;
			// Group for core connection settings. Each entry is optional; absent keys keep their
			// current value.
			if (config.containsKey(mainKey)) {
				Map<String, Object> settings = config.get(mainKey);

				if (null != settings && !settings.isEmpty()) {
					// 后台打开session失败的最大次数
					Object value = settings.get(MAX_BACKGROUND_OPENSESSION_FAIL);
					if (null != value) {
						// Values must be String objects; any other type raises ClassCastException,
						// which the generic catch at the end swallows.
						long count = Long.parseLong((String) value);
						settingMap.put(MAX_BACKGROUND_OPENSESSION_FAIL, count);
					}

					value = settings.get(MAX_BACKGROUND_OPENSSION_FAIL_INTERVAL);
					if (null != value) {
						long delay = Long.parseLong((String) value);
						// Stored as sent, without the * 1000 scaling applied to most other time
						// keys here.
						settingMap.put(MAX_BACKGROUND_OPENSSION_FAIL_INTERVAL, delay);
					}

					value = settings.get(WIFI_AUTH_DETECT_SWITCH);
					if (null != value) {
						long wifiSwitch = Long.parseLong((String) value);
						// Not seeded in the constructor, so this key exists only after a push.
						settingMap.put(WIFI_AUTH_DETECT_SWITCH, wifiSwitch);
					}

					// WakeLock时间
					value = settings.get(WAKE_LOCK_LIFE_ORECV);
					if (null != value) {
						long wakeLockTime = Long.parseLong((String) value);
						// Seconds to milliseconds; 5 becomes 5000.
						settingMap.put(WAKE_LOCK_LIFE_ORECV, wakeLockTime * 1000);
					}
					value = settings.get(WAKE_LOCK_LIFE_HANDLE_PUSH);
					if (null != value) {
						long wakeLockTime = Long.parseLong((String) value);
						settingMap.put(WAKE_LOCK_LIFE_HANDLE_PUSH, wakeLockTime * 1000);
					}

					// 连接请求超时时间
					value = settings.get(REQUEST_TIMEOUT);
					if (null != value) {
						Long RequestTimeout = Long.parseLong((String) value);
						settingMap.put(REQUEST_TIMEOUT, RequestTimeout * 1000);
					}

					// 最大包限制
					value = settings.get(MAX_PACKET_SIZE);
					if (null != value) {
						Long MaxPacketSize = Long.parseLong((String) value);
						// Megabytes to bytes: 2 gives 2*1024*1024 = 2,097,152, equal to the
						// default.
						settingMap.put(MAX_PACKET_SIZE, MaxPacketSize * 1024 * 1024);
					}

					// PING时间
					value = settings.get(PING_INTERVAL);
					if (null != value) {
						Long PingTime = Long.parseLong((String) value);
						settingMap.put(PING_INTERVAL, PingTime * 1000);
					}

					// 心跳时间
					value = settings.get(HEARTBEAT_INTERVAL);
					if (null != value) {
						Long lHeartbeatTime = Long.parseLong((String) value);
						settingMap.put(HEARTBEAT_INTERVAL, lHeartbeatTime * 1000);
					}

					// 连接超时时间
					value = settings.get(CONNECT_TIMEOUT);
					if (null != value) {
						Long ConnectTimeout = Long.parseLong((String) value);
						settingMap.put(CONNECT_TIMEOUT, ConnectTimeout * 1000);
					}

					// 接收超时时间
					value = settings.get(RECV_TIMEOUT);
					if (null != value) {
						Long RecvTimeout = Long.parseLong((String) value);
						settingMap.put(RECV_TIMEOUT, RecvTimeout * 1000);
					}

					// 连接计数
					value = settings.get(CONNECTION_COUNT);
					if (null != value) {
						Long ConnectionCount = Long.parseLong((String) value);
						settingMap.put(CONNECTION_COUNT, ConnectionCount);
					}

					// 发送超时时间
					value = settings.get(SEND_TIMEOUT);
					if (null != value) {
						Long SendTimeout = Long.parseLong((String) value);
						settingMap.put(SEND_TIMEOUT, SendTimeout * 1000);
					}

					// 日志保留时间
					value = settings.get(LOG_CACHE_TIME);
					if (null != value) {
						Long LogCacheTime = Long.parseLong((String) value);
						settingMap.put(LOG_CACHE_TIME, LogCacheTime);
						// The map keeps the day count, but the tracer needs milliseconds: 7 days
						// gives 604,800,000.
						WnsTracer.setMaxKeepPeriod(LogCacheTime * 24 * 60 * 60 * 1000);
					}

					// 日志文件最大限制
					value = settings.get(MAX_LOG_FILE_SIZE);
					if (null != value) {
						Long FolderSize = Long.parseLong((String) value);
						settingMap.put(MAX_LOG_FILE_SIZE, FolderSize);
						// The map keeps megabytes; the tracer receives bytes, 6 giving 6,291,456.
						WnsTracer.setMaxFolderSize(FolderSize * 1024 * 1024);
					}

					// acc连测包间隔
					value = settings.get(ACC_REPORT_INTERVAL);
					if (null != value) {
						Long AccReportInterval = Long.parseLong((String) value);
						settingMap.put(ACC_REPORT_INTERVAL, AccReportInterval);
						// The map keeps seconds; AccessCollector gets milliseconds, 600 giving
						// 600,000.
						AccessCollector.setMaxInterval(AccReportInterval * 1000);
					}

					// acc测包采样率
					value = settings.get(ACC_REPORT_SAMPLES);
					if (null != value) {
						Long AccReportSamples = Long.parseLong((String) value);
						settingMap.put(ACC_REPORT_SAMPLES, AccReportSamples);
						// intValue keeps only the low 32 bits of the parsed long.
						AccessCollector.setSampleRate(AccReportSamples.intValue());
					}

					// acc上报测包峰值
					value = settings.get(ACC_REPORT_COUNT);
					if (null != value) {
						Long AccReportCount = Long.parseLong((String) value);
						// The value is parsed again here instead of reusing AccReportCount; the
						// result is the same.
						settingMap.put(ACC_REPORT_COUNT, Long.parseLong((String) value));
						AccessCollector.setMaxCount(AccReportCount.intValue());
					}

					// acc 失败采样
					value = settings.get(ACC_ERROR_REPORT_SAMPLES);
					if (null != value) {
						Long AccErrorReportSamples = Long.parseLong((String) value);
						settingMap.put(ACC_ERROR_REPORT_SAMPLES, AccErrorReportSamples);
					}

					value = settings.get(HANDSHAKE_TIMEOUT);
					if (null != value) {
						Long handshakeTimeout = Long.parseLong((String) value);
						settingMap.put(HANDSHAKE_TIMEOUT, handshakeTimeout * 1000);
					}

					value = settings.get(HEARTBEAT_TIMEOUT);
					if (null != value) {
						Long heartbeatTimeout = Long.parseLong((String) value);
						settingMap.put(HEARTBEAT_TIMEOUT, heartbeatTimeout * 1000);
					}

					value = settings.get(DNS_TIMEOUT);
					if (null != value) {
						settingMap.put(DNS_TIMEOUT, Long.parseLong((String) value) * 1000);
					}

					// Ping请求超时时间
					value = settings.get(PING_REQUEST_TIMEOUT);
					if (null != value) {
						settingMap.put(PING_REQUEST_TIMEOUT, Long.parseLong((String) value) * 1000);
					}

					// Ping请求间隔
					value = settings.get(PING_REQUEST_INTERVAL);
					if (null != value) {
						settingMap.put(PING_REQUEST_INTERVAL, Long.parseLong((String) value) * 1000);
					}

					// 接入端口
					value = settings.get(ACC_PORT);
					if (null != value) {
						// Stored as the raw string, with no split or range check.
						settingObjMap.put(ACC_PORT, (String) value);
					}

					// Wns存储量
					value = settings.get(WNS_DIAGNOSIS_SAMPLES);
					if (null != value) {
						Long wnsSamples = Long.parseLong((String) value);
						settingMap.put(WNS_DIAGNOSIS_SAMPLES, wnsSamples);
					}

					// uploader存储量
					value = settings.get(UPLOADER_DIAGNOSIS_SAMPLES);
					if (null != value) {
						Long uploadSamples = Long.parseLong((String) value);
						settingMap.put(UPLOADER_DIAGNOSIS_SAMPLES, uploadSamples);
					}

					// 强制重试的端口
					value = settings.get(CDN_PORT);
					if (null != value) {
						long cdnPort = Long.parseLong((String) value);
						settingMap.put(CDN_PORT, cdnPort);
					}

					// 超时次数阈值
					value = settings.get(TIMEOUT_RETRY_THRESHOLD);
					if (null != value) {
						long retryTime = Long.parseLong((String) value);
						settingMap.put(TIMEOUT_RETRY_THRESHOLD, retryTime);
					}

					// 请求超时时间
					value = settings.get(SPEED_TEST_REQUEST_TIMEOUT);
					if (null != value) {
						Long timeout = Long.parseLong((String) value);
						settingMap.put(SPEED_TEST_REQUEST_TIMEOUT, timeout * 1000);
					}

					// 连接超时时间
					value = settings.get(SPEED_TEST_CONNECT_TIMEOUT);
					if (null != value) {
						Long timeout = Long.parseLong((String) value);
						settingMap.put(SPEED_TEST_CONNECT_TIMEOUT, timeout * 1000);
					}

					// 最快IP过期时间
					value = settings.get(UPDATE_OPTIMUM_IP_INTERVAL);
					if (null != value) {
						Long time = Long.parseLong((String) value);
						// Hours to milliseconds with a long literal, so 168 gives 604,800,000
						// without int overflow.
						settingMap.put(UPDATE_OPTIMUM_IP_INTERVAL, time * 3600000L);
					}

					// 安全IP过期时间
					value = settings.get(NO_TCP_RETRY_INTERVAL);
					if (null != value) {
						Long time = Long.parseLong((String) value);
						// Hours to milliseconds: 6 gives 21,600,000, equal to the default.
						settingMap.put(NO_TCP_RETRY_INTERVAL, time * 3600000L);
					}

					// WNS是否向服务器发送sessionID
					value = settings.get(ENABLE_SESSION_ID);
					if (null != value) {
						long enableSessionId = Long.parseLong((String) value);
						settingMap.put(ENABLE_SESSION_ID, enableSessionId);
					}

					// 是否启用PMTUD
					value = settings.get(Settings.IP_NO_PMTU_DISC);
					if (null != value) {
						long ipNoPmtuDisc = Long.parseLong((String) value);
						settingMap.put(Settings.IP_NO_PMTU_DISC, ipNoPmtuDisc);
					}

					// 清除频率
					value = settings.get(Settings.CLEAR_EXPIRE_OPERATOR);
					if (null != value) {
						long operator = Long.parseLong((String) value);
						// Days to milliseconds; the 1000L makes the whole product long only at
						// that step, and values up to 24 days would already fit in an int.
						settingMap.put(Settings.CLEAR_EXPIRE_OPERATOR, operator * 24 * 60 * 60 * 1000L);
					}

					// 设置Socket发送数据的大小
					value = settings.get(Settings.SOCKET_MAX_SEG);
					if (null != value) {
						// Replaces the default segment-size string verbatim.
						settingObjMap.put(Settings.SOCKET_MAX_SEG, (String) value);
					}

					// 设置WakeLock是否需要延迟
					value = settings.get(Settings.ENABLE_WAKELOCK_DELAY);
					if (null != value) {
						long delay = Long.parseLong((String) value);
						settingMap.put(Settings.ENABLE_WAKELOCK_DELAY, delay);
					}

					// 设置日志上传到哪个服务器
					value = settings.get(Settings.REPORT_LOG_SERVER);
					if (null != value) {
						settingObjMap.put(Settings.REPORT_LOG_SERVER, (String) value);
					}

					// 设置IP是否允许根据Ping包来打分
					value = settings.get(Settings.IP_SCORE_ENABLE);
					if (null != value) {
						// Stored as the full string; readers must parse the fields themselves.
						settingObjMap.put(Settings.IP_SCORE_ENABLE, (String) value);
					}

					// 打分采样门槛
					value = settings.get(Settings.REQUEST_NUMBER_THRESHOLD);
					if (null != value) {
						settingMap.put(Settings.REQUEST_NUMBER_THRESHOLD, Long.parseLong((String) value));
					}

					// ip打分时不合格请求率
					value = settings.get(Settings.UNQUALIFIED_REQUEST_RATIO);
					if (null != value) {
						settingMap.put(Settings.UNQUALIFIED_REQUEST_RATIO, Long.parseLong((String) value));
					}

					// 设置回显大小
					value = settings.get(Settings.ECHO_REQUEST_SIZE);
					if (null != value) {
						settingMap.put(Settings.ECHO_REQUEST_SIZE, Long.parseLong((String) value));
					}

					// 随机bind的最小时间
					value = settings.get(Settings.BIND_WAIT_TIME_MIN);
					if (null != value) {
						// The two bind wait bounds have no defaults and arrive in seconds; nothing
						// here checks that min does not exceed max.
						settingMap.put(Settings.BIND_WAIT_TIME_MIN, Long.parseLong((String) value) * 1000);
					}

					// 随机bind的最大时间
					value = settings.get(Settings.BIND_WAIT_TIME_MAX);
					if (null != value) {
						settingMap.put(Settings.BIND_WAIT_TIME_MAX, Long.parseLong((String) value) * 1000);
					}

					value = settings.get(Settings.TEST_MODE_REQ_INTERVAL);
					if (null != value) {
						settingMap.put(Settings.TEST_MODE_REQ_INTERVAL, Long.parseLong((String) value) * 1000);
					}

					value = settings.get(Settings.OVERLOAD_INTERVAL);
					if (null != value) {
						// Seconds to milliseconds; no default is seeded, so the key is absent
						// until pushed.
						settingMap.put(Settings.OVERLOAD_INTERVAL, Long.parseLong((String) value) * 1000);
					}

				}
			}

			// 日志上传设置：TraceLog
			mainKey = TRACE_LOG;
			// Processed even when the WNSSettting group was missing, since each group is checked
			// independently.
			if (null != config && config.containsKey(mainKey)) {
				Map<String, Object> settings = config.get(mainKey);

				if (null != settings && !settings.isEmpty()) {

					Object value = settings.get(ENABLE_LOG);
					if (null != value) {

						Long EnableLog = Long.parseLong((String) value);

						settingMap.put(ENABLE_LOG, EnableLog);
						// Only a value of exactly 1 turns file tracing on; 0, 2 or any other
						// number takes the else branch and turns it off.
						if (1L == EnableLog.longValue()) {
							String strLogleLevel = (String) settings
									.get(LOG_LEVEL);
							// LogLevel is read only when EnableLog is exactly 1. If it is absent,
							// the stored level is kept.
							long iLogLevel = (null == strLogleLevel) ? settingMap.get(LOG_LEVEL)
									: Long.parseLong(strLogleLevel);
							settingMap.put(LOG_LEVEL, iLogLevel);
							// The tracer level is changed only when a WnsLog instance exists;
							// otherwise only the map is updated.
							if (null != WnsLog.getInstance()) {
								WnsLog.getInstance().setFileTracerEnabled(true);
								// Maps LogLevel to a tracer mask: 0 gives 0x30, 1 gives 0x38, 2
								// gives 0x3C, 3 gives 0x3E. Any other level, e.g. 5 or -1, leaves
								// the starting 0x3F.
								int traceLevel = 0x3F;
								switch ((int) iLogLevel) {
								case 0:
									traceLevel = 0x30;
									break;
								case 1:
									traceLevel = 0x38;
									break;
								case 2:
									traceLevel = 0x3C;
									break;
								case 3:
									traceLevel = 0x3E;
									break;
								}

								WnsTracer.setFileTraceLevel(traceLevel);
							}
						} else {
							// Disables file tracing for any EnableLog value other than 1;
							// LOG_LEVEL is left as it was.
							WnsLog.getInstance().setFileTracerEnabled(false);
						}
					}
				}
			}

			// Group for speed-test report intervals, both sent in seconds.
			mainKey = REPORT_SETTING;
			if (null != config && config.containsKey(mainKey)) {

				Map<String, Object> settings = config.get(mainKey);

				if (null != settings && !settings.isEmpty()) {

					Object value = settings.get(SPEED_TEST_SUCCESS_INTERVAL);
					if (null != value) {

						Long sucInterval = Long.parseLong((String) value);

						// Seconds to milliseconds; 86,400 gives 86,400,000, equal to the one-day
						// default.
						settingMap.put(SPEED_TEST_SUCCESS_INTERVAL,
								sucInterval * 1000);
					}

					value = settings.get(SPEED_TEST_FAIL_INTERVAL);
					if (null != value) {
						Long failInterval = Long.parseLong((String) value);
						settingMap.put(SPEED_TEST_FAIL_INTERVAL,
								failInterval * 1000);
					}
				}

			}

			// 登录掉线设置：
			mainKey = LOGIN_STATE;
			// Group for login expiry times (seconds, stored as milliseconds) and the two prompt
			// texts.
			if (null != config && config.containsKey(mainKey)) {
				Map<String, Object> settings = config.get(mainKey);
				if (null != settings && !settings.isEmpty()) {
					Object value = settings.get(STATE_EXPIRE_TIME_QQ);
					if (null != value) {
						Long timeExpire = Long.parseLong((String) value);
						settingMap.put(STATE_EXPIRE_TIME_QQ, timeExpire * 1000);
					}
					value = settings.get(STATE_EXPIRE_TIME_WECHAT);
					if (null != value) {
						Long timeExpire = Long.parseLong((String) value);
						settingMap.put(STATE_EXPIRE_TIME_WECHAT,
								timeExpire * 1000);
					}
					value = settings.get(EXPIRE_TIME_MSG);
					if (null != value) {
						// Replaces the default prompt text with the server's string.
						settingObjMap.put(EXPIRE_TIME_MSG, (String) value);
					}
					value = settings.get(RELOGIN_MSG);
					if (null != value) {
						settingObjMap.put(RELOGIN_MSG, (String) value);
					}
				}
			}

		} catch (NumberFormatException e) {
			// A value that is not a number, e.g. "abc", lands here; keys processed after it in any
			// group keep their previous values.
			WnsLog.e(TAG, "NumberFormatException fail!");
		} catch (Exception e) {
			// Catches ClassCastException from non-string values and any other runtime failure,
			// with the same partial-update effect.
			WnsLog.e(TAG, "Exception fail!");
		}
	}

	/**
	 * 获取一个setting的值
	 * 
	 * @param mainKey 配置项名称
	 * @param defaultLong 未设置时返回的默认值
	 * @return setting
	 */
	public long getLong(String mainKey, long defaultLong) {
		// A null or empty key returns the default at once, without a map lookup.
		if ((mainKey == null) || (mainKey.length() == 0))
			return defaultLong;
		// Since ConcurrentHashMap never holds nulls, re stays null only when the key was never
		// seeded or pushed.
		Long re = null;
		if ((null != settingMap) && (settingMap.containsKey(mainKey))) {
			re = settingMap.get(mainKey);
		}
		// Returns the stored value even if it equals zero; the default applies only to absent
		// keys.
		return ((re == null) ? defaultLong : re.longValue());
	}

	/**
	 * With a 0 default, a missing key and a stored 0 look the same to callers.
	 */
	@Deprecated
	public long getLong(String mainKey) {
		return getLong(mainKey, 0L);
	}

	/**
	 * Same lookup rules as getLong but on settingObjMap. Every value this class stores there is a
	 * String, so callers cast the result.
	 */
	public Object getObject(String mainKey, Object defaultObj) {
		if ((mainKey == null) || (mainKey.length() == 0))
			return defaultObj;
		if ((null != settingObjMap) && (settingObjMap.containsKey(mainKey))) {
			return settingObjMap.get(mainKey);
		}
		return defaultObj;
	}
}
