/*
 * Holds the client's tunable network, heartbeat, logging and reporting settings and lets a remote
 * configuration overwrite them. The constructor seeds two maps with defaults: settingMap for
 * numeric values, most of them times in milliseconds, and settingObjMap for string values such as
 * port lists and messages. onConfigUpdate walks named sections of a nested map, parses each value
 * that is present and converts seconds, hours, days or megabytes to the stored unit. For a few
 * keys it also pushes the new value straight to WnsTracer, AccessCollector or WnsLog. Callers read
 * values back through getLong and getObject, which return the caller's default when a key has no
 * entry.
 */
package com.tencent.wns.config;

import android.text.TextUtils;

import com.tencent.base.util.CaseInsensitiveConcurrentHashMap;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both maps are concurrent, so each single put or get is atomic, but onConfigUpdate writes key by
 * key, so a reader running during an update can see some new values next to some old ones.
 */
public class Settings {
    private static String TAG = "Settings";
    /**
     * Comma-separated default port list, used only to seed settingObjMap; a config update replaces
     * the map entry, not this field, so the field always keeps the built-in text.
     */
    private String accPort = "80,443,8080,14000";
    private String freeAccPort = "8080,14000";
    /**
     * Pipe-separated default kept as one raw string; this class never splits it, so any parsing is
     * left to whoever reads SOCKET_MAX_SEG through getObject.
     */
    private String socketMaxSeg = "1440|1200|700";
    /**
     * Only seeds the REPORT_LOG_SERVER entry; an update from the WNSSettting section replaces the
     * map entry and leaves this constant unchanged.
     */
    private static final String DEFAULT_REPORT_LOG_SERVER = "203.0.113.1";

    /**
     * Numeric settings keyed by the constants below; time values are kept in milliseconds no
     * matter which unit the config sends them in.
     */
    ConcurrentHashMap<String,Long> settingMap;
    /**
     * String settings, read through getObject; keys stored here have no entry in settingMap, so
     * getLong on them returns the caller's default.
     */
    ConcurrentHashMap<String,Object> settingObjMap;

    /**
     * Name of the top-level config section that onConfigUpdate reads for most numeric and port
     * settings; the remote config must use this exact string as its key.
     */
    public static final String WNS_SETTINGS                             = "WNSSettting";

    /**
     * The constants from here on are keys inside a section; their stored unit can differ from the
     * config's unit, for example HeartbeatTime arrives in seconds but is stored in milliseconds.
     */
    public static final String HEARTBEAT_TIME_IDLE                      = "HeartbeatTimeIdle";
    public static final String HEARTBEAT_TIME                           = "HeartbeatTime";
    public static final String CONNECTION_COUNT                         = "ConnectionCount";
    public static final String RECV_TIMEOUT                             = "RecvTimeout";
    public static final String SEND_TIMEOUT                             = "SendTimeout";
    public static final String REQUEST_TIMEOUT                          = "RequestTimeout";
    public static final String MAX_PACKET_SIZE                          = "MaxPacketSize";
    public static final String CONNECT_TIMEOUT                          = "ConnectTimeout";
    public static final String LOG_CACHE_TIME                           = "LogCacheTime";
    public static final String MAX_LOG_FILE_SIZE                        = "MaxLogFileSize";
    public static final String ACC_REPORT_INTERVAL                      = "AccReportInterval";
    public static final String ACC_REPORT_SAMPLES                       = "AccReportSamples";
    public static final String ACC_REPORT_COUNT                         = "AccReportCount";
    public static final String HANDSHAKE_TIMEOUT                        = "HandshakeTimeout";
    public static final String HEARTBEAT_TIMEOUT                        = "HeartbeatTimeout";
    public static final String DNS_TIMEOUT                              = "DNSTimeout";
    public static final String WNS_DIAGNOSIS_SAMPLES                    = "WnsDiagnosisSamples";
    public static final String UPLOADER_DIAGNOSIS_SAMPLES               = "UploaderDiagnosisSamples";
    public static final String CDN_PORT                                 = "CdnPort";
    public static final String TIMEOUT_RETRY_THRESHOLD                  = "TimeoutRetryThreshold";
    /**
     * ACC_PORT and FREE_ACC_PORT hold strings in settingObjMap, so they must be read with
     * getObject rather than getLong.
     */
    public static final String ACC_PORT                                 = "accPort";
    public static final String FREE_ACC_PORT                            = "freeAccPort";
    /**
     * The two bind wait keys have no constructor default; they exist only after a config update
     * supplies them, in seconds, and are stored in milliseconds.
     */
    public static final String BIND_WAIT_TIME_MIN                       = "BindWaitTimeMin";
    public static final String BIND_WAIT_TIME_MAX                       = "BindWaitTimeMax";

