/*
 * Builds an ordered list of server profiles for a mobile free-flow access path and hands them out
 * in batches. reset clears the list and loads ports from the "freeAccPort" setting. It adds the
 * customized access address on each port, then one optimum entry and one backup entry that match
 * the current operator. Every address becomes two profiles, added as a pair. reset returns the
 * first two entries and each getNext call returns one more, both moving the shared cursor
 * mCurServerIndex. Nothing is saved, and Wi-Fi networks are not supported.
 */
package com.tencent.wns.session;

import android.text.TextUtils;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.config.IpInfoManager;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class FreeFlow2ServerManager extends IServerManager {
    private final static String TAG = "FreeFlow2ServerManager";
    
    /**
     * Ordered candidate list; reset rebuilds it from scratch, and the cursor walks it from index
     * 0.
     */
    private ArrayList<ServerProfile> mServer = new ArrayList<ServerProfile>();
    /**
     * Index of the next profile to hand out; reset and getNext both advance it, so no entry is
     * returned twice before the next reset.
     */
    private int mCurServerIndex = 0;
    /**
     * Upper bound on the batch reset returns, which with default ports is the pair for port 8080.
     */
    private final static int SERVERSTEP = 2;
    CustomizeServer mCustomizeServer;
    /**
     * Filled by initPort on every reset.
     */
    private int[] mPort = null;
    
    public FreeFlow2ServerManager(CustomizeServer customizeServer) {
        this.mCustomizeServer = customizeServer;
    }
    
    /**
     * Each address becomes two profiles with the same ip and port, differing only in the third
     * constructor argument (1, then 2).
     */
    private void AddServer(String ip, int port, int apn) {
        ServerProfile TcpServerProfile = new ServerProfile(ip, port, 1, 9);
        ServerProfile HttpServerProfile = new ServerProfile(ip, port, 2, 9);
        
        if (mServer != null) {
            mServer.add(TcpServerProfile);
            mServer.add(HttpServerProfile);
        }
    }
    
    /**
     * Parses a comma-separated list, so "80,443" gives {80, 443}. One bad entry such as "80,x", or
     * an empty string, makes suc false and all ports become {8080, 14000}. If the setting is
     * absent, mPort keeps its earlier value, or gets the defaults while still null.
     */
    private void initPort() {
        String accPort = (String)ConfigManager.getInstance().getSetting().
                getObject("freeAccPort", null);
        boolean suc = true;
        
        if (accPort != null) {
            String[] portList = null;
            try {
                portList = accPort.split(",");
            } catch (PatternSyntaxException e) {
                suc = false;
            }
            
            if (portList != null) {
                mPort = new int[portList.length];
                int count = 0;
                for (String port : portList) {
                    try {
                        mPort[count] = Integer.parseInt(port);
                        count++;
                    } catch (NumberFormatException e) {
                        suc = false;
                        break;
                    }
                }
            }
        }
        
        if (mPort == null || mPort.length <= 0 || !suc) {
            mPort = new int[2];
            mPort[0] = 8080;
            mPort[1] = 14000;
        }
    }
    
    /**
     * Appends only the first "OptimumFreeIP" entry whose operator equals the current operator
     * code. If none matches, nothing is added. Exceptions are logged and swallowed so reset still
     * completes.
     */
    private void initOptimumServerList() {
        if (mCustomizeServer == null ||
                TextUtils.isEmpty(mCustomizeServer.getAccAddress())) {
            WnsLog.e(TAG, "initOptimumServerList, mCustomizeServer == null or mCustomizeServer.getAccAddress() is empty!!!");
            return;
        }
        
        List<IpInfo> serverList = getFreeServerList("OptimumFreeIP");
        if (serverList == null || serverList.isEmpty()) {
            WnsLog.e(TAG, "initOptimumServerList, getFreeServerList is empty.");
            return;
        }
        
        try {
            int operatorType = mCustomizeServer.getOperator().operatorCode();
            // Get Optimum Server
            for (IpInfo info : serverList) {
                if (operatorType == info.operator) {
                    AddServer(info.getIp(), info.getPort(), operatorType);
                    break;
                }
            }
        } catch (Throwable e) {
            WnsLog.e(TAG, "initOptimumServerList, errmsg = " + e.getMessage());
        }
    }
    
    /**
     * Works like the optimum lookup but reads "BackupFreeServer". It runs after it, so backup
     * entries come last in the order.
     */
    private void initBackupServerList() {
        if (mCustomizeServer == null ||
                TextUtils.isEmpty(mCustomizeServer.getAccAddress())) {
            WnsLog.e(TAG, "initBackupServerList, mCustomizeServer == null or mCustomizeServer.getAccAddress() is empty!!!");
            return;
        }
        
        List<IpInfo> serverList = getFreeServerList("BackupFreeServer");
        if (serverList == null || serverList.isEmpty()) {
            WnsLog.e(TAG, "initBackupServerList, getFreeServerList is empty.");
            return;
        }
        
        try {
            int operatorType = mCustomizeServer.getOperator().operatorCode();
            // Get Backup Server
            for (IpInfo info : serverList) {
                if (operatorType == info.operator) {
                    AddServer(info.getIp(), info.getPort(), operatorType);
                    break;
                }
            }
        } catch (Throwable e) {
            WnsLog.e(TAG, "initBackupServerList, errmsg = " + e.getMessage());
        }
    }
    
    /**
     * Returns null for a missing or empty setting; callers treat null and an empty list alike.
     */
    private List<IpInfo> getFreeServerList(String configKey) {
        String serverList = (String)ConfigManager.getInstance().getSetting().
                getObject(configKey, null);
        
        if (TextUtils.isEmpty(serverList)) {
            WnsLog.d(TAG, "configKey =" + configKey + ", value is empty.");
            return null;
        }
        
        return IpInfoManager.JsonStrToIpList(serverList);
    }
    
    /**
     * Order after rebuild with default ports: 8080 pair, 14000 pair, then the optional optimum and
     * backup pairs. The first two entries are returned and the cursor ends at 2. An empty list
     * gives an empty array.
     */
    @Override
    public ServerProfile[] reset(boolean isBackGroud) {
        if (mServer != null) {
            mServer.clear();
        }
        initPort();
        for (int i = 0; i < mPort.length; i++) {
            AddServer(mCustomizeServer.getAccAddress(), mPort[i],
                    mCustomizeServer.getOperator().operatorCode());
        }
        
        initOptimumServerList();
        initBackupServerList();
        
        mCurServerIndex = 0;
        
        if (null == mServer) {
            return new ServerProfile[0];
        }

        // Equals min(size, SERVERSTEP) because the cursor is 0 here. For example, 6 entries give
        // 2.
        int batchSize = mServer.size() - mCurServerIndex;
        if (batchSize > SERVERSTEP) {
            batchSize = SERVERSTEP;
        }

        ServerProfile[] serverList = new ServerProfile[batchSize];
        for (int i = 0; i < batchSize; i++) {
            serverList[i] = mServer.get(mCurServerIndex);
            mCurServerIndex++;
        }

        return serverList;
    }
    
    /**
     * Always false.
     */
    @Override
    public boolean isNeedReset() {
        return false;
    }
    
    /**
     * Ignores which server failed and why. Returns null for a null profile, no network, or an
     * exhausted list; otherwise returns a one-element array.
     */
    @Override
    public ServerProfile[] getNext(ServerProfile serverProfile, int failReason) {
        if (serverProfile == null) {
            WnsLog.e(TAG, "getNext serverProfile == null!!!");
            return null;
        }
        
        WnsLog.i(TAG, "getNext failserver info:" + serverProfile + ",failReason = " + failReason);
        if (!NetworkDash.isAvailable()) {
            WnsLog.e(TAG, "getNext Network is not available!!!");
            return null;
        }
        
        if (mServer == null || mCurServerIndex >= mServer.size()) {
            WnsLog.e(TAG, "all server has been return.");
            return null;
        }
        
        ServerProfile[] serverList = new ServerProfile[1];
        serverList[0] = mServer.get(mCurServerIndex);
        mCurServerIndex++;
        return serverList;
    }
    
    /**
     * Only logs; always reports false.
     */
    @Override
    public boolean save(ServerProfile serverProfile) {
        WnsLog.d(TAG, "save");
        return false;
    }
    
    /**
     * True only off Wi-Fi and only after reset has filled the list.
     */
    @Override
    public boolean isSupport() {
        // Free flow not support Wifi network
        if (NetworkDash.isWifi()) {
            return false;
        }
        
        if (mServer != null && mServer.size() > 0) {
            return true;
        }
        
        return false;
    }
}
