/*
 * Keeps the server address lists a client picks from (optimum, backup server, backup report and
 * backup picture-report) plus a map of WiFi optimal servers keyed by access point BSSID.
 * onConfigUpdate fills them from a configuration map whose values are JSON strings parsed by
 * JsonStrToIpList, clearing each list and refilling it with its type stamped on every entry.
 * Lookups such as getBackupServerIP choose the entry whose operator matches getOperatorType,
 * seeding built-in defaults when a list is empty, and get dispatches to them by JSON field name.
 * Most methods synchronize on the instance so list updates and lookups do not interleave; it also
 * reads the system proxy and converts between IpInfo and WnsIpInfo.
 */
package com.tencent.wns.config;

import android.net.Proxy;
import android.os.Build;

import com.tencent.base.data.Convert;
import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.base.os.info.WifiDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.LANRITIX.WnsIpInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ip列表管理器
 *
 */
public class IpInfoManager{
    /**
     * Log tag passed to every WnsLog call in this class.
     */
    private static final String TAG = IpInfoManager.class.getName();

    // 最优IP列表
    private List<IpInfo> optimumIPList = new ArrayList<IpInfo>();
    // 备份SVR列表
    private List<IpInfo> backupServerIPList = new ArrayList<IpInfo>(); 
    // 备份上报SVR列表
    private List<IpInfo> backupReportServerIPList = new ArrayList<IpInfo>();
    
    // 备份图片的上报svr
    private List<IpInfo> backupPicReportServerIPList = new ArrayList<IpInfo>();

    /**
     * BSSID to server, written by onConfigUpdate and read by getWifiOptimalServer; entries are
     * only put when a BSSID is available, since a ConcurrentHashMap rejects null keys.
     */
    private ConcurrentHashMap<String, IpInfo> WifiOptimalServer = new ConcurrentHashMap<String, IpInfo>();

    /**
     * API level threshold: below it the proxy comes from android.net.Proxy's static defaults, at
     * or above it from the JVM http.proxy* system properties.
     */
    private int HONEYCOMB = 11; // Build.VERSION_CODES.HONEYCOMB

    
    /**
     * IP类型
     */
    // 备份SVR IP
    public static final int BACK_SERVER_IP = 0;
    
    // 最优IP
    public static final int OPTIMUM_IP = 1;
    
    // 备份上报SVR IP
    public static final int REPORT_SERVER_IP = 2;

    // 备份图片上报SVR IP
    public static final int PIC_REPORT_IP = 3;
    
    // TCP协议
    public static final int TCP_PROTOCOL = 0;
    
    // HTTP协议
    public static final int HTTP_PROTOCOL = 1;
    
    // 最多的协议类型
    public static final int MAX_PROTOCOL = 2;
    
    // 默认DNS(""表示总是拿最新的)
    public static final String DEFAULT_DNS = "";
    
    // CDN DNS(""表示总是拿最新的)
    public static final String CDN_DNS = "";
    
    /**
     * 默认运营商代码
     */
    // 未知网络类型
    public static final byte unknow = 0;
    
    // 中国移动cmnet
    public static final byte cmnet  = 1;
    
    // 中国移动cmwap
    public static final byte cmwap  = 2;
    
    // 中国电信3gnet
    public static final byte _3gnet = 3;

    // 中国电信3gwap
    public static final byte _3gwap = 4;
    
    // 中国联通uninet
    public static final byte uninet = 5;
    
    // 中国联通uniwap
    public static final byte uniwap = 6;
    
    // WiFi
    public static final byte wifi = 7;
    
    // 中国电信ctwap
    public static final byte ctwap = 8;
    
    // 中国电信ctnet
    public static final byte ctnet = 9;

    // 中国移动CMNET
    public static final byte cmcc   = 10;
    
    // 中国联通UNICOM
    public static final byte unicom = 11;

    public static final byte cmct  = 12;

    // 最优IP JSON字段
    public static final String DEFAULT_IP = "defaultIP";
    
    // 备份上报SVR JSON字段
    public static final String BACKUP_REPORT_SERVER = "BackupReportServer";

    // 备份SVR JSON字段
    public static final String BACKUP_SERVER = "BackupServer";
    
    // 备份图片的上报svr
    public static final String BACKUP_PIC_REPORT_SERVER = "BackupPicReportServer";