    /**
     * These push-cache keys have no default entry; getLong returns the caller's default until the
     * WNSSettting section provides them.
     */
    public static final String IS_SDK_CACHE_PUSH                        = "IsSdkCachePush";
    public static final String SDK_CACHE_PUSH_DURATION                  = "SdkCachePushDuration";

    public static final String PUSH_ACT_CHECK_DELAY                     = "PushActiveCheckDelay";
    public static final String PUSH_ACT_CHECK_TIMES                     = "PushActiveCheckTimes";
    public static final String PUSH_ACT_USE_NET_DETECT                  = "PushActiveUseDetect";
    public static final String PUSH_ACT_SHOW                            = "PushActiveShow";
    public static final String PUSH_ACT_HB_INTERVAL                     = "PushActiveHeartbeatInterval";

    /**
     * Holds a comma-separated string in settingObjMap rather than a number.
     */
    public static final String HEARTBEAT_USE_HANDLER_MANU               = "HeartbeatHandlerManu";

    /**
     * No default is seeded for this key; the update stores the parsed number without unit
     * conversion.
     */
    public static final String WTLOGIN_TIMEOUT                          = "WtloginTimeout";

    /**
     * Section name, not a value key: onConfigUpdate reads the two speed-test report intervals from
     * this section.
     */
    public static final String REPORT_SETTING                           = "ReportSetting";

    /**
     * TRACE_LOG is a section name; ENABLE_LOG and LOG_LEVEL are read from inside it and also drive
     * the file tracer.
     */
    public static final String TRACE_LOG                                = "TraceLog";
    public static final String ENABLE_LOG                               = "EnableLog";
    public static final String LOG_LEVEL                                = "LogLevel";

    public static final String TCP_PARALLEL_CONN_COUNT                  = "TcpParallelConnCount";
    public static final String HTTP_PARALLEL_CONN_COUNT                 = "HttpParallelConnCount";

    public static final String SPEED_TEST_SUCCESS_INTERVAL              = "TraceSucReportInterval";
    public static final String SPEED_TEST_FAIL_INTERVAL                 = "TraceFailReportInterval";
    public static final String SPEED_TEST_REQUEST_TIMEOUT               = "TestSpeedReqTimeOut";
    public static final String SPEED_TEST_CONNECT_TIMEOUT               = "TestSpeedConnTime";

    public static final String UPDATE_OPTIMUM_IP_INTERVAL               = "UpdateOptimumIpInterval";
    public static final String NO_TCP_RETRY_INTERVAL                    = "NoneTcpRetryInterval";

    public static final String ENABLE_SESSION_ID                        = "EnableSessionId";

    public static final String IP_NO_PMTU_DISC                        = "ip_no_pmtu_disc";

    public static final String CLEAR_EXPIRE_OPERATOR                    = "ClearExpireOperator";
    public static final String ACC_ERROR_REPORT_SAMPLES                 = "AccErrorReportSamples";
    public static final String SOCKET_MAX_SEG                           = "SocketMaxSeg";
    public static final String ENABLE_WAKELOCK_DELAY                    = "EnableWakeLockDelay";
    public static final String REPORT_LOG_SERVER = "ReportLogServer";
    public static final String PING_REQUEST_TIMEOUT = "PingRequestTimeout";
    public static final String PING_REQUEST_INTERVAL = "PingRequestInterval";
    public static final String WAKE_LOCK_LIFE_ORECV = "WakeLockOnRecvLife";
    public static final String WAKE_LOCK_LIFE_HANDLE_PUSH = "WakeLockHandlePushLife";

    /**
     * Despite the name, this key holds a pipe-separated string in settingObjMap, so getLong on it
     * always returns the caller's default.
     */
    public static final String IP_SCORE_ENABLE                        = "IPScoreEnable";
    public static final String REQUEST_NUMBER_THRESHOLD                 = "IPScoreRequstNumberThreshold";
    public static final String UNQUALIFIED_REQUEST_RATIO                 = "IPScoreUnqualifiedRequestRatio";
    public static final String ECHO_REQUEST_SIZE                 = "IPScoreEchoRequestSize";
    /**
     * LOGIN_STATE names a section; the four keys after it are read only from that section.
     */
    public static final String LOGIN_STATE                  = "LoginState";
    public static final String EXPIRE_TIME_MSG                  = "ExpireTimeMsg";
    public static final String RELOGIN_MSG                  = "ReLoginMsg";
    public static final String STATE_EXPIRE_TIME_QQ            = "StateExpireTimeQQ";
    public static final String STATE_EXPIRE_TIME_WECHAT         = "StateExpireTimeWechat";
    public static final String THIRD_PARTY_SPEED_TEST_EXPIRE = "ThirdPartySpeedTestExpire";
    public static final String THIRD_PARTY_SPEED_TEST_INTERVAL = "ThirdPartySpeedTestInterval";
    public static final String THIRD_PARTY_SPEED_TEST_URL_NUM = "ThirdPartySpeedTestUrlNum";
    /**
     * Prefix to which a zero-based index is appended, giving keys such as
     * ThirdPartySpeedTestUrlUrl0 in both the config and settingObjMap.
     */
    public static final String THIRD_PARTY_SPEED_TEST_URL_PREFIX = "ThirdPartySpeedTestUrlUrl";

