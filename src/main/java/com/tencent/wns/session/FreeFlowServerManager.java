/*
 * Parses a JSON list of free-flow access servers into a Wi-Fi list and a mobile list, with two
 * profiles for each address. reset picks the list that matches the current network, returns its
 * first batch and rewinds the shared index. getNext then hands out one more profile per failure
 * from that index until the list runs out. isSupport only checks that the list for the current
 * network is non-empty, and save only logs and returns false. getNext returns null until reset has
 * chosen a list.
 */
package com.tencent.wns.session;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.wns.config.Operator;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeFlowServerManager extends IServerManager {
    private final static String TAG = "FreeFlowServerManager";
    
    /**
     * Filled only by the constructor. Both lists are null after a JSON error.
     */
    private ArrayList<ServerProfile> mWifiServer = new ArrayList<ServerProfile>();
    private ArrayList<ServerProfile> mMobileServer = new ArrayList<ServerProfile>();
    /**
     * Set by reset to one of the two lists. While it is null, getNext returns null.
     */
    private ArrayList<ServerProfile> mCurServer = null;
    /**
     * Position in mCurServer shared by reset and getNext. It only grows until the next reset sets
     * it back to zero.
     */
    private int mCurServerIndex = 0;
    /**
     * Two profiles make up one address, so the first batch covers one address.
     */
    private final static int SERVERSTEP = 2;
    
    /**
     * Expects {"ips":[{"ip":..,"port":..,"apn":..}, ...]}. A null string leaves both lists empty.
     */
    public FreeFlowServerManager(String ipList) {
        if (ipList != null) {
            try {
                JSONObject obj = new JSONObject(ipList);
                JSONArray ips = obj.getJSONArray("ips");
                
                for (int i = 0; i < ips.length(); i++) {
                    JSONObject ipObj = ips.getJSONObject(i);
                    
                    String ip = ipObj.getString("ip");
                    int port = ipObj.getInt("port");
                    int apn = ipObj.getInt("apn");
                    // Entries are appended in JSON order, which is the order reset and getNext
                    // return them.
                    AddServer(ip, port, apn);
                }
            } catch (JSONException e) {
                // Nulling both lists also drops entries parsed before the error. Afterwards reset
                // returns an empty array and isSupport returns false.
                mWifiServer = null;
                mMobileServer = null;
                WnsLog.e(TAG, "free flow IP Format Error : ", e);
            } catch (Exception e) {
                WnsLog.e(TAG, "free flow IP Format Error : ", e);
            }
        }
    }
    
    /**
     * The apn selects the list. Unicom, CMCC and CMCT go to mobile, WIFI goes to wifi, and any
     * other code is logged and dropped.
     */
    private void AddServer(String ip, int port, int apn) {
        ArrayList<ServerProfile> serverArray = null;
        if (apn == Operator.Unicom.operatorCode() ||
                apn == Operator.CMCC.operatorCode() ||
                apn == Operator.CMCT.operatorCode()) {
            serverArray = mMobileServer;
        } else if (apn == Operator.WIFI.operatorCode()) {
            serverArray = mWifiServer;
        } else {
            WnsLog.e(TAG, "error ip info : ip:" + ip + ", port:" + port + ", apn:" + apn);
        }
        // These two profiles differ only in the third argument, 1 and then 2. Both are built even
        // when the apn is dropped.
        ServerProfile TcpServerProfile = new ServerProfile(ip, port, 1, 9);
        ServerProfile HttpServerProfile = new ServerProfile(ip, port, 2, 9);
        
        if (serverArray != null) {
            serverArray.add(TcpServerProfile);
            serverArray.add(HttpServerProfile);          
        }
    }
    
    @Override
    public ServerProfile[] reset(boolean isBackGroud) {
        mCurServerIndex = 0;
        mCurServer = null;
        // The network is read once here. If it changes later, getNext keeps walking the list
        // chosen now until the next reset.
        if (NetworkDash.isWifi()) {
            mCurServer = mWifiServer;
        } else {
            mCurServer = mMobileServer;
        }
        
        if (null == mCurServer) {
            return new ServerProfile[0];
        }

        // For example, a list with three addresses holds six profiles, so this batch has two and
        // the index becomes 2. getNext then returns indexes 2 to 5 one at a time, then null. An
        // empty list gives a zero-length array.
        int batchSize = mCurServer.size() - mCurServerIndex;
        if (batchSize > SERVERSTEP) {
            batchSize = SERVERSTEP;
        }

        ServerProfile[] serverList = new ServerProfile[batchSize];
        for (int i = 0; i < batchSize; i++) {
            serverList[i] = mCurServer.get(mCurServerIndex);
            mCurServerIndex++;
        }

        return serverList;
    }
    
    @Override
    public boolean isNeedReset() {
        return false;
    }
    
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
        
        if (mCurServer == null || mCurServerIndex >= mCurServer.size()) {
            WnsLog.e(TAG, "all server has been return.");
            return null;
        }
        
        ServerProfile[] serverList = new ServerProfile[1];
        serverList[0] = mCurServer.get(mCurServerIndex);
        mCurServerIndex++;
        return serverList;
    }
    
    @Override
    public boolean save(ServerProfile serverProfile) {
        WnsLog.d(TAG, "save");
        return false;
    }
    
    @Override
    public boolean isSupport() {
        ArrayList<ServerProfile> server = null;
        // The network is checked anew here, so the result can differ from the list reset chose.
        if (NetworkDash.isWifi()) {
            server = mWifiServer;
        } else {
            server = mMobileServer;
        }
        
        if (server != null && server.size() > 0) {
            return true;
        }
        
        return false;
    }
}
