/*
 * Chooses which access servers a session should try, and in what order, over TCP and HTTP at the
 * same time. reset rebuilds two ordered candidate lists for the current network and returns either
 * the one remembered working server or a first parallel batch. The TCP list holds the optimal
 * address, then the domain address on every port, then the backup address; the HTTP list adds one
 * CDN entry at the end. After each failure, getNext hands out further entries from the same lists
 * by advancing shared index cursors, so reset must run before getNext. save stores a working
 * server per network key in RecentlyServerDataBase, and updateRecentlyServerProfile reads it back
 * when the network changes.
 */
package com.tencent.wns.session;

import com.tencent.base.os.Http;
import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.base.os.info.WifiDash;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.network.DomainManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * WNS策略：TCP与HTTP并发连接：
 * 1.tcp个数与http个数由配置决定；
 * 2.服务器列表依次为：优选服务器、域名服务器、备用服务器（http另加cdn服务器）；
 * 3.如果连接失败，按列表顺序继续尝试下一个服务器
 */
public class MutiServerManager extends IServerManager {

    /**
     * Log存储Tag
     */
    private static final String TAG = "MutiServerManager";
    /**
     * Lazily created singleton; see Instance.
     */
    private static MutiServerManager sServerMgr = null;
    /**
     * Ports used for the optimal, domain and backup entries, each host being repeated once per
     * port. initPort fills this from the "accPort" setting or from four default ports.
     */
    private int mPort[] = null;
    /**
     * BSSID of the last Wi-Fi network that reset saw. A change while the network name stays the
     * same also triggers a reload.
     */
    private String mWifiBSSID = null;
    private int mCdnPort = 80;

    /**
     * Last server known to work for each protocol, loaded from RecentlyServerDataBase or set by
     * save with server type 3. In the foreground, reset offers one of them alone instead of a
     * parallel batch.
     */
    private ServerProfile mRecentlyTcpServerProfile = null;
    private ServerProfile mRecentlyHttpServerProfile = null;

    /**
     * Time stored with the remembered servers, set only in updateRecentlyServerProfile;
     * isNeedReset measures elapsed time from it.
     */
    private long mTimeStamp = 0;
    /**
     * Network name seen by the last reset. It starts as the NONE access point's name, so a first
     * reset on any other network reloads the remembered servers.
     */
    private String mApn = AccessPoint.NONE.getName();

    /**
     * Parallel connection counts; the constructor overwrites these defaults from the config. A
     * parallel batch from reset holds mTcpSessionNum + mHttpSessionNum entries.
     */
    private int mTcpSessionNum = 2;
    private int mHttpSessionNum = 2;

    /**
     * mDomainIP is fixed, while mOptiIP and mBackupIP come from IpInfoManager. When no info is
     * returned they fall back to the same host as the domain entry.
     */
    private String mDomainIP = null;
    private String mOptiIP = null;
    private String mBackupIP = null;
    private String mCdnIP = null;

    private List<ServerProfile> mTcpServerList = null;

    private List<ServerProfile> mHttpServerList = null;

    /**
     * Cursors into the two lists: each entry handed out advances one, and a cursor equal to its
     * list size means that list is used up. The init*ServerList methods set them back to 0.
     */
    private int mTcpServerListIndex = 0;
    private int mHttpServerListIndex = 0;
    /**
     * Set by every reset. When true, reset skips the remembered servers and save always overwrites
     * them.
     */
    private boolean mIsInBackGroud = false;