    /**
     * Default texts seeded under EXPIRE_TIME_MSG and RELOGIN_MSG; the LoginState section can
     * replace either one.
     */
    public static final String EXPIRE_TIME_MSG_DEFAULT = "由于您长时间未登录，为保护账号安全请重新登录";
    public static final String RELOGIN_MSG_DEFAULT  = "由于您密码已修改或存在盗号风险，为保护账号安全请重新登录";

    public static final String WIFI_AUTH_DETECT_SWITCH          = "WifiAuthDetectSwitch";

    /**
     * Section name for the free server lists; the two keys inside it have no default and stay
     * absent until configured.
     */
    public static final String WNS_SERVER_LIST = "WNSServerList";
    public static final String FREE_OPTIMUM_SERVER_LIST = "OptimumFreeIP";
    public static final String FREE_BACKUP_SERVER_LIST = "BackupFreeServer";

    /**
     * Read from the WNSSettting section and stored unconverted; it has no default entry.
     */
    public static final String START_DAEMON = "StartDaemon2";

    /**
     * Every default below is already in its stored unit; casting the first literal to long makes
     * the whole product use long arithmetic.
     */
    public Settings()
    {
        settingMap = new CaseInsensitiveConcurrentHashMap<String,Long>();

        // Stored as 20 * 60 * 1000 = 1,200,000 ms; the matching config value would be 1200,
        // because the update multiplies seconds by 1000.
        settingMap.put(HEARTBEAT_TIME_IDLE,         (long) 20 * 60 * 1000);
        settingMap.put(HEARTBEAT_TIME,              (long) 3 * 60 * 1000);
        settingMap.put(CONNECTION_COUNT,            (long) 2);
        settingMap.put(RECV_TIMEOUT,                (long) 20 * 1000);
        settingMap.put(SEND_TIMEOUT,                (long) 20 * 1000);
        settingMap.put(REQUEST_TIMEOUT,             (long) 60 * 1000);
        settingMap.put(MAX_PACKET_SIZE,             (long) 2 * 1024 * 1024);
        settingMap.put(CONNECT_TIMEOUT,             (long) 20 * 1000);
        // Unlike the timeouts, these two keep the config's own units, days and megabytes;
        // onConfigUpdate converts them only when it hands them to WnsTracer.
        settingMap.put(LOG_CACHE_TIME,              (long) 7);
        settingMap.put(MAX_LOG_FILE_SIZE,           (long) 6);
        // Seconds, not milliseconds: 600 here becomes 600,000 only in the call to AccessCollector
        // during an update.
        settingMap.put(ACC_REPORT_INTERVAL,         (long) 10 * 60);
        settingMap.put(ACC_REPORT_SAMPLES,          (long) 10);
        settingMap.put(ACC_REPORT_COUNT,            (long) 50);
        settingMap.put(HANDSHAKE_TIMEOUT,           (long) 30 * 1000);
        settingMap.put(HEARTBEAT_TIMEOUT,           (long) 60 * 1000);
        settingMap.put(DNS_TIMEOUT,                 (long) 20 * 1000);
        settingMap.put(WNS_DIAGNOSIS_SAMPLES,       (long) 100);
        settingMap.put(UPLOADER_DIAGNOSIS_SAMPLES,  (long) 300);
        settingMap.put(CDN_PORT,                    (long) 80);
        settingMap.put(TIMEOUT_RETRY_THRESHOLD,     (long) 5);

        settingMap.put(TCP_PARALLEL_CONN_COUNT,     (long) 2);
        settingMap.put(HTTP_PARALLEL_CONN_COUNT,    (long) 2);
        // If a later TraceLog section turns logging on without sending a LogLevel, this stored
        // level 3 is used and maps to trace mask 62.
        settingMap.put(ENABLE_LOG,                  (long) 1);
        settingMap.put(LOG_LEVEL,                   (long) 3);

        // 24 * 60 * 60 * 1000 = 86,400,000 ms.
        settingMap.put(SPEED_TEST_SUCCESS_INTERVAL, (long) 24 * 60 * 60 * 1000);
        settingMap.put(SPEED_TEST_FAIL_INTERVAL,    (long) 60 * 60 * 1000);
        settingMap.put(SPEED_TEST_REQUEST_TIMEOUT,  (long) 20 * 1000);
        settingMap.put(SPEED_TEST_CONNECT_TIMEOUT,  (long) 30 * 1000);
        // 604,800,000 ms; an update sends this value in hours, so 168 would reproduce it.
        settingMap.put(UPDATE_OPTIMUM_IP_INTERVAL,  (long) 7 * 24 * 60 * 60 * 1000);

        settingMap.put(NO_TCP_RETRY_INTERVAL,       (long) 6 * 60 * 60 * 1000);
        settingMap.put(ENABLE_SESSION_ID,           (long) 1);
        settingMap.put(IP_NO_PMTU_DISC,             (long) 1);

        // The L suffix is needed: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 exceeds the int maximum
        // of 2,147,483,647, so an int product would wrap.
        settingMap.put(CLEAR_EXPIRE_OPERATOR,       30L * 24 * 60 * 60 * 1000);
        settingMap.put(ACC_ERROR_REPORT_SAMPLES,    (long) 1);
        settingMap.put(ENABLE_WAKELOCK_DELAY,       (long) 0);

        settingMap.put(REQUEST_NUMBER_THRESHOLD,     (long) 100);
        settingMap.put(UNQUALIFIED_REQUEST_RATIO,    (long) 50);
        settingMap.put(ECHO_REQUEST_SIZE,    (long) 1000);

        settingMap.put(PING_REQUEST_TIMEOUT, (long) 30 * 1000);
        settingMap.put(PING_REQUEST_INTERVAL, (long) 60 * 1000);

        // String defaults go into a separate map because settingMap accepts only Long values.
        settingObjMap = new CaseInsensitiveConcurrentHashMap<String, Object>();

        settingObjMap.put(ACC_PORT, accPort);
        settingObjMap.put(FREE_ACC_PORT, freeAccPort);
        settingObjMap.put(SOCKET_MAX_SEG, socketMaxSeg);
        settingObjMap.put(REPORT_LOG_SERVER, DEFAULT_REPORT_LOG_SERVER);

        settingObjMap.put(EXPIRE_TIME_MSG,  EXPIRE_TIME_MSG_DEFAULT);
        settingObjMap.put(RELOGIN_MSG,  RELOGIN_MSG_DEFAULT);

        // Kept as one pipe-separated string; this class never parses it.
        settingObjMap.put(IP_SCORE_ENABLE,  "0|0|5000");

        settingObjMap.put(HEARTBEAT_USE_HANDLER_MANU,  "vivo,bbk");
    }