    public static final String WIFI_OPTIMAL_SERVER = "WifiOptimalSer";

    /**
     * Operator code derived by setOperator from the reported number (3, 5, 8 or anything else).
     */
    private byte mOperator = Operator.Unknown.operatorCode();

    /**
     * APN name to byte code, filled once by the constructor and read by getAPN.
     */
    private Map<String, Byte> apnMap = new HashMap<String, Byte>();

    /**
     * Same text as the key setOperator writes literally when persisting the raw operator number.
     */
    public static String WIFI_OPERATOR = "WIFI_OPERATOR";

    // WNS下发IP列表JSON字段
    public static final String WNS_SERVER_LIST = "WNSServerList";
    /**
     * Same value as WIFI_OPTIMAL_SERVER; this is the constant onConfigUpdate actually looks up.
     */
    public static final String WIFI_OPTIMAL_SER = "WifiOptimalSer";
    
    //用于解SVR列表数据结构
    public static final String TAG_IP_ARRAY = "";
    public static final String TAG_IP = "";
    /**
     * In list entries the port is read as a JSON int, but in the WifiOptimalSer body it is cast to
     * String and parsed.
     */
    public static final String TAG_PORT = "port";
    public static final String TAG_APN = "";

    /**
     * apnMap must be filled before getAPN is called, so it is built here.
     */
    public IpInfoManager() {
        initApnMap();
    }