    /**
     * Ports and parallel counts are read here once. The optimal and backup hosts are read again by
     * reset whenever the network changes.
     */
    private MutiServerManager() {
        initPort();//各个连接的端口
        mTcpSessionNum = (int) ConfigManager.getInstance().getSetting().getLong("TcpParallelConnCount");
        mHttpSessionNum = (int) ConfigManager.getInstance().getSetting().getLong("HttpParallelConnCount");
        mTcpServerList = new ArrayList<ServerProfile>();
        mHttpServerList = new ArrayList<ServerProfile>();

        mTcpServerListIndex = 0;
        mHttpServerListIndex = 0;
        mDomainIP = "access.example";

        IpInfo info = ConfigManager.getInstance().getIpInfoManager().getDefaultIPInfo();
        mOptiIP = (info == null ? "access.example" : info.getIp());
        info = ConfigManager.getInstance().getIpInfoManager().getBackupServerIP();
        mBackupIP = (info == null ? "access.example" : info.getIp());

        mCdnIP = "cdn.example";

        mRecentlyTcpServerProfile = null;

        mRecentlyHttpServerProfile = null;
        mIsInBackGroud = false;
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized IServerManager Instance() {
        if (null == sServerMgr) {
            sServerMgr = new MutiServerManager();
        }
        return sServerMgr;
    }

    /**
     * 初始化Tcp连接服务器列表
     * 1.接入点优选动态服务器；
     * 2.WIFI网络优选ip；
     * 3.域名服务器；
     * 4.备用IP服务器；
     */
    private void initTcpServerList() {

        /**
         * 1.清空服务器列表
         * 2.重置服务下标
         */
        mTcpServerList.clear();
        // The cursor is reset together with the clear, so it never points past the rebuilt list.
        mTcpServerListIndex = 0;

        /**
         * 1.判断是否移动网络（移动，联通，电信）
         */
        if (NetworkDash.getProvider().getName() == ServiceProvider.CHINA_MOBILE.getName()
                || NetworkDash.getProvider().getName() == ServiceProvider.CHINA_UNICOM.getName()
                || NetworkDash.getProvider().getName() == ServiceProvider.CHINA_TELECOM.getName()) {
            // On the three listed carriers, the optimal host is paired with every port as type 1
            // entries; with the four default ports that gives 4 entries.
            for (int i = 0; i < mPort.length; i++) {
                ServerProfile profile = new ServerProfile(mOptiIP, mPort[i], 1, 1);
                mTcpServerList.add(profile);
            }

        } else {

            /**
             * 1.WIFI网络:判断有没有wifi 最优服务器列表
             */
            if (NetworkDash.isWifi()) {
                // On Wi-Fi with any other provider, at most one optimal entry is added, on its own
                // port. Without one, the list starts with the domain entries.
                IpInfo WifiOptimalServer = ConfigManager.getInstance().getIpInfoManager().getWifiOptimalServer();
                if (WifiOptimalServer != null) {
                    ServerProfile profile = new ServerProfile(WifiOptimalServer.ip, WifiOptimalServer.port, 1, 1);
                    mTcpServerList.add(profile);
                }
            }

        }


        /**
         * 1.添加域名服务器
         */
        for (int i = 0; i < mPort.length; i++) {
            // Domain entries, type 4, one per port; they are added on every network.
            ServerProfile profile = new ServerProfile(mDomainIP, mPort[i], 1, 4);
            mTcpServerList.add(profile);
        }

        if (mBackupIP != null) {
            /**
             * 1.添加备用服务器
             */
            if (!mBackupIP.equals(mOptiIP)) {
                // Backup entries, type 5, are skipped whenever the backup host equals the optimal
                // host. Example: on a listed carrier with four ports and a distinct backup host,
                // the list holds 4 + 4 + 4 = 12 entries.
                for (int i = 0; i < mPort.length; i++) {
                    ServerProfile profile = new ServerProfile(mBackupIP, mPort[i],
                            1, 5);
                    mTcpServerList.add(profile);
                }
            }
        }

    }

    /**
     * 初始化HTTP服务器列表
     */

    private void initHttpServerList() {
        // The HTTP list has the same layout as the TCP list, with protocol 2, plus one CDN entry
        // at the end.
        mHttpServerList.clear();
        mHttpServerListIndex = 0;

        /**
         * 1.判断是否移动网络（移动，联通，电信）
         */
        if (NetworkDash.getProvider().getName() == ServiceProvider.CHINA_MOBILE.getName()
                || NetworkDash.getProvider().getName() == ServiceProvider.CHINA_UNICOM.getName()
                || NetworkDash.getProvider().getName() == ServiceProvider.CHINA_TELECOM.getName()) {

            // Same as the TCP branch: one optimal entry per port, but with protocol 2.
            for (int i = 0; i < mPort.length; i++) {
                // 当网络是电信或移动联通时，优选IP为接入点智能优选IP
                ServerProfile profile = new ServerProfile(mOptiIP, mPort[i], 2, 1);
                mHttpServerList.add(profile);
            }
        } else {

            /**
             * 1.其他网络：判断是否wifi
             */
            if (NetworkDash.isWifi()) {

                /**
                 * 1.WIFI网络:判断有没有wifi 最优服务器列表
                 */
                IpInfo WifiOptimalServer = ConfigManager.getInstance().getIpInfoManager().getWifiOptimalServer();
                if (WifiOptimalServer != null) {
                    ServerProfile profile = new ServerProfile(WifiOptimalServer.ip, WifiOptimalServer.port, 2, 1);
                    mHttpServerList.add(profile);
                }
            }
        }

        /**
         * 1.添加域名服务器
         */
        for (int i = 0; i < mPort.length; i++) {
            // Domain entries, type 4, one per port.
            ServerProfile profile = new ServerProfile(mDomainIP, mPort[i], 2, 4);
            mHttpServerList.add(profile);
        }

        /**
         * 1.添加备用服务器
         */
        if (mBackupIP != null) {
            // Backup entries are skipped when the backup host equals the optimal host, as in the
            // TCP list.
            if (!mBackupIP.equals(mOptiIP)) {
                for (int i = 0; i < mPort.length; i++) {
                    ServerProfile profile = new ServerProfile(mBackupIP, mPort[i], 2, 5);
                    mHttpServerList.add(profile);
                }
            }
        }

        /**
         * 1.添加cdn服务器
         */
        ServerProfile profile = new ServerProfile(mCdnIP, mCdnPort, 2, 6);
        // The CDN entry is always last and uses mCdnPort from the config, not mPort. Example: on a
        // carrier with four ports and a distinct backup host, the list holds 4 + 4 + 4 + 1 = 13
        // entries.
        mHttpServerList.add(profile);
    }

    /**
     * 删除最近连接的服务
     */
    private void removeRecentlyServer() {
        // Removes the first list entry that matches each remembered server (by
        // ServerProfile.equals). reset returns the remembered server separately, so it is not
        // tried a second time from the list.
        int i = 0;

        /**
         * 如果最近tcp不为空，并且协议为TCP
         */
        if (mRecentlyTcpServerProfile != null && mRecentlyTcpServerProfile.getProtocol() == 1) {

            /**
             * 删除最近tcp
             */
            for (i = 0; i < mTcpServerList.size(); i++) {
                // Stop at the first match, because remove shifts the later elements down; only one
                // entry is removed.
                if (mRecentlyTcpServerProfile.equals(mTcpServerList.get(i))) {
                    mTcpServerList.remove(i);
                    break;
                }
            }
        }

        /**
         * 如果最近Http不为空，并且协议为HTTP
         */
        if (mRecentlyHttpServerProfile != null && mRecentlyHttpServerProfile.getProtocol() == 2) {
            for (i = 0; i < mHttpServerList.size(); i++) {
                if (mRecentlyHttpServerProfile.equals(mHttpServerList.get(i))) {
                    mHttpServerList.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * 重新设置服务器列表，返回首批要连接的服务器
     */
    @Override
    public ServerProfile[] reset(boolean isBackGroud) {
        /**
         * 1.校验网络
         * 2.校验WIFI状态
         * 3.初始化端口
         * 4.初始化TCP服务器
         * 5.初始化Http服务器
         */

        ServerProfile[] serverList = null;
        // Name of the current APN, or a Wi-Fi or Ethernet marker, compared case-insensitively with
        // the cached name.
        String currentApn = NetworkDash.getApnNameOrWifiOrEthernet();

        if (!mApn.equalsIgnoreCase(currentApn)) {
            /**
             * 1.如果当前的网络和缓存中网络不一致:重新设定
             */
            mApn = currentApn;

            // Clears the remembered servers and loads those stored under the new network key, then
            // refreshes the optimal and backup hosts for that network.
            updateRecentlyServerProfile();

            IpInfo info = ConfigManager.getInstance().getIpInfoManager().getDefaultIPInfo();
            mOptiIP = (info == null ? "access.example" : info.getIp());
            info = ConfigManager.getInstance().getIpInfoManager().getBackupServerIP();
            mBackupIP = (info == null ? "access.example" : info.getIp());
        } else if (NetworkDash.isWifi()) {
            /**
             * wifi发生切换时，mApn没发生改变，而BSSID改变
             */
            String curBssid = WifiDash.getBSSID();
            // Switching between Wi-Fi access points can keep the same network name while the BSSID
            // changes. A null BSSID leaves the cached state as it is.
            if (curBssid != null && !curBssid.equals(mWifiBSSID)) {
                /**
                 * 用新的wifi BSSID登记一下
                 */
                mWifiBSSID = WifiDash.getBSSID();

                updateRecentlyServerProfile();

                IpInfo info = ConfigManager.getInstance().getIpInfoManager().getDefaultIPInfo();
                mOptiIP = (info == null ? "access.example" : info.getIp());
                info = ConfigManager.getInstance().getIpInfoManager().getBackupServerIP();
                mBackupIP = (info == null ? "access.example" : info.getIp());
            }
        }

        // Ports and both lists are rebuilt on every reset, even when the network is unchanged, so
        // both cursors start over at 0.
        initPort();
        initTcpServerList();
        initHttpServerList();

        // Stored before the remembered-server check; save also reads this value later.
        mIsInBackGroud = isBackGroud;

        // In the foreground, a remembered TCP server takes priority over a remembered HTTP one,
        // and only one single-element array is returned. In the background, reset goes straight to
        // the parallel batch.
        if (!mIsInBackGroud) {
            /**
             * 1.移除最近连接的TCP或者是最近连接的http
             */
            removeRecentlyServer();

            /**
             * 1.如果存在最近连接TCP，优先连接最近连接的TCP
             */
            if (mRecentlyTcpServerProfile != null) {
                serverList = new ServerProfile[1];
                serverList[0] = mRecentlyTcpServerProfile;
                WnsLog.i(TAG, "reset isBackGroud = " + isBackGroud + ",has recently tcp server" + mRecentlyTcpServerProfile);
                return serverList;
            }

            /**
             * 1.如果存在最近连接的HTTP，优先连接最近连接的HTTP
             */
            if (mRecentlyHttpServerProfile != null) {
                serverList = new ServerProfile[1];
                serverList[0] = mRecentlyHttpServerProfile;
                WnsLog.i(TAG, "reset isBackGroud = " + isBackGroud + ",has recently http server" + mRecentlyHttpServerProfile);
                return serverList;
            }
        }

        /**
         * 1.如果不存在最近连接的TCP 也没有最近连接的Http，则并发连接
         */
        //连接列表
        serverList = new ServerProfile[mTcpSessionNum + mHttpSessionNum];

        // Precondition: the counts must not exceed the list sizes, since list get is called
        // without a cursor check. Example: with counts 2 and 2, TCP entries 0–1 fill slots 0–1,
        // HTTP entries 0–1 fill slots 2–3, and both cursors end at 2.
        for (int i = 0; i < mTcpSessionNum; i++) {

            /**
             * 1.第i连接的TCP,serverList第i的添加TCP服务列表
             */
            serverList[i] = mTcpServerList.get(mTcpServerListIndex++);
        }

        for (int i = 0; i < mHttpSessionNum; i++) {

            /**
             *
             * 1.第i连接的HTTP,serverList第i的添加HTTP服务列表
             */
            serverList[mTcpSessionNum + i] = mHttpServerList.get(mHttpServerListIndex++);
        }

        WnsLog.i(TAG, "reset isBackGroud = " + isBackGroud + ",has no recently server, so try " + mTcpSessionNum + "+" + mHttpSessionNum +
                ",{" + Arrays.toString(serverList) + "}");
        return serverList;
    }

    /**
     * 功能：判断是否需要重置服务器列表
     *
     */
    @Override
    public boolean isNeedReset() {
        /**
         * 1.如果当前没有最近链接的TCP,也没有最近连接的HTTP
         */
        if (mRecentlyTcpServerProfile == null && mRecentlyHttpServerProfile == null) {
            // Nothing is remembered, so there is nothing that could be out of date.
            return false;
        }

        // Elapsed time since the stored time stamp. Without a remembered TCP server the limit is
        // NoneTcpRetryInterval, otherwise UpdateOptimumIpInterval. Example: with a limit of 600000
        // ms and data stored 10 minutes ago, the result is true.
        long now = System.currentTimeMillis();

        /**
         * 1.如果最近TCP为空
         */
        if (mRecentlyTcpServerProfile == null) {
            /**
             * 1.等待时长 >= 检索非TCP的间隔
             */
            if (now - mTimeStamp >= ConfigManager.getInstance().getSetting().getLong("NoneTcpRetryInterval")) {
                return true;
            }
        } else {
            /**
             * 1.最近Tcp不为空，等待时长 >= 更新最优IP列表间隔
             */
            if (now - mTimeStamp >= ConfigManager.getInstance().getSetting().getLong("UpdateOptimumIpInterval")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 连接失败后获取下一批要尝试的服务器列表
     */
    @Override
    public ServerProfile[] getNext(ServerProfile serverProfile, int failReason) {
        // A null server returns null, the same as when no network is available.
        if (serverProfile == null) {
            WnsLog.e(TAG, "getNext serverProfile == null!!!");
            return null;
        }

        if (!NetworkDash.isAvailable()) {
            WnsLog.e(TAG, "getNext Network is not available!!!");
            return null;
        }
        WnsLog.i(TAG, "getNext failserver info:" + serverProfile + ",failReason = " + failReason);
        ServerProfile[] serverList = null;

        // When the failed server is of type 3 (the remembered one that save wrote) or type 8,
        // getNext moves on to a parallel batch. The batch continues from the current cursors, not
        // from the start of the lists.
        if (serverProfile.getProtocol() == 1) {
            /**
             * 1.如果失败的是最近连接服务或类型8的服务
             */
            if (serverProfile.getServerType() == 3
                    || serverProfile.getServerType() == 8) { //最近连接列表失败时

                /**
                 * 1.如果最近连接HTTP服务不为空
                 */
                if (mRecentlyHttpServerProfile != null) {
                    /**
                     * 1.最近连接服务列表
                     * 2.TCP连接次数 +1
                     */
                    serverList = new ServerProfile[mTcpSessionNum + 1];
                    // getNextTcpProfile returns null once the list runs out, so the array can hold
                    // null slots.
                    for (int i = 0; i < mTcpSessionNum; i++) {
                        serverList[i] = getNextTcpProfile();
                    }

                    // If a remembered HTTP server exists, it is the only HTTP entry and goes in
                    // the last slot. A foreground reset has already removed it from the HTTP list.
                    serverList[mTcpSessionNum] = mRecentlyHttpServerProfile;
                    for (int i = 0; i < serverList.length; i++) {
                        WnsLog.i(TAG, "getNext recently tcp failed,and has rencently http " + "server,so try "
                                + mTcpSessionNum + "+1, " + "server No." + i + ":" + serverList[i]);
                    }
                } else {
                    /**
                     * 1.设置最近连接服务列表：TCP + HTTP
                     */
                    serverList = new ServerProfile[mTcpSessionNum + mHttpSessionNum];

                    /**
                     * 1.TCP服务添加serverList
                     * 2.HTTP服务添加serverList
                     */
                    for (int i = 0; i < mTcpSessionNum; i++) {
                        serverList[i] = getNextTcpProfile();
                    }
                    for (int i = 0; i < mHttpSessionNum; i++) {
                        serverList[mTcpSessionNum + i] = getNextHttpProfile();
                    }
                    for (int i = 0; i < serverList.length; i++) {
                        WnsLog.i(TAG, "getNext recently tcp failed,and has no rencently " +
                                "http server,so try " + mTcpSessionNum + "+" + mHttpSessionNum + ", " +
                                "server No." + i + ":" + serverList[i]);
                    }
                }
                return serverList;

            } else {
                /**
                 * 1.如果没有TCP服务，
                 */
                if (mTcpServerListIndex == mTcpServerList.size()) {
                    // The TCP cursor has reached the list size, so every TCP candidate has been
                    // handed out.
                    WnsLog.i(TAG, "getNext no tcp server to try");
                    return null;
                }
                // For any other failed TCP server, only the single next entry is returned, so the
                // list is walked one server per failure.
                serverList = new ServerProfile[1];

                /**
                 * 1.获取下一个Tcp Profile
                 */
                serverList[0] = getNextTcpProfile();
                WnsLog.i(TAG, "getNext get tcp server," + serverList[0]);

            }
        } else if (serverProfile.getProtocol() == 2) {

            /**
             * 1.如果失败的是最近连接服务或类型8的服务
             */
            if (serverProfile.getServerType() == 3
                    || serverProfile.getServerType() == 8) {

                /**
                 * 1.按HTTP并发数取服务器
                 */
                serverList = new ServerProfile[mHttpSessionNum];

                // A remembered HTTP server failed: return a full batch of mHttpSessionNum entries;
                // slots may be null if the list runs out.
                for (int i = 0; i < mHttpSessionNum; i++) {
                    serverList[i] = getNextHttpProfile();
                }

                for (int i = 0; i < serverList.length; i++) {
                    WnsLog.i(TAG, "getNext recently http failed," + "so try " + mHttpSessionNum + " http " + "server, " + "server No." + i + ":" + serverList[i]);
                }
            } else {

                /**
                 * 1.如果当前是wap网络，并且没有代理服务，则用默认代理。
                 */
                if (NetworkDash.isWap() && serverProfile.getProxyIP() == null) {
                    // On a WAP network with no proxy, the same failed profile is retried through
                    // the default HTTP proxy, and the passed object is changed. If it fails again,
                    // it already has a proxy, so the code falls through to the list.
                    serverProfile.setProxyIP(Http.HttpProxy.Default.getHost());
                    serverProfile.setPorxyPort(Http.HttpProxy.Default.getPort());
                    serverList = new ServerProfile[1];
                    serverList[0] = serverProfile;
                    WnsLog.i(TAG, "getNext http server failed,and is wap network,so try" + "  :" + serverProfile);
                    return serverList;
                }


                /**
                 * 1.如果当前Http索引 == 服务列表 长度
                 */
                if (mHttpServerListIndex == mHttpServerList.size()) {
                    // The HTTP cursor has reached the list size, so every HTTP candidate has been
                    // used.
                    WnsLog.i(TAG, "getNext no http server to try");
                    return null;
                }
                serverList = new ServerProfile[1];
                serverList[0] = getNextHttpProfile();
                WnsLog.i(TAG, "getNext get http server," + serverList[0]);
            }
        }
        // A protocol other than 1 or 2 reaches here with a null result.
        return serverList;
    }

    /**
     * Persistence key for the current network: the APN name on mobile, the BSSID on Wi-Fi, and a
     * fixed word for Ethernet and for anything else. Each Wi-Fi access point therefore has its own
     * entry, and a null BSSID gives a null key.
     */
    private String getKey() {
        String key = null;

        if (NetworkDash.isMobile()) {
            key = NetworkDash.getApnName();
        } else if (NetworkDash.isWifi()) {
            key = WifiDash.getBSSID();
        } else if (NetworkDash.isEthernet()) {
            key = "ethernet";
        } else {
            key = "other";
        }

        return key;
    }

    /**
     * Returns false for null, for types 7 and 9, for an unknown protocol or for a null key.
     * Returns true when the data is stored, or when the foreground value is already equal.
     */
    @Override
    public boolean save(ServerProfile serverProfile) {
        if (serverProfile == null) return false;
        // 类型7、9的服务器不保存
        if (serverProfile.getServerType() == 7) return false;
        if (serverProfile.getServerType() == 9) return false;
        // 尝试通过域名查询DNS缓存
        serverProfile.setServerIP(DomainManager.Instance().queryDomainIP(serverProfile.getServerIP()));

        // By now the caller's profile holds the address that queryDomainIP returned for its host,
        // so the comparison and the copy both use that address.
        if (serverProfile.getProtocol() == 1) {
            // A copy with server type 3 is kept, which getNext uses to recognise that the
            // remembered server failed. In the background the copy is always replaced; otherwise
            // it is replaced only when it differs.
            if (mIsInBackGroud || (mRecentlyTcpServerProfile == null || !mRecentlyTcpServerProfile.equals(serverProfile))) {
                mRecentlyTcpServerProfile = new ServerProfile(serverProfile.getServerIP(),
                        serverProfile.getServerPort(), serverProfile.getProxyIP(),
                        serverProfile.getPorxyPort(), serverProfile.getProtocol(),
                        3);
            } else {
                // 无变更, 无须执行保存
                return true;
            }
        } else if (serverProfile.getProtocol() == 2) {
            if (mIsInBackGroud || (mRecentlyHttpServerProfile == null || !mRecentlyHttpServerProfile.equals(serverProfile))) {
                mRecentlyHttpServerProfile = new ServerProfile(serverProfile.getServerIP(),
                        serverProfile.getServerPort(), serverProfile.getProxyIP(),
                        serverProfile.getPorxyPort(), serverProfile.getProtocol(),
                        3);
            } else {
                // 无变更, 无须执行保存
                return true;
            }
        } else {
            return false;
        }

        String key = getKey();
        if (key == null) {
            WnsLog.e(TAG, "save key == null!!!");
            return false;
        }

        WnsLog.i(TAG, "save key = " + key + ", server profile = " + serverProfile);

        // An existing entry is reused. Both protocols are written together, so saving one also
        // stores the current in-memory value of the other. The new time stamp drives the store's
        // expiry.
        RecentlyServerDataBase recentlyServerDB = RecentlyServerDataBase.getInstance();
        RecentlyServerData data = recentlyServerDB.getData(key);
        if (data == null) {
            data = new RecentlyServerData();
        }

        data.setRecentlyTcpServerProfile(mRecentlyTcpServerProfile);
        data.setRecentlyHttpServerProfile(mRecentlyHttpServerProfile);
        data.setTimeStamp(System.currentTimeMillis());

        // setData rewrites the whole file right away.
        recentlyServerDB.setData(key, data);

        return true;
    }

    /**
     * Clearing first means a null key or a missing entry leaves both null, which leads reset to a
     * parallel batch. mTimeStamp keeps its old value when there is no data.
     */
    private void updateRecentlyServerProfile() {
        mRecentlyTcpServerProfile = null;
        mRecentlyHttpServerProfile = null;

        String key = getKey();
        if (key == null) {
            WnsLog.e(TAG, "updateRecentlyServerProfile key == null!!!");
            return;
        }

        WnsLog.i(TAG, "updateRecentlyServerProfile key = " + key);

        RecentlyServerDataBase recentlyServerDB = RecentlyServerDataBase.getInstance();
        RecentlyServerData data = recentlyServerDB.getData(key);
        if (data != null) {
            mRecentlyTcpServerProfile = data.getRecentlyTcpServerProfile();
            mRecentlyHttpServerProfile = data.getRecentlyHttpServerProfile();
            mTimeStamp = data.getTimeStamp();
        }
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    /**
     * 初始化端口
     * 1.读取配置中的接入点端口
     * 2.如果不存在或解析失败，则使用默认端口号
     */
    private void initPort() {
        // "accPort" is a comma-separated list; for example "80,443" gives [80, 443].
        final String accPort = (String) ConfigManager.getInstance().getSetting().getObject("accPort", null);

        boolean succ = true;

        /**
         * 1.拆分接入点
         * 2.按照 ，分割端口列表
         */
        if (accPort != null) {

            String[] portList = null;

            try {
                portList = accPort.split(",");
            } catch (PatternSyntaxException e) {
                succ = false;
            }

            /**
             * 1.端口列表创建对象
             * 2.设置端口号对象
             */
            if (portList != null) {
                mPort = new int[portList.length];
                int count = 0;
                for (String port : portList) {
                    try {
                        // Integer.parseInt does not trim, so " 443" throws. Any bad entry sets
                        // succ to false, and all four defaults replace the whole list.
                        mPort[count++] = Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                        succ = false;
                        break;
                    }
                }
            }
        }

        /**
         * 如果端口为空
         */
        if (mPort == null || mPort.length <= 0 || !succ) {
            // Also reached when the setting is absent on the first call. On later calls with no
            // setting, the mPort from before is kept.
            mPort = new int[4];
            mPort[0] = 80;
            mPort[1] = 443;
            mPort[2] = 8080;
            mPort[3] = 14000;
        }

        // The CDN port is read from the config on every call and is separate from mPort.
        mCdnPort = (int) ConfigManager.getInstance().getSetting().getLong("CdnPort");
    }

    /**
     * Returns null when the list is used up instead of throwing; getNext batches rely on this.
     */
    private ServerProfile getNextTcpProfile() {

        if (mTcpServerListIndex == mTcpServerList.size()) return null;
        return mTcpServerList.get(mTcpServerListIndex++);
    }

    private ServerProfile getNextHttpProfile() {

        /**
         * 判断HTTP服务长度 len = index
         */
        if (mHttpServerListIndex == mHttpServerList.size()) {
            return null;
        }
        return mHttpServerList.get(mHttpServerListIndex++);
    }

}
