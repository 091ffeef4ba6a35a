/*
 * Measures TCP round-trip latency to a set of WNS access servers and, when one answers clearly
 * faster than the server stored for the current network, makes it the stored recent server. The
 * start method builds the candidate list on the calling thread and then hands the tests and the
 * result handling to a pool thread. On that thread testServer times the connect, the write of an
 * echo packet and the read of the full reply for each candidate, and records a result code. The
 * fastest successful candidate is compared with the stored one before the outcome is reported
 * through statistic.
 */
package com.tencent.wns.speedtest;

import com.tencent.base.data.Convert;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.WifiDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.data.protocol.EchoRequest;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.LANRITIX.WnsReportTestIpInfo;
import com.tencent.wns.jce.LANRITIX.WnsSpeedLatencyInfo;
import com.tencent.wns.session.RecentlyServerData;
import com.tencent.wns.session.RecentlyServerDataBase;
import com.tencent.wns.session.ServerProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ScoreTest
{
	private static final String TAG = "ScoreTest";
	/**
	 * Set by start and later sent as ToUIN in the report.
	 */
	private long mUin = 0;

    /**
     * Connect timeout in milliseconds; added to the read timeout (30000 + 20000 = 50000) it is
     * also the starting best time, so any successful server beats it.
     */
    private long testSpeedConnTime = 30000;
    private long testSpeedReqTimeOut = 20000;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes; a reply whose declared total length exceeds this is
     * rejected with HSCode_ErrContentLen before any buffer is allocated.
     */
    private long maxPacketSize = 10 * 1024 * 1024; // 10M
    // 接收数据的格式: 4字节WnsHead + 4字节数据包总长度(包头+包体), 之后是数据包内容
    private int HEADER_LENGTH = 8;
    private int WNS_HEAD_LENGTH = 4;
    private int SOCKET_REWRITE_TIMES = 3;
    private int SOCKET_RECV_BUFFER = 100 * 1024; // 100K
    private int SOCKET_SEND_BUFFER = 100 * 1024; // 100K
    private static final short HSCode_UNKNOWN = 0;// 未知错误
    private static final short HSCode_TCP_SUCC = 1;// TCP竞速成功
    private static final short HSCode_HTTP_SUCC = 2;// HTTP竞速成功

    private static final short HSCode_WriteError = -1001; // 写数据错误
    private static final short HSCode_ReadError = -1002; // 读数据错误
    private static final short HSCode_ConnTimeout = -1003; // 连接超时
    private static final short HSCode_NotHttp = -1004; // 不是http协议
    private static final short HSCode_ErrContentLen = -1005; // 错误的content-len
    private static final short HSCode_HandleStreamErr = -1006; // 处理http流错误
    private static final short HSCode_UrlError = -1007; // 地址解析错误
    /**
     * IP and port of the stored recent TCP server for this network, filled in by start. The worker
     * thread compares results with them, and statistic reports them. They keep their earlier
     * values when nothing is stored.
     */
    private String mRecentlyIP = "";
    private short mRencentlyPort = 80;

    /**
     * Builds the lookup key for the recent-server store from the network type: the APN name on
     * mobile, the Wi-Fi BSSID, or a fixed string on ethernet. It returns null on any other
     * network.
     */
    private String getKey()
	{
		String key = null;
		if (NetworkDash.isMobile())
		{
			key = NetworkDash.getApnName();
		}
		else if (NetworkDash.isWifi())
		{
			key = WifiDash.getBSSID();
		}
		else if (NetworkDash.isEthernet())
		{
			key = "ethernet";
		}
		else
		{
			WnsLog.i(TAG, "Network(" + NetworkDash.getType() + ") is unkown,so donot save recently IP");
		}

		// The all-zero BSSID is dropped, so no record is read or written under it.
		if ("00:00:00:00:00:00".equals(key))
		{
			key = null;
		}

		return key;
	}

    public void start(long uin)
	{
		mUin = uin;
		final ArrayList<WnsReportTestIpInfo> listReportTestIpInfo = new ArrayList<WnsReportTestIpInfo>();
		List<IpInfo> ipList = ConfigManager.getInstance().getIpInfoManager().getOptimumIPList();

		// One flag per operator value 0 to 3, so only the first IP of each operator in the optimum
		// list is tested; entries with a larger operator value are skipped.
		boolean[] hasOperator =
		{ false, false, false, false };
		for (IpInfo ipInfo : ipList)
		{
			if (ipInfo.operator >= hasOperator.length) continue;

			if (!hasOperator[ipInfo.operator])
			{
				hasOperator[ipInfo.operator] = true;
				WnsReportTestIpInfo testIpInfo = new WnsReportTestIpInfo();
				testIpInfo.setRetCmd(HSCode_UNKNOWN);

				// The IP is stored as an int so it can later be compared with the recent server's
				// IP, which is converted the same way.
				byte[] ip = Convert.strToIPv4(ipInfo.getIp());
				testIpInfo.setIp(Convert.bytesToInt(ip));
				testIpInfo.setPort((short) ipInfo.getPort());
				
				// Latencies start at zero, so a server whose test fails early keeps zeros in the
				// fields it never reached.
				testIpInfo.latencyInfo = new WnsSpeedLatencyInfo(0,0,0,0);
				listReportTestIpInfo.add(testIpInfo);
			}
		}

		String key = getKey();
		// Without a key the method returns before anything is queued, so no test runs and nothing
		// is reported.
		if (key == null)
		{
			WnsLog.e(TAG, "get RecentlyServerProfile key == null!!!");
			return;
		}
		else
		{
			WnsLog.i(TAG, "get RecentlyServerProfile key = " + key);
		}

		final RecentlyServerDataBase recentlyServerDB = RecentlyServerDataBase.getInstance();
		RecentlyServerData data = recentlyServerDB.getData(key);
		ServerProfile recentlyTcpServerProfile = null;
		if (data != null)
		{
			recentlyTcpServerProfile = data.getRecentlyTcpServerProfile();
		}

		if (recentlyTcpServerProfile != null)
		{
		    mRecentlyIP = recentlyTcpServerProfile.getServerIP();
			int recentlyIP = Convert.bytesToInt(Convert.strToIPv4(mRecentlyIP));
			mRencentlyPort = (short)recentlyTcpServerProfile.getServerPort();
			
			boolean bFind = false;
			// Matching is by IP only; if the recent IP is already a candidate it is not added
			// again, even when its port differs.
			for (WnsReportTestIpInfo ipinfo : listReportTestIpInfo)
			{
				if (ipinfo != null && ipinfo.ip == recentlyIP)
				{
					bFind = true;
					break;
				}
			}
			
			if(!bFind)
			{
				WnsReportTestIpInfo testIpInfo = new WnsReportTestIpInfo();
				testIpInfo.setRetCmd(HSCode_UNKNOWN);
				testIpInfo.setIp(recentlyIP);
				testIpInfo.setPort(mRencentlyPort);
				testIpInfo.latencyInfo = new WnsSpeedLatencyInfo(0,0,0,0);			
				listReportTestIpInfo.add(testIpInfo);
			}			
		}

		// The tests run on the pool thread and start returns at once; the list and the
		// recent-server fields are read there after start has filled them.
		WnsThreadPool.getInstance().execute(new Runnable()
		{
			public void run()
			{

				WnsLog.w(TAG, "ScoreTest begin size = " + listReportTestIpInfo.size());
				for (WnsReportTestIpInfo info : listReportTestIpInfo)
				{
					try
					{
						// A fresh echo packet is built for every server; one failure is logged and
						// does not stop the remaining tests.
						testServer(info, buildEchoPackage());
					}
					catch (Exception e)
					{
						WnsLog.w(TAG, "speed test fail");
					}
				}

				String detail = "scrore test result : ";
				// Only servers whose code is HSCode_TCP_SUCC can become the best or set the recent
				// time. For example, with the recent server at 300 ms and another at 150 ms, the
				// cost is 300 - 150 = 150.
				long minTimecost = testSpeedConnTime + testSpeedReqTimeOut;
				String minTimecostIP = mRecentlyIP;
				short minTimecostPort = mRencentlyPort;
				long rencentlyTimecost = 0;
				int i = 0;
				for (WnsReportTestIpInfo info : listReportTestIpInfo)
				{
					i++;
					long timecost = info.getLatencyInfo().getConect()+info.getLatencyInfo().getUpstream()+info.getLatencyInfo().getDownstram();
					detail+= "NO." + i + ": ip = " + Convert.intToIPv4_Reverse(info.ip) + ",port = " + info.port
							+ ",timecost = " + timecost + "ms;";

					if (info.getRetCmd() != HSCode_TCP_SUCC)
					{
						continue;
					}

					if (timecost < minTimecost)
					{
						minTimecost = timecost;
						minTimecostIP = Convert.intToIPv4_Reverse(info.ip);
						minTimecostPort = info.port;
					}

					if(mRecentlyIP.equals(Convert.intToIPv4_Reverse(info.ip)))
					{
						rencentlyTimecost = timecost;
					}
				}

				// If the recent server failed or was not tested, rencentlyTimecost stays 0 and the
				// cost is zero or negative, so the stored server is kept.
				long cost = rencentlyTimecost - minTimecost;
				boolean isChange = false;

				// The switch needs a gain of more than 100 ms. The key is read again here because
				// the network may have changed while the tests ran.
				if(cost > 100)
				{
				    String key = getKey();
					if (key == null)
					{
						WnsLog.e(TAG, "save RecentlyServerProfile key == null!!!");
						// This return also skips the statistic report.
						return;
					}
					else
					{
						WnsLog.i(TAG, "save RecentlyServerProfile key = " + key);
					}

					RecentlyServerDataBase recentlyServerDB = RecentlyServerDataBase.getInstance();
					RecentlyServerData data = recentlyServerDB.getData(key);
					ServerProfile recentlyTcpServerProfile = null;
					if (data != null)
					{
						recentlyTcpServerProfile = data.getRecentlyTcpServerProfile();

						// Only an existing stored profile is updated; when none exists nothing is
						// created and isChange stays false.
						if (recentlyTcpServerProfile != null)
						{
							recentlyTcpServerProfile.setServerIP(minTimecostIP);
							recentlyTcpServerProfile.setServerPort(minTimecostPort);
							recentlyTcpServerProfile.setServerType(8);
							data.setRecentlyTcpServerProfile(recentlyTcpServerProfile);
							recentlyServerDB.setData(key, data);
							isChange = true;
						}
					}
				}
				
				statistic(isChange,detail);				
				WnsLog.w(TAG, "ScoreTest end and report " + detail);
			}
		});
	}
	
    /**
     * Connects to one server, sends the echo packet and reads one full reply. It fills the
     * connect, upstream, accept and downstream times in info and sets its result code. Returns
     * true only when the whole reply was read.
     */
    private boolean testServer(WnsReportTestIpInfo info, byte[] ping)
    {
        SpeedTest.TestState currentState = SpeedTest.TestState.UNKNOW;
        Socket socket = new Socket();

        try
        {
            if (null == ping) return false;
            String ip = Convert.IPv4ToStr(Convert.intToBytes(info.ip));
            WnsLog.i(TAG, "score test IP = " + ip + " port = " + info.port);

            long connectBegin = System.currentTimeMillis();
            InetSocketAddress socketAddress = null;
            // A nonzero IP is used directly, after a format check on its string form; a zero IP
            // falls back to resolving info.domain by name.
            if (info.ip != 0)
            {
                if (isIpFormat(ip))
                {
                    socketAddress = new InetSocketAddress(
                            InetAddress.getByAddress(Convert.intToBytes(info.ip)), info.port);
                }
                else
                {
                    return false;
                }
            }
            else
            {
                socketAddress = new InetSocketAddress(InetAddress.getByName(info.domain), info.port);
            }

            // currentState is updated before each blocking step so handleError can tell which step
            // a SocketException or IOException came from.
            currentState = SpeedTest.TestState.CONNECT;
            socket.connect(socketAddress, (int) testSpeedConnTime);
            info.latencyInfo.conect = System.currentTimeMillis() - connectBegin;
            socket.setSoTimeout((int) testSpeedReqTimeOut);

            OutputStream os = socket.getOutputStream();
            currentState = SpeedTest.TestState.WRITE;
            long writeBegin = System.currentTimeMillis();
            os.write(ping);
            os.flush();

            info.latencyInfo.upstream = System.currentTimeMillis() - writeBegin;

            // read data
            byte[] headerBuffer = new byte[HEADER_LENGTH];
            InputStream is = socket.getInputStream();
            // i is shared by the header and body loops and never reset. It counts the reads
            // made; reading continues until the reply is complete or the stream ends.
            int ret = 0, i = 0;
            int headLength = 0;

            // Read times start here: accepy holds the time until the latest header read and
            // downstram the time until the whole reply was read, so downstram includes the header
            // time.
            long readBegin = System.currentTimeMillis();
            do
            {
                currentState = SpeedTest.TestState.READ;
                ret = is.read(headerBuffer, headLength, HEADER_LENGTH - headLength);
                info.latencyInfo.accepy = System.currentTimeMillis() - readBegin;
                if (ret < 0)
                {
                    WnsLog.e(TAG, "handleRead read package length = " + ret);
                    info.setRetCmd(HSCode_ReadError);
                    return false;
                }

                i++;
                headLength += ret;
            } while (headLength < HEADER_LENGTH);

            if (!isWNSHead(headerBuffer))
            {
                info.setRetCmd(HSCode_ReadError);
                return false;
            }

            // The length field at offset 4 counts the whole packet, header included. So the body
            // loop continues from headLength, and the header bytes are copied into the front of
            // totalBuffer.
            int bodySize = Convert.bytesToInt(headerBuffer, WNS_HEAD_LENGTH);
            if (bodySize > maxPacketSize)// 超过最大数据包
            {
                info.setRetCmd(HSCode_ErrContentLen);
                return false;
            }

            byte[] totalBuffer = new byte[bodySize];
            System.arraycopy(headerBuffer, 0, totalBuffer, 0, headLength);

            do
            {
                if ((ret = is.read(totalBuffer, headLength, bodySize - headLength)) < 0)
                {
                    WnsLog.e(TAG, "handleRead read package length = " + ret);
                    info.setRetCmd(HSCode_ReadError);
                    return false;
                }

                i++;
                headLength += ret;
            } while (headLength < bodySize);

            info.latencyInfo.downstram = System.currentTimeMillis() - readBegin;

            info.setRetCmd(HSCode_TCP_SUCC);
            return true;
        }
        catch (UnknownHostException e)
        {
            info.setRetCmd(HSCode_UrlError);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        }
        catch (SocketTimeoutException e)
        {
            info.setRetCmd(HSCode_ConnTimeout);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        }
        catch (SocketException e)
        {
            handleError(info, currentState);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        }
        catch (IOException e)
        {
            handleError(info, currentState);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
        }
        catch (Exception ex)
        {
            info.setRetCmd(HSCode_UNKNOWN);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, ex);
        }
        catch (OutOfMemoryError outOfMem)
        {
            info.setRetCmd(HSCode_ReadError);
            WnsLog.e(TAG, "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, outOfMem);
        }
        finally
        {
            try
            {
                if (null != socket)
                {
                    socket.close();
                    socket = null;
                }
            }
            catch(IOException e)
            {
                WnsLog.e(TAG, "close socket fail", e);
            }
        }

        return false;
    }
    
    /**
     * The echo size comes from the "IPScoreEchoRequestSize" setting, defaulting to 1000, and the
     * packet carries the uin set in start.
     */
    private byte[] buildEchoPackage()
    {
        int bufSize = (int) ConfigManager.getInstance().getSetting().getLong("IPScoreEchoRequestSize",1000);
        EchoRequest request = new EchoRequest(mUin, bufSize);
        return request.executeRequest(0, true);
    }

    public boolean isIpFormat(String param)
    {
        final String reg = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";   
        return param.matches(reg);
    }
    
    /**
     * Accepts the header when its first four bytes read "WNS" in any letter case followed by a
     * zero byte.
     */
    private boolean isWNSHead(byte[] head)
    {

        if (null == head) return false;

        String temp = new String(head);
        temp = temp.substring(0, 4);
        String UpperCase = temp.toUpperCase();

        if (null != head && UpperCase.charAt(0) == 'W' && UpperCase.charAt(1) == 'N'
                && UpperCase.charAt(2) == 'S' && UpperCase.charAt(3) == '\0') return true;

        return false;
    }
    
    /**
     * Maps the step that failed to a result code; a failure during connect is reported as
     * HSCode_ConnTimeout.
     */
    private void handleError(WnsReportTestIpInfo info, SpeedTest.TestState currentState)
    {
        
        switch (currentState)
        {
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
     * Reports one "wns.internal.iptest" record with the pre-test recent IP and port and the
     * per-server detail. The result code is 571 when the stored server was changed and 0
     * otherwise. The record is then pushed out at once with forceDeliver and flush.
     */
    private void statistic(boolean isChange, String detail)
    {
        int errCode = 0;
        if(isChange)
        {            
            errCode = 571;
        }
        
        Statistic statisticData = AccessCollector.getInstance().create();
        statisticData.setValue(Statistic.CommandId, "wns.internal.iptest");
        statisticData.setValue(Statistic.ServerIP, mRecentlyIP);
        statisticData.setValue(Statistic.Port, mRencentlyPort);
        statisticData.setValue(Statistic.ToUIN, mUin);
        statisticData.setValue(Statistic.ResultCode_i, errCode);
        statisticData.setValue(Statistic.Detail, detail);
        AccessCollector.getInstance().collect(statisticData);

        AccessCollector.getInstance().forceDeliver();
        AccessCollector.getInstance().flush();
    }

}
