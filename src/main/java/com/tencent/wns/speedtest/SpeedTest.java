/*
 * Measures how fast each server endpoint in a list answers and reports the timings. start() skips
 * the run if one is already in progress or if too little time has passed since the last recorded
 * run; otherwise it asks SessionManager for the endpoint list. test() takes that list and builds
 * one report record per entry, tagged with the apn and the current signal. It then probes every
 * record on a thread-pool thread and hands all records to SessionManager.reportSpeedTest. Each
 * probe first tries a raw TCP exchange of a fixed packet, then the same packet inside an HTTP
 * POST, and writes connect, upload, first-read and full-read times plus a result code into the
 * record. updateSpeedTestState records when and how the last run ended; isTimeExpired and the
 * constructor read that back.
 */
package com.tencent.wns.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Settings;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.LANRITIX.WnsReportTestIpInfo;
import com.tencent.wns.jce.LANRITIX.WnsSpeedLatencyInfo;
import com.tencent.wns.jce.LANRITIX.WnsSpeedTestIpInfo;
import com.tencent.wns.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 网络IP测速
 *
 */
public class SpeedTest {

    String TAG = SpeedTest.class.getName();

    /**
     * Fixed request that every probe sends unchanged. buildPingPackage hands out this same static
     * array, so any write to it would change what all later probes send.
     */
    static byte[] sPingPackage = new byte[]{'w', 'n', 's', 0, 0, 0, 0, 32, 2, 0, 0, 0, 1, 0, 0, 1, 0, 2, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * test() replaces this with the configured value whenever settings exist. It is cast to int
     * when passed as the socket connect timeout.
     */
    private long testSpeedConnTime = 30 * 1000;                     // 连接默认超时时间
    private long testSpeedReqTimeOut = 20 * 1000;                   // 测速TCP回包默认超时时间
    /**
     * The default here is 10 MB. When settings exist, test() replaces it with the configured
     * value, whose own default is 2 MB. A reply larger than this is rejected before its buffer is
     * allocated.
     */
    private long maxPacketSize = 10 * 1024 * 1024;                  // 控制测速时单个包的最大大小
    /**
     * The TCP probe reads exactly this many bytes before judging the reply. It must be at least
     * WNS_HEAD_TO_UIN_LENGTH + 4 = 22 so the client ip can be taken from the header alone.
     */
    private int HEADER_LENGTH = 26;                                 // wns包默认包头大小
    private int WNS_HEAD_LENGTH = 4;                                // "WNS" 标识的大小
    /**
     * Offset from the start of the marker to the 4-byte int that is stored as the record's
     * clientip.
     */
    private int WNS_HEAD_TO_UIN_LENGTH = 18;                        // wns包想对于包头UIN的偏移位置
    private int SOCKET_REWRITE_TIMES = 3;                           // 从socket读取数据重试次数
    private int SOCKET_RECV_BUFFER = 100 * 1024;                    // Socket 接收缓冲区Buffer大小
    private int SOCKET_SEND_BUFFER = 100 * 1024;                    // Socket 发送缓冲区Buffer大小
    /**
     * handleRead first reads this many bytes, which is enough to check for the "HTTP" prefix.
     */
    private int TCP_PACKAGE_HEADER_LENGTH = 8;                      // tcp包头大小
    /**
     * handleRead's header buffer is 216 + 8 = 224 bytes. Content-Length and the "wns\0" marker
     * must both appear in those bytes.
     */
    private int HTTP_PACKAGE_HEADER_LENGTH = 216;                      // http包头大小

    /* 记录测速结果 */
    String speedTest = "speed_test";
    /**
     * SharedPreferences file and keys that hold the time and outcome of the last successful run.
     */
    String speedTestDate = "speed_test_date";
    String speedTestResult = "speed_test_date_result";

    /* 比较日期 */
    public final String TIME_FORMAT = "yyyy-MM-dd";
    /**
     * Fallback intervals in milliseconds: one day after a success, one hour after a failure.
     */
    private long ONE_DAY = 86400000;
    private long ONE_HOUR = 3600000;

    /* instance */
    private static SpeedTest sTest = null;

    /**
     * Lazy singleton. Synchronization makes concurrent first calls share one instance. The
     * constructor needs Global's context, because it registers a phone listener and reads
     * preferences.
     */
    public static synchronized SpeedTest getInstance() {
        if (null == sTest) {
            sTest = new SpeedTest();
        }
        return sTest;
    }

    //enum 测速状态
    public enum TaskState {
        /**
         * mState moves NotDone -> InProgress in start(). updateSpeedTestState then sets it to Done
         * or to whatever state it is given.
         */
        NotDone, InProgress, Done
    }

    // 单次连接测试所处的阶段
    public enum TestState {
        /**
         * Tracks which socket step is under way, so that handleError can turn a generic
         * IOException into a connect, write or read error code.
         */
        UNKNOW, CONNECT, WRITE, READ
    }

    // 启动测速
    public synchronized void start(final long uin, final byte operator) {
        // mState is volatile because updateSpeedTestState writes it without this lock. start()
        // therefore sees that write and allows a new run once the state has left InProgress.
        if (mState == TaskState.InProgress) {
            WnsLog.i(TAG, "ip list is testing");
            return;
        }
        // When not enough time has passed, the run is marked Done without any probing.
        if (!isTimeExpired()) {
            mState = TaskState.Done;
            WnsLog.i(TAG, "ip test no time expired");
            return;
        }
        mState = TaskState.InProgress;
        // From here mState stays InProgress until updateSpeedTestState changes it, so further
        // start() calls return early.
        SessionManager.Instance().getTestSpeedIpList(uin, operator);
    }

    // 测速任务状态
    private volatile TaskState mState = TaskState.NotDone;

    /**
     * The lock covers only the setup here. Probes run later on a pool thread, so two calls can
     * probe at the same time while sharing the timeout fields.
     */
    public synchronized void test(final long uin, final byte apn, final ArrayList<WnsSpeedTestIpInfo> theList) {

        // Timeouts and the size cap are reread on every call. A missing or non-positive setting
        // falls back to its default.
        Settings settings = ConfigManager.getInstance().getSetting();
        if (null != settings) {
            testSpeedConnTime = settings.getLong("TestSpeedConnTime", 30 * 1000L);
            testSpeedConnTime = ((testSpeedConnTime > 0) ? testSpeedConnTime : 30 * 1000L);

            testSpeedReqTimeOut = settings.getLong("TestSpeedReqTimeOut", 20 * 1000L);
            testSpeedReqTimeOut = ((testSpeedReqTimeOut > 0) ? testSpeedReqTimeOut : 20 * 1000L);

            // The fallback here is 2 MB, not the 10 MB that the field starts with.
            maxPacketSize = settings.getLong("MaxPacketSize", 2 * 1024 * 1024);
            maxPacketSize = ((maxPacketSize > 0) ? maxPacketSize : 2 * 1024 * 1024);
        }

        final ArrayList<WnsReportTestIpInfo> listReportTestIpInfo = new ArrayList<WnsReportTestIpInfo>();

        //初始化测速信息
        try {
            // One record per entry. If building a record throws, the loop stops, but records
            // already added are still probed and reported.
            for (WnsSpeedTestIpInfo sp : theList) {
                WnsReportTestIpInfo info = new WnsReportTestIpInfo();
                // Starts as UNKNOWN (0), so a record that fails before any code is set reports 0.
                info.setRetCmd(HSCode_UNKNOWN);
                info.setApn(apn);
                info.setDomain(sp.getDomain());
                info.setIp(sp.getIp());
                info.setPort(sp.getPort());
                //添加网络连接信号
                info.setSignal(getSignalInfo());
                // Timings start at zero. Each probe stage overwrites only the fields it reaches,
                // so a stage that fails early leaves later fields at 0 or at an earlier probe's
                // value.
                info.latencyInfo = new WnsSpeedLatencyInfo(0, 0, 0, 0);
                listReportTestIpInfo.add(info);
            }
        } catch (Exception e) {
            WnsLog.e(TAG, "init WnsReportTestIpInfo fail", e);
        }
        // Empties the caller's list. Only the copied records are used from here on.
        theList.clear();

        // All records are probed one after another, in list order, on a single pool task. The
        // total time is roughly the sum of each endpoint's timeouts.
        WnsThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                Log.i(TAG, "speed test begin size = " + listReportTestIpInfo.size());

                for (WnsReportTestIpInfo info : listReportTestIpInfo) {
                    try {
                        // A throw from one endpoint is logged and skipped, so the rest are still
                        // tested.
                        testServer(info);
                    } catch (Exception e) {
                        WnsLog.d(TAG, "speed test fail");
                    }
                }
                Log.i(TAG, "speed test end and report speed test result ");

                // Reports even when every probe failed; each record carries its own result code.
                SessionManager.Instance().reportSpeedTest(uin, listReportTestIpInfo);

                // The records are dropped once the report call returns.
                listReportTestIpInfo.clear();
            }
        });
    }

    // 测速
    private void testServer(WnsReportTestIpInfo ipinfo) {

        // Null entries are skipped and keep whatever code they already had.
        if (ipinfo == null) {
            return;
        }

        //优先测速Tcp
        if (testServerForTcp(ipinfo, buildPingPackage())) {
            // A TCP success ends the probe with code TCP_SUCC; HTTP is not tried.
            return;
        }

        // 再测速Http（普通连接或wap连接），优先测速普通http，如果普通http测速不可用，则测wap http
        if (testServerForHttp(ipinfo, buildPingPackage(), null)) {
            return;
        }
        // getProxyInfo() is null unless the network is WAP, so off WAP this repeats the direct
        // HTTP probe. Its result is not checked.
        testServerForHttp(ipinfo, buildPingPackage(), getProxyInfo());
    }

    /**
     * Returns true only after a full reply with a valid header has been read. Each failure path
     * sets a result code on info and clears TCPIsSucc.
     */
    private boolean testServerForTcp(WnsReportTestIpInfo info, byte[] ping) {
        TestState currentState = TestState.UNKNOW;

        /* 创建Socket */
        Socket socket = new Socket();

        boolean TCPIsSucc = true;
        try {
            // The labeled do-while(false) runs once. A plain break or break tcpTest both jump to
            // the finally block, which lets the nested read loops abort the whole attempt.
            tcpTest:
            do {
                try {
                    // A missing packet counts as a failure, and the record's code is left as it
                    // was.
                    if (null == ping) {
                        TCPIsSucc = false;
                        break;
                    }
                    // info.ip holds an IPv4 address as an int. The value 0 means "resolve the
                    // domain instead".
                    String ip = Convert.IPv4ToStr(Convert.intToBytes(info.ip));
                    WnsLog.i(TAG, "speed test IP = " + ip + " Domain = " + info.domain + " port = " + info.port);

                    long connectBegin = System.currentTimeMillis();

                    InetSocketAddress socketAddress;
                    // With a nonzero ip no DNS lookup happens. Otherwise getByName resolves the
                    // domain, and a failure lands in the UnknownHostException handler.
                    if (info.ip != 0) {
                        // Rejects an int whose converted text is not a dotted quad. Nothing is
                        // connected, and the result code is not changed.
                        if (!isIpFormat(ip)) {
                            TCPIsSucc = false;
                            break;
                        }

                        socketAddress = new InetSocketAddress(InetAddress.getByAddress(Convert.intToBytes(info.ip)),
                                info.port);
                    } else {
                        socketAddress = new InetSocketAddress(InetAddress.getByName(info.domain), info.port);
                    }

                    // 连接服务器
                    currentState = TestState.CONNECT;
                    socket.connect(socketAddress, (int) testSpeedConnTime);
                    info.latencyInfo.conect = System.currentTimeMillis() - connectBegin;
                    // From here on, each read waits at most testSpeedReqTimeOut. A stalled read
                    // throws SocketTimeoutException.
                    socket.setSoTimeout((int) testSpeedReqTimeOut);

                    // 提取OutputStream
                    OutputStream os = socket.getOutputStream();
                    currentState = TestState.WRITE;
                    long writeBegin = System.currentTimeMillis();
                    os.write(ping);
                    os.flush();
                    // Measures only the time to hand the bytes to the socket and flush, not their
                    // arrival at the server. connectBegin was taken before name resolution, so
                    // conect includes any DNS lookup.
                    info.latencyInfo.upstream = System.currentTimeMillis() - writeBegin;

                    //从socket接收数据
                    byte[] headerBuffer = new byte[HEADER_LENGTH];
                    InputStream is = socket.getInputStream();
                    int rewriteTimes = 0;// 从socket读取数据重试次数
                    int has_len = 0;
                    int ret = 0;
                    // One start time covers both the header read and the body read. accepy and
                    // downstram are both measured from here.
                    long readBegin = System.currentTimeMillis();
                    do {
                        currentState = TestState.READ;
                        // Reads may return fewer bytes than asked; for example, reads of 10 and
                        // then 16 bytes fill the 26-byte header. accepy ends up as the time until
                        // the header is complete.
                        ret = is.read(headerBuffer, has_len, HEADER_LENGTH - has_len);
                        info.latencyInfo.accepy = System.currentTimeMillis() - readBegin;

                        if (ret < 0) {
                            WnsLog.e(TAG, "handleRead read package length = " + ret);
                            info.setRetCmd(HSCode_ReadError);
                            TCPIsSucc = false;
                            break tcpTest;
                        }
                        has_len += ret;
                        ++rewriteTimes;
                    } while (has_len < HEADER_LENGTH);


                    /* 判断返回数据分析*/
                    int packetSize = 0;
                    // A reply starting with "HTTP" on the raw TCP path counts as a read error.
                    if (isHttpHead(headerBuffer)) {
                        info.setRetCmd(HSCode_ReadError);
                        TCPIsSucc = false;
                        break;
                    } else if (isWNSHead(headerBuffer)) // wns包
                    {
                        // Reads the 4-byte int after the marker as the total packet length, header
                        // included.
                        packetSize = Convert.bytesToInt(headerBuffer, WNS_HEAD_LENGTH);

                        // An oversized length is rejected before allocating, so the size setting
                        // bounds the buffer below.
                        if (packetSize > maxPacketSize) {
                            info.setRetCmd(HSCode_ErrContentLen);
                            TCPIsSucc = false;
                            break;
                        }
                        // The address the server reports for this client is kept in the record.
                        info.clientip = Convert.bytesToInt(headerBuffer, WNS_HEAD_TO_UIN_LENGTH);
                    } else {
                        info.setRetCmd(HSCode_ReadError);
                        TCPIsSucc = false;
                        break;
                    }

                    // The buffer holds the whole packet, and the 26 header bytes are copied to its
                    // front. If the declared length is below 26, arraycopy throws, and the
                    // catch-all handler sets UNKNOWN.
                    byte[] totalBuffer = new byte[packetSize];
                    System.arraycopy(headerBuffer, 0, totalBuffer, 0, has_len);
                    do {
                        // Reads the rest of the packet. When packetSize is exactly 26 the first
                        // read asks for 0 bytes, returns 0, and the loop ends.
                        ret = is.read(totalBuffer, has_len, packetSize - has_len);
                        if (ret < 0) {
                            WnsLog.e(TAG, "handleRead read package length = " + ret);
                            info.setRetCmd(HSCode_ReadError);
                            TCPIsSucc = false;
                            break tcpTest;
                        }
                        has_len += ret;
                        ++rewriteTimes;
                    } while (has_len < packetSize);

                    // Covers the time from the first read to the last byte of the packet.
                    info.latencyInfo.downstram = System.currentTimeMillis() - readBegin;
                    info.setRetCmd(HSCode_TCP_SUCC);
                    // Closing and nulling here keeps the finally block from closing the socket a
                    // second time.
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                } catch (UnknownHostException e) {
                    // UnknownHostException and SocketTimeoutException are IOException subclasses,
                    // so they must be caught before IOException. A timeout in connect or in read
                    // both report ConnTimeout.
                    info.setRetCmd(HSCode_UrlError);
                    TCPIsSucc = false;
                    WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
                } catch (SocketTimeoutException e) {
                    info.setRetCmd(HSCode_ConnTimeout);
                    TCPIsSucc = false;
                    WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
                } catch (SocketException e) {
                    TCPIsSucc = false;
                    handleError(info, currentState);
                    WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
                } catch (IOException e) {
                    TCPIsSucc = false;
                    handleError(info, currentState);
                    WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
                } catch (Exception e) {
                    info.setRetCmd(HSCode_UNKNOWN);
                    TCPIsSucc = false;
                    WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
                } catch (OutOfMemoryError e) {
                    info.setRetCmd(HSCode_ReadError);
                    TCPIsSucc = false;
                    WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
                }
            } while (false);
        } finally {
            // Runs on every exit path. A failure to close turns the result into false.
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                // Close failures reach here only on error paths, since the success path already
                // set socket to null.
                TCPIsSucc = false;
                WnsLog.e(TAG, "close socket fail", e);
            }
        }
        return TCPIsSucc;
    }

    /**
     * Any error raised while connecting, including a refused connection, is reported as
     * ConnTimeout. UNKNOW, meaning nothing was started, maps to UNKNOWN.
     */
    private void handleError(WnsReportTestIpInfo info, TestState currentState) {
        switch (currentState) {
            case CONNECT:
                info.setRetCmd(HSCode_ConnTimeout);
                break;
            case WRITE:
                info.setRetCmd(HSCode_WriteError);
                break;
            case READ:
                info.setRetCmd(HSCode_ReadError);
                break;
            default:
                info.setRetCmd(HSCode_UNKNOWN);
                break;
        }
    }

    /**
     * Returns true only when handleRead accepts the reply. With a proxy it connects to the proxy
     * and names the real target in the headers. Without one it connects to the target directly.
     */
    private boolean testServerForHttp(WnsReportTestIpInfo info, byte[] ping, ProxyInfo proxyInfo) {
        TestState currentState = TestState.UNKNOW;
        boolean HTTPIsSucc = true;

        // 建立Socket连接
        Socket sk = new Socket();

        // Text form of the target address, which httpPack puts into the Host or x-online-host
        // header.
        String hostAddress = null;

        try {
            do {
                long connectBegin = System.currentTimeMillis();
                // 打开socket连接
                if (null != proxyInfo) {
                    // The target is still resolved, which can throw UnknownHostException, even
                    // though the socket goes to the proxy.
                    WnsLog.i(TAG, "SendData open socket(HTTP) : mProxyIP = " + proxyInfo.mIP + " Domain = "
                            + info.domain + " mProxyPort =" + proxyInfo.mPort);
                    // Unlike the direct path, a nonzero ip is not checked with isIpFormat here.
                    if (info.ip != 0) {
                        /* 使用IP */
                        hostAddress = InetAddress.getByAddress(Convert.intToBytes(info.ip)).getHostAddress();
                    } else {
                        /* 使用域名 */
                        hostAddress = InetAddress.getByName(info.domain).getHostAddress();
                    }

                    // getByName on the proxy host happens before the connect, so a bad proxy name
                    // fails as UrlError rather than ConnTimeout.
                    currentState = TestState.CONNECT;
                    sk.connect(new InetSocketAddress(InetAddress.getByName(proxyInfo.mIP), proxyInfo.mPort),
                            (int) testSpeedConnTime);
                } else {
                    String ip = Convert.IPv4ToStr(Convert.intToBytes(info.ip));
                    WnsLog.i(TAG, "SendData open socket(HTTP) : mServerIP = " + ip + " Domain = " + info.domain
                            + " mServerPort =" + info.port);

                    InetAddress address;
                    if (info.ip != 0) {
                        if (!isIpFormat(ip)) {
                            HTTPIsSucc = false;
                            break;
                        }

                        address = InetAddress.getByAddress(Convert.intToBytes(info.ip));
                        hostAddress = address.getHostAddress();
                    } else {
                        address = InetAddress.getByName(info.domain);
                        hostAddress = address.getHostAddress();
                    }
                    currentState = TestState.CONNECT;
                    sk.connect(new InetSocketAddress(address, info.port), (int) testSpeedConnTime);
                }

                // connectBegin comes before any name resolution, so this time includes the DNS
                // lookups.
                info.latencyInfo.conect = System.currentTimeMillis() - connectBegin;

                // The read timeout applies to every read in handleRead. The buffer sizes are hints
                // to the socket.
                sk.setSoTimeout((int) testSpeedReqTimeOut);
                sk.setSendBufferSize(SOCKET_SEND_BUFFER);
                sk.setReceiveBufferSize(SOCKET_RECV_BUFFER);
                OutputStream out = sk.getOutputStream();
                InputStream in = sk.getInputStream();
                ByteBuffer writeBuffer = httpPack(ping, hostAddress, info.port, proxyInfo);
                // The buffer was sized exactly to header plus body, so its whole backing array is
                // the request.
                byte[] buf = writeBuffer.array();

                currentState = TestState.WRITE;
                long writeBegin = System.currentTimeMillis();
                out.write(buf, 0, buf.length);
                out.flush();
                info.latencyInfo.upstream = System.currentTimeMillis() - writeBegin;

                currentState = TestState.READ;
                // handleRead sets its own failure code and returns 0 on failure, or the number of
                // header bytes read on success.
                int result = handleRead(in, info);
                // On failure the record keeps the code that handleRead set.
                if (result <= 0) {
                    HTTPIsSucc = false;
                } else {
                    if (sk != null) {
                        sk.close();
                        sk = null;
                    }
                    WnsLog.i(TAG, "SendData close socket (HTTP)");

                    // This code takes effect only if the socket close above did not throw.
                    info.setRetCmd(HSCode_HTTP_SUCC);
                    break;
                }
            } while (false);
        } catch (UnknownHostException e) {
            info.setRetCmd(HSCode_UrlError);
            HTTPIsSucc = false;
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        } catch (SocketTimeoutException e) {
            info.setRetCmd(HSCode_ConnTimeout);
            HTTPIsSucc = false;
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        } catch (SocketException e) {
            HTTPIsSucc = false;
            handleError(info, currentState);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        } catch (IOException e) {
            HTTPIsSucc = false;
            handleError(info, currentState);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        } catch (Exception e) {
            info.setRetCmd(HSCode_UNKNOWN);
            HTTPIsSucc = false;
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        } catch (OutOfMemoryError e) {
            info.setRetCmd(HSCode_ReadError);
            HTTPIsSucc = false;
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        } finally {
            try {
                if (sk != null) {
                    sk.close();
                    sk = null;
                }
            } catch (IOException e) {
                HTTPIsSucc = false;
                WnsLog.e(TAG, "close socket fail", e);
            }
        }
        return HTTPIsSucc;
    }

    // 创建pingpackage
    private byte[] buildPingPackage() {
        // Returns the shared static array itself, not a copy.
        return sPingPackage;
    }

    /**
     * Result codes stored in each record: 0 is unknown, positive values are successes, negative
     * values name the step or check that failed.
     */
    private static final short HSCode_UNKNOWN = 0; //未知错误
    private static final short HSCode_TCP_SUCC = 1, HSCode_HTTP_SUCC = 2;
    private static final short HSCode_WriteError = -1001, HSCode_ReadError = -1002, HSCode_ConnTimeout = -1003,
            HSCode_NotHttp = -1004, HSCode_ErrContentLen = -1005, HSCode_HandleStreamErr = -1006,
            HSCode_UrlError = -1007;

    // 判断是否是HTTP包头
    boolean isHttpHead(byte[] head) {

        // Compares the first four characters with "HTTP" in any letter case. The bytes are decoded
        // with the platform charset, so the bytes must decode to at least four characters.
        if (head != null) {
            String s = new String(head);
            if (TextUtils.isEmpty(s)) {
                return false;
            }

            String temp = s.substring(0, 4);
            String UpperCase = temp.toUpperCase();

            if (UpperCase.charAt(0) == 'H' && UpperCase.charAt(1) == 'T' && UpperCase.charAt(2) == 'T'
                    && UpperCase.charAt(3) == 'P') {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds the proxy host and port for one HTTP probe. It is an inner class, so each instance
     * keeps a reference to a SpeedTest.
     */
    public class ProxyInfo {

        public String mIP;
        public int mPort;

        public ProxyInfo(String ip, int port) {
            mIP = ip;
            mPort = port;
        }
    }

    /**
     * Last GSM signal strength from the phone listener. It stays 0 until the first callback.
     */
    private int currentASU = 0;

    /**
     * Field initializers run before this body, so mPhoneStateListener already exists when it is
     * registered. A missing stored date reads as 0, so the first isTimeExpired() check is expired,
     * unless the device clock is within a day of epoch.
     */
    public SpeedTest() {
        mTelephonyMgr = (TelephonyManager) Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        SharedPreferences prefs = Global.getContext().getSharedPreferences(speedTest, Context.MODE_PRIVATE);
        theOldDate = prefs.getLong(speedTestDate, 0);
        theTestResult = prefs.getBoolean(speedTestResult, true);
    }

    /* SDK Version BUILD_VERSION_CODES.HONEYCOMB */
    private int HONEYCOMB = 11;

    /**
     * Below API 11 the android.net.Proxy defaults are used; otherwise the JVM property is read,
     * which may be null.
     */
    public String getProxyIp() {
        if (Build.VERSION.SDK_INT < HONEYCOMB) {
            return Proxy.getDefaultHost();
        }

        /* 获取IP */
        return System.getProperty("http.proxyHost");
    }

    public int getProxyPort() {
        if (Build.VERSION.SDK_INT < HONEYCOMB) {
            return Proxy.getDefaultPort();
        }

        /* 获取Port */
        int port = -1;
        // A missing property makes parseInt(null) throw NumberFormatException, so the port stays
        // -1.
        try {
            String tport = System.getProperty("http.proxyPort");
            port = Integer.parseInt(tport);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return port;
    }

    /**
     * 获取代理IP
     *
     * <pre>
     * 使用NetworkDash.isWap()判断是否是WAP连接，是则返回代理IP和端口，否则返回null
     * </pre>
     */
    private ProxyInfo getProxyInfo() {
        // Only a WAP network gets a proxy; every other network gets null, which means a direct
        // connection.
        if (NetworkDash.isWap()) {
            return new ProxyInfo(getProxyIp(), getProxyPort());
        }

        return null;
    }

    //http 封包
    private ByteBuffer httpPack(byte[] wupBuffer, String address, int port, ProxyInfo proxyInfo) {
        WnsLog.d(TAG, "httpPack address = " + address);
        StringBuilder build = new StringBuilder();
        build.append("POST ").append("/upload").append(" HTTP/1.1\r\n").append("User-Agent: Mozilla/4.0\r\n").
                append("Connection:keep-alive\r\n").append("Host:");
        // With a proxy, Host names the proxy and x-online-host carries the real target as
        // address:port.
        if (null != proxyInfo) {
            build.append(proxyInfo.mIP);
            build.append("\r\nx-online-host:").append(address).append(":").append(port);
        } else {
            build.append(address);
        }
        // The blank line ends the headers. The body is the raw packet bytes, with Content-Length
        // equal to its length.
        build.append("\r\nContent-Length:").append(wupBuffer.length).append("\r\n\r\n");
        byte[] bHead = build.toString().getBytes();
        ByteBuffer buf = ByteBuffer.allocate(bHead.length + wupBuffer.length);
        buf.put(bHead);
        buf.put(wupBuffer);
        // The buffer is exactly full, so flip leaves position 0 and limit equal to capacity. The
        // caller uses array(), which ignores both.
        buf.flip();
        return buf;
    }

    // 处理读取请求返回的数据
    private int handleRead(InputStream in, WnsReportTestIpInfo info) throws IOException {
        // 先读取HTTP包的包头
        int ret = 0;
        // Reads at least 216 bytes of the response into a 224-byte buffer. It then checks that
        // Content-Length equals the length field after the "wns\0" marker, and keeps the client
        // ip. It returns the bytes read, or 0 after setting a failure code.
        int has_len = 0;
        // The header search covers the whole 224-byte buffer, including any bytes after the read
        // stopped, which stay zero.
        byte[] headBuf = new byte[HTTP_PACKAGE_HEADER_LENGTH + TCP_PACKAGE_HEADER_LENGTH];

        long readBegin = System.currentTimeMillis();

        // 读取数据的包头
        do {
            // The first stage reads only 8 bytes, just enough to test for an "HTTP" prefix.
            ret = in.read(headBuf, has_len, TCP_PACKAGE_HEADER_LENGTH - has_len);
            has_len += ret;

            info.latencyInfo.accepy = System.currentTimeMillis() - readBegin;

            if (ret < 0) {
                WnsLog.w(TAG, "handleRead read package length = " + ret);
                info.setRetCmd(HSCode_ReadError);
                return 0;
            }
        } while (has_len < TCP_PACKAGE_HEADER_LENGTH);

        // 判断输入流是否是HTTP包
        if (!isHttpHead(headBuf)) {
            // Any other reply counts as NotHttp and ends the probe.
            WnsLog.w(TAG, "no http header");
            info.setRetCmd(HSCode_NotHttp);
            return 0;
        }

        // 读取包头数据
        do {
            // The loop continues until at least 216 bytes are in. One read can go further, up to
            // 224 bytes.
            ret = in.read(headBuf, has_len, HTTP_PACKAGE_HEADER_LENGTH + TCP_PACKAGE_HEADER_LENGTH - has_len);
            has_len += ret;
            if (ret < 0) {
                WnsLog.w(TAG, "handleRead read package length = " + ret);
                info.setRetCmd(HSCode_ReadError);
                return 0;
            }
        } while (has_len < HTTP_PACKAGE_HEADER_LENGTH);

        // Pattern bytes for the header name, matched case-insensitively by findFromByte.
        byte[] content = new byte["Content-Length:".length()];
        copy(content, 0, "Content-Length:".getBytes(), 0, "Content-Length:".length());

        // seek is the index right after the colon, where readContentLength starts.
        int seek = findFromByte(headBuf, content);
        if (seek < 0) {
            info.setRetCmd(HSCode_ErrContentLen);
            WnsLog.i(TAG, "HTTP CONTENT : "
                    + Convert.bytesToASCIIString(headBuf, headBuf.length > 512 ? 512 : headBuf.length));
            return 0;
        }

        // 解析内容长度
        int contentLength = readContentLength(headBuf, seek);

        // 查找wns\0标识
        byte[] bSerach = new byte[4];
        // The marker is searched within the same header bytes, so the wns header must start inside
        // the first 224 bytes of the response.
        bSerach[0] = 'w';
        bSerach[1] = 'n';
        bSerach[2] = 's';
        bSerach[3] = '\0';
        // findFromByte() points past "wns\0", so stepping back 4 lands on the marker; a match
        // ending at 104 gives start 100.
        int start = findFromByte(headBuf, bSerach) - WNS_HEAD_LENGTH;

        // Both failure cases, a marker that was not found and a start beyond the buffer, are
        // reported as a bad content length.
        if (start > -1 && HTTP_PACKAGE_HEADER_LENGTH + TCP_PACKAGE_HEADER_LENGTH >= start) {
            // 解析头
            int packetLength = readHead(headBuf, start);

            // The declared HTTP body length must equal the length stored in the wns header;
            // otherwise the reply is rejected.
            if (contentLength == packetLength) {
                // 获取服务器分配的IP
                if (headBuf.length >= start + WNS_HEAD_TO_UIN_LENGTH + 4) {
                    // The client ip is taken only if all 4 of its bytes fit in the buffer, that
                    // is, start + 22 + 4 <= 224.
                    info.clientip = Convert.bytesToInt(headBuf, start + WNS_HEAD_TO_UIN_LENGTH);
                }
            } else {
                info.setRetCmd(HSCode_ErrContentLen);
                return 0;
            }
        } else {
            info.setRetCmd(HSCode_ErrContentLen);
            return 0;
        }

        info.latencyInfo.downstram = System.currentTimeMillis() - readBegin;
        return has_len;
    }

    // 查找字节序列，返回其后一个字节的位置
    private int findFromByte(byte[] bOrg, byte[] bSerach) {

        // i is the last index of the window being compared; for example, "ab" in "xab" matches at
        // i = 2 and returns 3. Every byte in the window is compared, and the first match wins. -1
        // means no match.
        WnsLog.d(TAG, "findFormByte recvData");

        for (int i = bSerach.length - 1; i < bOrg.length; i++) {
            boolean result = true;

            for (int j = 0, bSerachSize = bSerach.length; j < bSerachSize; j++) {
                // isEqualByte allows letters to differ in case, so "content-length:" also matches.
                if (!isEqualByte(bOrg[i - bSerachSize + j + 1], bSerach[j])) {
                    result = false;
                }
            }
            if (result) {
                // Returns the index after the match, not its start; callers subtract the pattern
                // length when they need the start.
                return i + 1;
            }
        }
        return -1;
    }

    boolean isEqualByte(byte a, byte b) {
        // Bytes match when equal, or when a is a letter and the two differ by exactly 32, the
        // ASCII case gap, as with 'C' (67) and 'c' (99).
        return ((a == b) || (Character.isLetter((char) a) && Character.isLetter((char) a)
                && (Math.abs(a - b) == 32)));
    }

    // 解析Content-Length字段的值
    public int readContentLength(byte[] recvData, int offset) {
        // Reads characters from offset up to the first carriage return (13), skipping spaces (32);
        // for example, " 32\r\n" gives 32. Text that is not a number makes Integer.valueOf throw,
        // and the HTTP probe's catch-all reports that as UNKNOWN.
        int i = 0;
        StringBuilder sb = new StringBuilder();

        while (13 != recvData[offset + i]) {
            if (32 == recvData[offset + i]) {
                i++;
                continue;
            }
            sb.append((char) recvData[offset + i++]);
        }
        return Integer.valueOf(sb.toString());
    }

    // 内存copy
    private void copy(byte[] dest, int destOffset, byte[] src, int srcOffset, int thelength) {
        // Copies thelength bytes one at a time; the caller must make sure both ranges fit.
        for (int i = 0; i < thelength; i++) {
            dest[destOffset++] = src[srcOffset + i];
        }
    }

    // TCP/wns head
    public int readHead(byte[] recvData, int offset) {
        // Returns the length field that follows the marker, or 0 when the buffer is too short, the
        // length is zero, or it exceeds maxPacketSize.
        WnsLog.d(TAG, "readHead recvData");
        // handleRead always passes a 224-byte buffer, so this guard does not return there.
        if (recvData.length < TCP_PACKAGE_HEADER_LENGTH + HTTP_PACKAGE_HEADER_LENGTH) {
            return 0;
        }
        int packetLength = Convert.bytesToInt(recvData, offset + WNS_HEAD_LENGTH);
        if (0 == packetLength || packetLength > maxPacketSize) {
            return 0;
        }
        return packetLength;
    }

    /* 记录测速结果 */
    private long theOldDate = 0L;
    /**
     * Outcome of the last run. Only a success is written to preferences, so after a restart the
     * last failure is forgotten.
     */
    private boolean theTestResult = true;

    boolean isTimeExpired() {

        // 默认一天
        long srcExpiredTime = ONE_DAY;

        // 默认1小时
        long theErrorTime = ONE_HOUR;
        // Both intervals come from settings when present; non-positive values fall back to a day
        // and an hour.
        Settings settings = ConfigManager.getInstance().getSetting();
        if (null != settings) {
            srcExpiredTime = settings.getLong("TraceSucReportInterval");
            srcExpiredTime = ((srcExpiredTime > 0) ? srcExpiredTime : ONE_DAY);

            theErrorTime = settings.getLong("TraceFailReportInterval");
            theErrorTime = ((theErrorTime > 0) ? theErrorTime : ONE_HOUR);
        }

        // abs() also triggers a rerun when the clock has moved back by more than the interval.
        if (Math.abs(System.currentTimeMillis() - theOldDate) > srcExpiredTime) {
            WnsLog.i(TAG, "IP test [time expired]");
            return true;
        }

        WnsLog.i(TAG, "IP test [NO expired]");
        // Within the success interval, a last run that succeeded blocks a rerun.
        if (theTestResult) {
            return false;
        }

        // After a failure a rerun is allowed once the shorter interval passes; for example, a
        // failure 2 hours ago with the 1-hour default gives true.
        if (Math.abs(System.currentTimeMillis() - theOldDate) > theErrorTime) {
            return true;
        }
        return false;
    }

    public void updateSpeedTestState(TaskState state) {
        // Done counts as success and is persisted. Any other state is treated as a failure and
        // kept only in memory, which starts the shorter retry interval.
        if (state == TaskState.Done) {
            /* 持久化 */
            SharedPreferences prefs = Global.getContext().getSharedPreferences(speedTest, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            theTestResult = true;
            theOldDate = System.currentTimeMillis();
            editor.putLong(speedTestDate, theOldDate);
            editor.putBoolean(speedTestResult, theTestResult);
            // commit writes synchronously, so the saved time survives an immediate process exit.
            editor.commit();
            mState = TaskState.Done;
            WnsLog.i(TAG, "IP test success");
        } else {
            mState = state;
            theTestResult = false;
            theOldDate = System.currentTimeMillis();
            WnsLog.i(TAG, "IP test fail");
        }
    }

    // 获取网络质量
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Stores the GSM strength value each time the platform reports a change; getSignalInfo
        // reads it when a record is built.
        @Override
        @SuppressLint("NewApi")
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            currentASU = signalStrength.getGsmSignalStrength();
            super.onSignalStrengthsChanged(signalStrength);
        }
    };

    /**
     * The instance initializer runs before the constructor body, so this null is replaced there.
     */
    private TelephonyManager mTelephonyMgr = null;

    /**
     * 获取网络连接时信号信息
     *
     * <pre>
     * 1.网络为WIFI则调用getWifiInfo获取wifi信息
     * 2.否则返回记录的手机信号强度，mobile无法获取SSID
     * </pre>
     */
    String getSignalInfo() {
        // Wi-Fi gives a level, SSID and link-speed string; otherwise the last stored GSM value is
        // reported, for example "[ MOBILE SIGNAL = 12]".
        if (NetworkDash.isWifi()) {
            return getWifiInfo();
        }

        return "[ MOBILE SIGNAL = " + currentASU + "]";
    }

    /**
     * 获取Wifi连接信息 包括SSID信号强度,网络速度
     */
    public String getWifiInfo() {

        // 获取wifi renssi和SSID
        // Returns "[-]" when Wi-Fi info is unavailable; otherwise "[level, ssid, speed]", with a
        // level from 0 to 4.
        WifiManager wifiManager = (WifiManager) Global.getContext().getSystemService(Context.WIFI_SERVICE);
        // Either lookup failing gives the same "[-]" placeholder.
        if (wifiManager == null) {
            return "[-]";
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "[-]";
        }

        String ssid = wifiInfo.getSSID();
        // RSSI is bucketed into 5 levels, 0 through 4.
        String signal = String.valueOf(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
        String speed = String.valueOf(wifiInfo.getLinkSpeed()) + " " + WifiInfo.LINK_SPEED_UNITS;
        StringBuffer buffer = new StringBuffer();
        buffer.append('[').append(signal).append(", ").append(ssid).append(", ").append(speed).append(']');
        return buffer.toString();
    }

    // 判断ip是否合法
    public boolean isIpFormat(String param) {
        final String reg = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        return param.matches(reg);
    }

    // 判断是否是WNS包头
    boolean isWNSHead(byte[] head) {
        // True when the first three characters are "WNS" in any letter case and the fourth is a
        // zero char.
        if (null == head) {
            return false;
        }

        String temp = new String(head);
        temp = temp.substring(0, 4);
        String UpperCase = temp.toUpperCase();

        if ((null != head) && (UpperCase.charAt(0) == 'W') && (UpperCase.charAt(1) == 'N') && (UpperCase.charAt(2) == 'S') && (UpperCase.charAt(3) == 0)) {
            return true;
        }
        return false;
    }
}