    /**
     * On newer platforms this is System.getProperty, which yields null when no proxy host is set.
     */
    public String getProxyIp() {
        if (Build.VERSION.SDK_INT < HONEYCOMB) {
            return Proxy.getDefaultHost();
        } else {
            return System.getProperty("http.proxyHost");
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as non-numeric text, so an
     * unset or malformed proxy port both give -1.
     */
    public int getProxyPort() {
        if (Build.VERSION.SDK_INT < HONEYCOMB) {
            return Proxy.getDefaultPort();
        } else {
            try {
                return Integer.parseInt(System.getProperty("http.proxyPort"));
            }
            catch (NumberFormatException ex) {
                return -1;
            }
        }
    }

    /**
     * Returns the live field, not a copy; later updates clear and refill this same list.
     */
    public synchronized List<IpInfo> getOptimumIPList() {
        return optimumIPList;
    }

    /**
     * 获取默认可用地址
     *
     * @return
     */
    public synchronized IpInfo getDefaultIPInfo() {
        // The address starts as DEFAULT_DNS and is replaced only if a matching optimum entry is
        // found; on WiFi the list is not consulted at all.
        IpInfo defaultInfo = new IpInfo();
        defaultInfo.ip = DEFAULT_DNS;

        if (NetworkDash.isWifi()) {
            defaultInfo.operator = IpInfoManager.wifi;
            return defaultInfo;
        }

        int operatorType = getOperatorType();

        // The first entry whose operator equals the current one wins; e.g. current operator X with
        // list [A(op Y), B(op X)] yields B's ip. With no match the default address is kept but the
        // operator is still filled in.
        if (null != optimumIPList) {
            for (IpInfo ipInfo : optimumIPList) {
                if (ipInfo.operator == operatorType) {
                    defaultInfo.ip = ipInfo.ip;
                    defaultInfo.operator = operatorType;
                    return defaultInfo;
                }
            }

            defaultInfo.operator = operatorType;
            return defaultInfo;
        } else {
            defaultInfo.operator = operatorType;
            return defaultInfo;
        }
    }

    /**
     * 更新IP列表
     * @param src
     * @param dest
     */
    public synchronized void updateIpList(List<IpInfo> src, List<IpInfo> dest, int type) {
        // Null on either side leaves dest untouched; an empty src just clears dest, which is how a
        // config without a given key empties that list.
        if (null != src && null != dest) {
            dest.clear();
            saveIpInfo(src, dest, type);
        }
    }

    /**
     * 保存IP信息
     * @param src 源IP列表
     * @param dest 接收IP列表
     * @param type IP类型
     */
    private synchronized void saveIpInfo(List<IpInfo> src, List<IpInfo> dest, int type) {
        // The same IpInfo objects from src are added, and their type field is overwritten in
        // place.
        WnsLog.i(TAG, "saveToDabaBase type = " + type + " size = " + src.size());
        for (IpInfo info : src) {
            info.type = type;
            dest.add(info);
        }
    }


    /**
     * 取备份上报SVR IP
     *
     * @return
     */
    public synchronized IpInfo getBackupReportServerIP() {
        // A list emptied by an update is re-seeded here with three port-80 defaults for the CMCC,
        // Unicom and CMCT codes; the seeds stay in the list until the next update clears it.
        if (null != backupReportServerIPList) {
            if (backupReportServerIPList.isEmpty()
                    && backupReportServerIPList.isEmpty()) {
                // 动态路由没有下发备份IP的情况下使用默认备份IP
                backupReportServerIPList.add(new IpInfo(new byte[]{}, 80, REPORT_SERVER_IP, Operator.CMCC.operatorCode()));
                backupReportServerIPList.add(new IpInfo(new byte[]{}, 80, REPORT_SERVER_IP, Operator.Unicom.operatorCode()));
                backupReportServerIPList.add(new IpInfo(new byte[]{}, 80, REPORT_SERVER_IP, Operator.CMCT.operatorCode()));
            }

            IpInfo backupReportServer = null;

            int operatorType = getOperatorType();

            // Exact operator match first, else the first entry; on WiFi the operator is the WIFI
            // code, so with seeded defaults the CMCC entry is returned.
            for (IpInfo info : backupReportServerIPList) {
                if (operatorType == info.operator) {
                    backupReportServer = info;
                    break;
                }
            }

            if (null == backupReportServer) {
                if (!backupReportServerIPList.isEmpty()) {
                    backupReportServer = backupReportServerIPList.get(0);
                }
            }

            return backupReportServer;
        } else {
            return new IpInfo(new byte[]{}, 80, REPORT_SERVER_IP, Operator.CMCC.operatorCode());
        }
    }

    /**
     * 取当前运营商
     */
    public byte getOperatorType() {
        // Any state that is not mobile, not only WiFi, reports the WIFI operator code; this method
        // takes no lock.
        if (NetworkDash.isMobile()) {
            AccessPoint accessPoint = NetworkDash.getAccessPoint();
            ServiceProvider serviceProvider = accessPoint.getProvider();
            return Operator.getProviderCode(serviceProvider.getName());

        } else {
            return Operator.WIFI.operatorCode();
        }
    }

    /**
     * Only the listed APN names are mapped; the wifi, cmcc, unicom and cmct codes are not values
     * in this map.
     */
    private void initApnMap() {
        apnMap.put(AccessPoint.NEVER_HEARD.getName(), IpInfoManager.unknow);
        apnMap.put(AccessPoint.NONE.getName(), IpInfoManager.unknow);

        apnMap.put(AccessPoint.CMNET.getName(), IpInfoManager.cmnet);
        apnMap.put(AccessPoint.CMWAP.getName(), IpInfoManager.cmwap);

        apnMap.put(AccessPoint.UNINET.getName(), IpInfoManager.uninet);
        apnMap.put(AccessPoint.UNIWAP.getName(), IpInfoManager.uniwap);

        apnMap.put(AccessPoint._3GNET.getName(), IpInfoManager._3gnet);
        apnMap.put(AccessPoint._3GWAP.getName(), IpInfoManager._3gwap);

        apnMap.put(AccessPoint.CTNET.getName(), IpInfoManager.ctnet);
        apnMap.put(AccessPoint.CTWAP.getName(), IpInfoManager.ctwap);
    }

    /**
     * Mobile with a known access point uses apnMap, mobile without one gives unknow, and anything
     * else gives wifi.
     */
    public synchronized byte getAPN() {
        // 先判断是否是移动网络
        if (NetworkDash.isMobile()) {
            AccessPoint accessPoint = NetworkDash.getAccessPoint();
            if (accessPoint != null) {
                return apnMap.get(accessPoint.getName());
            } else {
                return IpInfoManager.unknow;
            }
        } else {
            return IpInfoManager.wifi;
        }
    }

    /**
     * Seeds Unicom and CMCT defaults when empty, so the get(0) fallback below always has an entry
     * to return.
     */
    private synchronized IpInfo getPicReportServerIP() {
        if (backupPicReportServerIPList.size() <= 0
                && backupPicReportServerIPList.size() <= 0) {
            // 动态路由没有下发备份IP的情况下使用默认备份IP
            backupPicReportServerIPList.add(new IpInfo(new byte[]{}
                , 80, PIC_REPORT_IP, Operator.Unicom.operatorCode()));
            
            backupPicReportServerIPList.add(new IpInfo(new byte[]{}
                , 80, PIC_REPORT_IP, Operator.CMCT.operatorCode()));
        }

        IpInfo backupIpInfo = null;
        int operatorType = getOperatorType();

        // Unknown or WIFI operators prefer the Unicom entry, others need an exact match; e.g. on
        // WiFi with the seeded list the Unicom default is chosen.
        for (IpInfo info : backupPicReportServerIPList) {
            if (operatorType == Operator.Unknown.operatorCode() 
                || operatorType == Operator.WIFI.operatorCode()) {
                if (info.operator == Operator.Unicom.operatorCode()) {
                    backupIpInfo = info;
                    break;
                }
            } else if (operatorType == info.operator) {
                backupIpInfo = info;
                break;
            }
        }

        if (backupIpInfo == null) {
            backupIpInfo = backupPicReportServerIPList.get(0);
        }
        return backupIpInfo;
    }
    
    
    /**
     * Returns the first backup address that differs from oldIP, or oldIP itself if every entry
     * matches; e.g. list [a, b, c] gives b for a and a for b. oldIP must be non-null because
     * equals is called on it.
     */
    public synchronized String getBackupServerIPByOldIP(String oldIP) {
        if (backupServerIPList.size() <= 0
                && backupServerIPList.size() <= 0) {
            // 动态路由没有下发备份IP的情况下使用默认备份IP
            backupServerIPList.add(new IpInfo(new byte[]{}, 80, BACK_SERVER_IP, Operator.CMCC.operatorCode()));
            backupServerIPList.add(new IpInfo(new byte[]{}, 80, BACK_SERVER_IP, Operator.Unicom.operatorCode()));
            backupServerIPList.add(new IpInfo(new byte[]{}, 80, BACK_SERVER_IP, Operator.CMCT.operatorCode()));
        }

        String newIP = oldIP;
        
        for (IpInfo info : backupServerIPList) {
            if (!oldIP.equals(info.ip)) {
                newIP = info.ip;
                break;
            }
        }
        return newIP;
    }

    /*
     * 根据wifi或mobile记录下对应运营商数据
     */
    public synchronized void setOperator(int operator) {
        if (operator == 3) {
            mOperator = Operator.CMCT.operatorCode();
        }
        else if (operator == 5) {
            mOperator = Operator.Unicom.operatorCode();
        }
        else if (operator == 8) {
            mOperator = Operator.CMCC.operatorCode();
        }
        else {
            mOperator = Operator.Unknown.operatorCode();
        }
        ExtraConfig.writeConfig("WIFI_OPERATOR", String.valueOf(operator));
        if (NetworkDash.isWifi()) {
            String bssid = WifiDash.getBSSID();
            if (bssid != null) {
                // 保存当前wifi的运营商
                ExtraConfig.writeConfig(bssid, String.valueOf(operator) + ":"
                    + System.currentTimeMillis());
            }
        }
        if (NetworkDash.isMobile()) {
            String ApnName = NetworkDash.getApnName();
            if (ApnName != null) {
                // 保存当前mobile的运营商
                ExtraConfig.writeConfig(ApnName.toLowerCase(), String.valueOf(operator) + ":"
                    + System.currentTimeMillis());
            }
        }
    }

    /**
     * 取默认IP，根据APN返回对应的默认备份svr
     * 
     * @return
     */
    public synchronized IpInfo getBackupServerIP() {
        if (backupServerIPList.size() <= 0) {
            // 动态路由没有下发备份IP的情况下使用默认备份IP
            backupServerIPList.add(new IpInfo(new byte[]{}, 80, BACK_SERVER_IP, Operator.CMCC.operatorCode()));
            backupServerIPList.add(new IpInfo(new byte[]{}, 80, BACK_SERVER_IP, Operator.Unicom.operatorCode()));
            backupServerIPList.add(new IpInfo(new byte[]{}, 80, BACK_SERVER_IP, Operator.CMCT.operatorCode()));
        }

        IpInfo backupIpInfo = null;
        int operatorType = getOperatorType();

        // On WiFi the operator persisted by setOperator decides the entry, with the same 3/5/8
        // mapping but falling back to Unicom instead of Unknown, including when the stored text
        // does not parse.
        if (Operator.WIFI.operatorCode() == operatorType) {
            try {
                int operator = Integer.parseInt(ExtraConfig.readOperator());
                switch (operator) {
                    case 3:
                        operatorType = Operator.CMCT.operatorCode();
                        break;
                    case 5:
                        operatorType = Operator.Unicom.operatorCode();
                        break;
                    case 8:
                        operatorType = Operator.CMCC.operatorCode();
                        break;
                    default:
                        operatorType = Operator.Unicom.operatorCode();
                        break;
                }
            }
            catch (NumberFormatException ex) {
                operatorType = Operator.Unicom.operatorCode();
            }
        }

        // An unknown mobile provider is treated as Unicom so a seeded default can still match.
        if (Operator.Unknown.operatorCode() == operatorType) {
            operatorType = Operator.Unicom.operatorCode();
        }

        for (IpInfo info : backupServerIPList) {
            if (operatorType == info.operator) {
                backupIpInfo = info;
                break;
            }
        }

        // With no match, a fresh CMCC default is returned without being added to the list; e.g. a
        // configured list holding only CMCT entries while on Unicom.
        if (backupIpInfo == null) {
            backupIpInfo =
                new IpInfo(new byte[]{}, 80, BACK_SERVER_IP, Operator.CMCC.operatorCode());
        }

        return backupIpInfo;
    }

    /**
     * JSON串转换为IP列表
     * @param jsonString
     * @return
     */
    public static List<IpInfo> JsonStrToIpList(String jsonString) {
        // Null or empty input gives an empty list. A JSONException returns the entries parsed
        // before it, while a non-numeric apn string throws NumberFormatException out of this
        // method.
        List<IpInfo> ipList = new ArrayList<IpInfo>();
        if (jsonString == null || jsonString.length() < 1)
            return ipList;
        try {
            JSONObject JsonIPInfo = new JSONObject(jsonString);
            JSONArray ips = JsonIPInfo.getJSONArray(TAG_IP_ARRAY);
            IpInfo ipInfo;
            for (int i = 0; i < ips.length(); i++) {
                //解析json
                JSONObject ip = ips.getJSONObject(i);
                byte[] address = Convert.strToIPv4(ip.getString(TAG_IP));
                int port = ip.getInt(TAG_PORT);
                int apn = Integer.parseInt(ip.getString(TAG_APN));
                ipInfo = new IpInfo(address, port,
                        IpInfoManager.OPTIMUM_IP, apn);
                ipList.add(ipInfo);
            }
        } catch (JSONException e) {
            return ipList;
        }
        return ipList;
    }

    /**
     * Null when the map is empty, the BSSID is unavailable or no server is stored for it; any
     * exception is logged and also gives null.
     */
    public synchronized IpInfo getWifiOptimalServer() {
        try {
            if (WifiOptimalServer == null || false != WifiOptimalServer.isEmpty())
                return null;

            String bssid = WifiDash.getBSSID();
            if (null != bssid)
                return WifiOptimalServer.get(bssid);
        } catch (Exception ex){
            WnsLog.i(TAG, "getWifiOptimalServer fail" , ex );
        }
        return null;
    }
    
    /**
     * 处理配置更新中的IP列表信息
     */
    public synchronized void onConfigUpdate(Map<String, Map<String, Object>> config) {
        // Inside WNSServerList all four lists are cleared and refilled even when a key is missing,
        // since a missing value becomes an empty string and then an empty list; the getters then
        // re-seed defaults on demand.
        if (config == null || config.isEmpty()) {
            return;
        }
        
        //获取服务器IP列表
        String mainKey = WNS_SERVER_LIST;
        if (config.containsKey(mainKey)) {
            Map<String, Object> body = config.get(mainKey);
            if (null != body && !body.isEmpty()) {
                Object temp = null;

                // 获取最优IP
                temp = body.get("OptimumIP");
                String OptimumIP = temp == null ? "" : temp.toString();
                List<IpInfo> OptimumList = JsonStrToIpList(OptimumIP);
                updateIpList(OptimumList, optimumIPList, OPTIMUM_IP);

                // 获取备份IP
                temp = body.get(BACKUP_SERVER);
                String BackupServer = temp == null ? "" : temp.toString();
                List<IpInfo> BackupServerlist = JsonStrToIpList(BackupServer);
                updateIpList(BackupServerlist, backupServerIPList, BACK_SERVER_IP);

                // 获取备份上报IP
                temp = body.get(BACKUP_REPORT_SERVER);
                String BackupReportServer = temp == null ? "" : temp.toString();
                List<IpInfo> reportServerList = JsonStrToIpList(BackupReportServer);
                updateIpList(reportServerList, backupReportServerIPList, REPORT_SERVER_IP);
                // Must run after the report list is replaced so AccessCollector receives the
                // address chosen from the new entries.
                onBackupReportSvrUpdate();

                // 获取备份图片上报IP
                temp = body.get(BACKUP_PIC_REPORT_SERVER);
                String BackupPicReportServer = temp == null ? "" : temp.toString();
                List<IpInfo> PicReportServerList = JsonStrToIpList(BackupPicReportServer);
                updateIpList(PicReportServerList, backupPicReportServerIPList, PIC_REPORT_IP);
            }
        }
        
        //获取优质WIFI地址
        mainKey = WIFI_OPTIMAL_SER;
        // The WiFi server is stored under the BSSID current at update time; a port value that is
        // not a String fails the cast and is caught by the general handler.
        if (config.containsKey(mainKey)) {
            try {
                Map<String, Object> body = config.get(mainKey);
                
                if (null == body || body.isEmpty()) {
                    return;
                }
                IpInfo newServer = new IpInfo();
                String port = (String)body.get(TAG_PORT);
                newServer.port = Integer.parseInt(port);
                newServer.ip = (String)body.get(TAG_IP);
                if (WifiDash.getBSSID() != null) {
                    WifiOptimalServer.put(WifiDash.getBSSID(), newServer);
                }
            } catch (NumberFormatException ex){
                WnsLog.e(TAG, "NumberFormatException fail!");
            } catch (Exception ex) {
                WnsLog.e(TAG, "Exception fail!");
            }
        }
    }
    
    private void onBackupReportSvrUpdate() {
        IpInfo backupInfo = getBackupReportServerIP();
        AccessCollector.setBackupIP(backupInfo.getIp() + ':' + backupInfo.port);
    }

    /**
     * 获取IP信息
     * 
     * @param mainKey
     * @return
     */
    public synchronized IpInfo get(String mainKey) {
        // Keys are the JSON field constants; anything else, including the WiFi optimal server key,
        // returns null.
        if (DEFAULT_IP.equals(mainKey)) {
            return getDefaultIPInfo();
        }

        if (BACKUP_REPORT_SERVER.equals(mainKey)) {
            return getBackupReportServerIP();
        }

        if (BACKUP_SERVER.equals(mainKey)) {
            return getBackupServerIP();
        }

        if (BACKUP_PIC_REPORT_SERVER.equals(mainKey)) {
            return getPicReportServerIP();
        } 

        return null;
    }

    /**
     * The packed int address is turned into bytes and then into dotted text, and the apn field
     * becomes the operator.
     */
    public static IpInfo toIpInfo(WnsIpInfo wnsIpInfo, int type) {
        IpInfo info = new IpInfo();
        info.operator = wnsIpInfo.apn;
        info.ip = Convert.IPv4ToStr(Convert.intToBytes(wnsIpInfo.ip));
        info.port = wnsIpInfo.port;
        info.type = type;
        info.remark = wnsIpInfo.remark;
        return info;
    }

    /**
     * operator is narrowed to byte and port to short, so a port above 32767 wraps, e.g. 40000
     * becomes -25536; the remark is not carried over.
     */
    public static WnsIpInfo toWnsIpInfo(IpInfo ipInfo) {
        WnsIpInfo info = new WnsIpInfo();
        info.apn = (byte)ipInfo.operator;
        info.ip = Convert.bytesToInt(Convert.strToIPv4(ipInfo.ip));
        info.port = (short)ipInfo.port;
        info.remark = null;
        return info;
    }
}