    /**
     * Applies a remote configuration keyed first by section name and then by setting name; every
     * value is expected to be a String and any key left out keeps its current value.
     */
    public void onConfigUpdate(Map<String,Map<String,Object>> configMap)
    {
        // A null or empty config changes nothing.
        if(configMap == null || true == configMap.isEmpty()) {
            return;
        }

        // A single try covers every section, so a value that fails to parse stops all later keys
        // and sections while the puts already done stay in effect.
        try
        {
            final String mainKey = WNS_SETTINGS;
            if(true == configMap.containsKey(mainKey))
            {
                Map<String,Object> subMap = configMap.get(mainKey);
                // A section present but null or empty is ignored, with no logging.
                if(null == subMap || true == subMap.isEmpty())
                {
                    // invalid config!!
                } else
                {
                    // Each block below follows one pattern: read the raw string, skip it when
                    // absent, otherwise parse it and store it in its stored unit.
                    String value = null;

                    // A value that is not a String throws ClassCastException here, which only the
                    // generic catch at the end handles.
                    value = (String)subMap.get(WTLOGIN_TIMEOUT);
                    if(null != value) {
                        settingMap.put(WTLOGIN_TIMEOUT, Long.parseLong(value));
                    }

                    value = (String)subMap.get(PUSH_ACT_HB_INTERVAL);
                    if(null != value) {
                        settingMap.put(PUSH_ACT_HB_INTERVAL, Long.parseLong(value));
                    }

                    value = (String)subMap.get(PUSH_ACT_SHOW);
                    if(null != value) {
                        settingMap.put(PUSH_ACT_SHOW, Long.parseLong(value));
                    }

                    value = (String)subMap.get(PUSH_ACT_CHECK_DELAY);
                    if(null != value) {
                        settingMap.put(PUSH_ACT_CHECK_DELAY, Long.parseLong(value));
                    }

                    value = (String)subMap.get(PUSH_ACT_CHECK_TIMES);
                    if(null != value) {
                        settingMap.put(PUSH_ACT_CHECK_TIMES, Long.parseLong(value));
                    }

                    value = (String)subMap.get(PUSH_ACT_USE_NET_DETECT);
                    if(null != value) {
                        settingMap.put(PUSH_ACT_USE_NET_DETECT, Long.parseLong(value));
                    }

                    value = (String)subMap.get(IS_SDK_CACHE_PUSH);
                    if(null != value) {
                        settingMap.put(IS_SDK_CACHE_PUSH, Long.parseLong(value));
                    }

                    value = (String)subMap.get(SDK_CACHE_PUSH_DURATION);
                    if(null != value) {
                        settingMap.put(SDK_CACHE_PUSH_DURATION, Long.parseLong(value));
                    }

                    // 是否需要进行wifi层认证检测
                    value = (String)subMap.get(WIFI_AUTH_DETECT_SWITCH);
                    if(null != value) {
                        settingMap.put(WIFI_AUTH_DETECT_SWITCH, Long.parseLong(value));
                    }

                    value = (String)subMap.get(START_DAEMON);
                    if(null != value) {
                        settingMap.put(START_DAEMON, Long.parseLong(value));
                    }

                    value = (String)subMap.get(WAKE_LOCK_LIFE_ORECV);
                    if(null != value) {
                        // Seconds become milliseconds, for example "5" is stored as 5000.
                        settingMap.put(WAKE_LOCK_LIFE_ORECV, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(WAKE_LOCK_LIFE_HANDLE_PUSH);
                    if(null != value) {
                        settingMap.put(WAKE_LOCK_LIFE_HANDLE_PUSH, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(REQUEST_TIMEOUT);
                    if(null != value) {
                        // "60" becomes 60,000 ms, the same as the constructor default.
                        settingMap.put(REQUEST_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(MAX_PACKET_SIZE);
                    if(null != value) {
                        // Megabytes become bytes: "2" is stored as 2 * 1024 * 1024 = 2,097,152.
                        settingMap.put(MAX_PACKET_SIZE, Long.parseLong(value) * 1024 * 1024);
                    }

                    value = (String)subMap.get(HEARTBEAT_TIME);
                    if(null != value) {
                        // "180" becomes 180,000 ms, matching the three-minute default.
                        settingMap.put(HEARTBEAT_TIME, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(HEARTBEAT_TIME_IDLE);
                    if(null != value) {
                        settingMap.put(HEARTBEAT_TIME_IDLE, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(CONNECT_TIMEOUT);
                    if(null != value) {
                        settingMap.put(CONNECT_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(RECV_TIMEOUT);
                    if(null != value) {
                        settingMap.put(RECV_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(CONNECTION_COUNT);
                    if(null != value) {
                        // A plain count, stored without scaling.
                        settingMap.put(CONNECTION_COUNT, Long.parseLong(value));
                    }

                    value = (String)subMap.get(SEND_TIMEOUT);
                    if(null != value) {
                        settingMap.put(SEND_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(THIRD_PARTY_SPEED_TEST_EXPIRE);
                    if(null != value) {
                        // No default exists for the two third-party speed-test times; both arrive
                        // in seconds and are stored in milliseconds.
                        settingMap.put(THIRD_PARTY_SPEED_TEST_EXPIRE, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(THIRD_PARTY_SPEED_TEST_INTERVAL);
                    if(null != value) {
                        settingMap.put(THIRD_PARTY_SPEED_TEST_INTERVAL, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(THIRD_PARTY_SPEED_TEST_URL_NUM);
                    if(null != value) {
                        settingMap.put(THIRD_PARTY_SPEED_TEST_URL_NUM, Long.parseLong(value));
                    }

                    // Reads the count after the step above, so when this update omits it the count
                    // stored by an earlier update is used, or 0 when there never was one.
                    Long urlNum = getLong(THIRD_PARTY_SPEED_TEST_URL_NUM, 0);
                    for(int i = 0; i < urlNum; i++){
                        // With a count of 2 the loop looks up ThirdPartySpeedTestUrlUrl0 and
                        // ThirdPartySpeedTestUrlUrl1.
                        final String urlKey = THIRD_PARTY_SPEED_TEST_URL_PREFIX + i;
                        String urlValue = (String)subMap.get(urlKey);
                        // TextUtils.isEmpty skips null and empty strings, so an earlier URL under
                        // that index stays; entries whose index is at or above a new, smaller
                        // count are never removed.
                        if(!TextUtils.isEmpty(urlValue)){
                            settingObjMap.put(urlKey, urlValue);
                        }
                    }

                    value = (String)subMap.get(LOG_CACHE_TIME);
                    if(null != value) {
                        // Days are stored raw, but the tracer gets milliseconds: 7 becomes
                        // 604,800,000.
                        long time = Long.parseLong(value);
                        settingMap.put(LOG_CACHE_TIME, time);
                        WnsTracer.setMaxKeepPeriod(time * 24 * 60 * 60 * 1000);
                    }

                    value = (String)subMap.get(MAX_LOG_FILE_SIZE);
                    if(null != value) {
                        // Megabytes are stored raw, while the tracer gets bytes: "6" becomes
                        // 6,291,456.
                        long size = Long.parseLong(value);
                        settingMap.put(MAX_LOG_FILE_SIZE, size);
                        WnsTracer.setMaxFolderSize(size * 1024 * 1024);
                    }

                    value = (String)subMap.get(ACC_REPORT_INTERVAL);
                    if(null != value) {
                        // Seconds are stored raw, while the collector gets milliseconds: "600" is
                        // stored as 600 and passed as 600,000.
                        long interval = Long.parseLong(value);
                        settingMap.put(ACC_REPORT_INTERVAL, interval);
                        AccessCollector.setMaxInterval(interval * 1000);
                    }

                    value = (String)subMap.get(ACC_REPORT_SAMPLES);
                    if(null != value) {
                        long samples = Long.parseLong(value);
                        settingMap.put(ACC_REPORT_SAMPLES, samples);
                        // The collector takes an int, so the long is narrowed here.
                        AccessCollector.setSampleRate((int)samples);
                    }

                    value = (String)subMap.get(ACC_REPORT_COUNT);
                    if(null != value) {
                        long count = Long.parseLong(value);
                        // The value is parsed a second time; the result equals count.
                        settingMap.put(ACC_REPORT_COUNT, Long.parseLong(value));
                        AccessCollector.setMaxCount((int)count);
                    }

                    value = (String)subMap.get(ACC_ERROR_REPORT_SAMPLES);
                    if(null != value) {
                        long errSamples = Long.parseLong(value);
                        // Only stored; unlike the other access-report keys it is not pushed to
                        // AccessCollector.
                        settingMap.put(ACC_ERROR_REPORT_SAMPLES, errSamples);
                    }

                    value = (String)subMap.get(HANDSHAKE_TIMEOUT);
                    if(null != value) {
                        settingMap.put(HANDSHAKE_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(HEARTBEAT_TIMEOUT);
                    if(null != value) {
                        settingMap.put(HEARTBEAT_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(DNS_TIMEOUT);
                    if(null != value) {
                        settingMap.put(DNS_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(PING_REQUEST_TIMEOUT);
                    if(null != value) {
                        settingMap.put(PING_REQUEST_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(PING_REQUEST_INTERVAL);
                    if(null != value) {
                        settingMap.put(PING_REQUEST_INTERVAL, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(ACC_PORT);
                    if(null != value) {
                        // Port lists are copied verbatim without any format check; readers parse
                        // them.
                        settingObjMap.put(ACC_PORT, value);
                    }

                    value = (String)subMap.get(FREE_ACC_PORT);
                    if(null != value) {
                        settingObjMap.put(FREE_ACC_PORT, value);
                    }

                    value = (String)subMap.get(WNS_DIAGNOSIS_SAMPLES);
                    if(null != value) {
                        settingMap.put(WNS_DIAGNOSIS_SAMPLES, Long.parseLong(value));
                    }

                    value = (String)subMap.get(UPLOADER_DIAGNOSIS_SAMPLES);
                    if(null != value) {
                        settingMap.put(UPLOADER_DIAGNOSIS_SAMPLES, Long.parseLong(value));
                    }

                    value = (String)subMap.get(CDN_PORT);
                    if(null != value) {
                        settingMap.put(CDN_PORT, Long.parseLong(value));
                    }

                    value = (String)subMap.get(TIMEOUT_RETRY_THRESHOLD);
                    if(null != value) {
                        settingMap.put(TIMEOUT_RETRY_THRESHOLD, Long.parseLong(value));
                    }

                    value = (String)subMap.get(SPEED_TEST_REQUEST_TIMEOUT);
                    if(null != value) {
                        settingMap.put(SPEED_TEST_REQUEST_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(SPEED_TEST_CONNECT_TIMEOUT);
                    if(null != value) {
                        settingMap.put(SPEED_TEST_CONNECT_TIMEOUT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(UPDATE_OPTIMUM_IP_INTERVAL);
                    if(null != value) {
                        // Hours become milliseconds: "168" gives 168 * 1000 * 60 * 60 =
                        // 604,800,000, the same as the default.
                        settingMap.put(UPDATE_OPTIMUM_IP_INTERVAL, Long.parseLong(value) * 1000 * 60 * 60);
                    }

                    value = (String)subMap.get(NO_TCP_RETRY_INTERVAL);
                    if(null != value) {
                        // "6" gives 21,600,000 ms, the same as the six-hour default.
                        settingMap.put(NO_TCP_RETRY_INTERVAL, Long.parseLong(value) * 1000 * 60 * 60);
                    }

                    value = (String)subMap.get(ENABLE_SESSION_ID);
                    if(null != value) {
                        settingMap.put(ENABLE_SESSION_ID, Long.parseLong(value));
                    }

                    value = (String)subMap.get(IP_NO_PMTU_DISC);
                    if(null != value) {
                        settingMap.put(IP_NO_PMTU_DISC, Long.parseLong(value));
                    }

                    value = (String)subMap.get(CLEAR_EXPIRE_OPERATOR);
                    if(null != value) {
                        // Days become milliseconds in long arithmetic, because parseLong returns a
                        // long: "30" gives 2,592,000,000.
                        settingMap.put(CLEAR_EXPIRE_OPERATOR, Long.parseLong(value) * 24 * 60 * 60 * 1000);
                    }

                    value = (String)subMap.get(SOCKET_MAX_SEG);
                    if(null != value) {
                        // Replaces the pipe-separated string as sent.
                        settingObjMap.put(SOCKET_MAX_SEG, value);
                    }

                    value = (String)subMap.get(ENABLE_WAKELOCK_DELAY);
                    if(null != value) {
                        settingMap.put(ENABLE_WAKELOCK_DELAY, Long.parseLong(value));
                    }

                    value = (String)subMap.get(REPORT_LOG_SERVER);
                    if(null != value) {
                        settingObjMap.put(REPORT_LOG_SERVER, value);
                    }

                    value = (String)subMap.get(IP_SCORE_ENABLE);
                    if(null != value) {
                        // Stored as the raw string, matching the string default seeded in the
                        // constructor.
                        settingObjMap.put(IP_SCORE_ENABLE, value);
                    }

                    value = (String)subMap.get(REQUEST_NUMBER_THRESHOLD);
                    if(null != value) {
                        settingMap.put(REQUEST_NUMBER_THRESHOLD, Long.parseLong(value));
                    }

                    value = (String)subMap.get(UNQUALIFIED_REQUEST_RATIO);
                    if(null != value) {
                        settingMap.put(UNQUALIFIED_REQUEST_RATIO, Long.parseLong(value));
                    }

                    value = (String)subMap.get(ECHO_REQUEST_SIZE);
                    if(null != value) {
                        settingMap.put(ECHO_REQUEST_SIZE, Long.parseLong(value));
                    }
                    
                    value = (String)subMap.get(BIND_WAIT_TIME_MIN);
                    if(null != value) {
                        // Seconds to milliseconds; the min and max are stored independently, with
                        // no check that min is not greater than max.
                        settingMap.put(BIND_WAIT_TIME_MIN, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(BIND_WAIT_TIME_MAX);
                    if(null != value) {
                        settingMap.put(BIND_WAIT_TIME_MAX, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(HEARTBEAT_USE_HANDLER_MANU);
                    if(null != value) {
                        // Replaces the comma-separated list as sent.
                        settingObjMap.put(HEARTBEAT_USE_HANDLER_MANU, value);
                    }
                }
            }

            // The TraceLog section is handled whether or not WNSSettting was present in this
            // update.
            final String traceMainKey = TRACE_LOG;
            if( null != configMap && true == configMap.containsKey(traceMainKey) ) {
                Map<String,Object> subMap = configMap.get(traceMainKey);
                if(null == subMap || true == subMap.isEmpty()) {

                } else {
                    String value = null;
                    value = (String)subMap.get(ENABLE_LOG);
                    if(null != value) {
                        // Any parsed number is stored, but only exactly 1 turns file tracing on;
                        // every other value, 0 or 2 alike, goes to the else branch.
                        Long EnableLog = Long.parseLong(value);
                        settingMap.put(ENABLE_LOG, EnableLog);
                        if(1 == EnableLog.longValue()){
                            // LogLevel is read only when EnableLog is 1. If the TraceLog
                            // section omits it, the stored level is kept.
                            String strLogLevel = (String)subMap.get(LOG_LEVEL);
                            // When the section omits LogLevel, the stored level is unboxed; the
                            // constructor seeds it with 3, so an entry is present.
                            long iLogLevel = (null == strLogLevel) ? settingMap.get(LOG_LEVEL)
                                    : Long.parseLong(strLogLevel);
                            settingMap.put(LOG_LEVEL, iLogLevel);

                            // Without a WnsLog instance the level is still stored, but neither
                            // file tracing nor the trace level is changed.
                            if (null != WnsLog.getInstance()) {
                                WnsLog.getInstance().setFileTracerEnabled(true);

                                // file trace level bit mask; higher log level enables more bits
                                int traceLevel = 63;
                                switch ((int) iLogLevel) {
                                    case 0:
                                        traceLevel = 48;
                                        break;
                                    case 1:
                                        traceLevel = 56;
                                        break;
                                    case 2:
                                        traceLevel = 60;
                                        break;
                                    case 3:
                                        traceLevel = 62;
                                        break;
                                }
                                WnsTracer.setFileTraceLevel(traceLevel);
                            }

                        } else {
                            // Turns file tracing off for any EnableLog value other than 1.
                            WnsLog.getInstance().setFileTracerEnabled(false);
                        }

                    }
                }
            }

            // The server lists have no defaults, so getObject returns the caller's default until
            // this section supplies them.
            final String serverListConfig = WNS_SERVER_LIST;
            if( null != configMap && true == configMap.containsKey(serverListConfig) ) {
                Map<String,Object> subMap = configMap.get(serverListConfig);
                if(null == subMap || true == subMap.isEmpty()) {
                    // invalid config!!
                } else {
                    String value = null;

                    value = (String)subMap.get(FREE_OPTIMUM_SERVER_LIST);
                    if(null != value) {
                        // Each list string is stored verbatim; readers parse it.
                        settingObjMap.put(FREE_OPTIMUM_SERVER_LIST, value);
                    }

                    value = (String)subMap.get(FREE_BACKUP_SERVER_LIST);
                    if(null != value) {
                        settingObjMap.put(FREE_BACKUP_SERVER_LIST, value);
                    }
                }
            }

            // The ReportSetting section sends intervals in seconds: "86400" becomes 86,400,000 ms,
            // the success-interval default.
            final String reportSettings = REPORT_SETTING;
            if( null != configMap && true == configMap.containsKey(reportSettings) ) {
                Map<String,Object> subMap = configMap.get(reportSettings);
                if(null == subMap || true == subMap.isEmpty()) {
                    // invalid config!!
                } else {
                    String value = null;

                    value = (String)subMap.get(SPEED_TEST_SUCCESS_INTERVAL);
                    if(null != value) {
                        settingMap.put(SPEED_TEST_SUCCESS_INTERVAL, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(SPEED_TEST_FAIL_INTERVAL);
                    if(null != value) {
                        settingMap.put(SPEED_TEST_FAIL_INTERVAL, Long.parseLong(value) * 1000);
                    }
                }
            }

            // LoginState: the two expiry times arrive in seconds and have no defaults; the two
            // messages replace the seeded texts.
            final String loginState = LOGIN_STATE;
            if( null != configMap && true == configMap.containsKey(loginState) ) {
                Map<String,Object> subMap = configMap.get(loginState);
                if(null == subMap || true == subMap.isEmpty()) {
                    // invalid config!!
                } else {
                    String value = null;

                    value = (String)subMap.get(STATE_EXPIRE_TIME_QQ);
                    if(null != value) {
                        settingMap.put(STATE_EXPIRE_TIME_QQ, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(STATE_EXPIRE_TIME_WECHAT);
                    if(null != value) {
                        settingMap.put(STATE_EXPIRE_TIME_WECHAT, Long.parseLong(value) * 1000);
                    }

                    value = (String)subMap.get(EXPIRE_TIME_MSG);
                    if(null != value) {
                        // An empty string still replaces the default message, since only null is
                        // skipped.
                        settingObjMap.put(EXPIRE_TIME_MSG, value);
                    }

                    value = (String)subMap.get(RELOGIN_MSG);
                    if(null != value) {
                        settingObjMap.put(RELOGIN_MSG, value);
                    }
                }
            }
        }
        catch (java.lang.NumberFormatException e) {
            // The error is only logged; the caller is not told that the update stopped partway.
            WnsLog.e(TAG, "NumberFormatException fail!");
        }

        catch (Exception e) {
            // Catches ClassCastException from non-String values and any other failure, again only
            // logging it.
            WnsLog.e(TAG, "Exception fail!");
        }
    }



    /**
     * Returns the stored number for the key, or defaultVal when the key is null or empty or has no
     * entry; stored times are in milliseconds.
     */
    public long getLong(String key, long defaultVal)
    {
        if(key == null || key.length() == 0)
        {
            return defaultVal;
        }

        Long re = null;
        // The key check runs before get, so a missing key leaves re null and falls through to the
        // default.
        if(null != settingMap && true == settingMap.containsKey(key)) {
            re = settingMap.get(key);
        }

        if(re == null)
        {
            return defaultVal;
        }

        // Unboxes the stored Long.
        return re;		
    }

    /**
     * Returns 0 for a missing key, so a caller cannot tell a stored 0 from an absent entry; the
     * two-argument form avoids that.
     */
    @Deprecated
    public long getLong(String key)
    {
        return getLong(key, 0);
    }

    /**
     * Returns the stored string setting for the key, or defaultVal when the key is null or empty
     * or has no entry.
     */
    public Object getObject(String key, Object defaultVal)
    {
        if(key == null || key.length() == 0)
        {
            return defaultVal;
        }

        Object re = null;
        if(null != settingObjMap && true == settingObjMap.containsKey(key)) {
            re = settingObjMap.get(key);
        }
        else
        {
            // Only a missing key returns the default; a present key returns its stored value.
            return defaultVal;
        }

        // Every value this class stores in settingObjMap is a String, so callers cast the result.
        return re;
    }
}
