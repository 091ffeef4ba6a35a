/*
 * Caches domain-to-IP results in a concurrent map that belongs to the current network, identified
 * by the APN name on mobile or the Wi-Fi BSSID. startResolve clears the cache when that network
 * key changes and starts background resolution of two fixed host names. getDomainIP returns a
 * cached IP, or starts a ResolveThread and polls the map in 10 ms steps until a value appears, the
 * thread finishes or the configured DNSTimeout passes. Resolver threads sit in fixed-size slot
 * arrays, and threads started under an older key are marked expired so their results are never
 * stored. Every resolution attempt reports a statistic.
 */
package com.tencent.wns.network;

import android.text.TextUtils;

import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.DnsDash;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.WifiDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DomainManager {
    private static final String TAG = "DomainManager";
    /**
     * Polling step in milliseconds, used both for each sleep and as the time added per step.
     */
    private static final int SLEEP_INTERVAL = 10;
    /**
     * The network key that the cached map belongs to; it is null while the network cannot be
     * identified.
     */
    private String mKey = AccessPoint.NONE.getName();
    private ConcurrentHashMap<String, String> mDomainMap = new ConcurrentHashMap<String, String>();

    // instance
    private static DomainManager sDomainMgr = null;

    /**
     * Fixed slot arrays; a slot is reused once its thread is null or no longer alive.
     */
    private ResolveThread[] mDefaultdnsThreads = null;
    private ResolveThread[] mCdndnsThreads = null;
    private ResolveThread[] mDomainThreads = null;

    private static final int THREAD_MAX_COUNT = 4;
    private static final int DOMAIN_THREAD_MAX_COUNT = 2;

    private DomainManager() {
        mDefaultdnsThreads = new ResolveThread[THREAD_MAX_COUNT];
        mCdndnsThreads = new ResolveThread[THREAD_MAX_COUNT];
        mDomainThreads = new ResolveThread[DOMAIN_THREAD_MAX_COUNT];
    }

    /**
     * get instance method
     *
     * @return DomainManager instance
     */
    public static synchronized DomainManager Instance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (null == sDomainMgr) {
            sDomainMgr = new DomainManager();
        }

        return sDomainMgr;
    }

    /**
     * Marks every running thread of another network (or of none) expired, so it stores nothing.
     */
    private void expireOldThreads(ResolveThread[] threads) {
        for (ResolveThread t : threads) {
            // TextUtils.equals treats two null keys as equal, so the mKey == null test is what
            // expires threads when the current key is unknown.
            if (t != null && t.isAlive() && (mKey == null || !TextUtils.equals(t.getKey(), mKey))) {
                t.setExpired(true);
            }
        }
    }

    /**
     * Scans the slots in order: the first dead or empty slot gets a new thread tagged with mKey. A
     * live thread carrying the current non-null key is returned for reuse, and any other live
     * thread is expired and skipped. Example: mKey is "B" and the slots hold a live thread for "A"
     * followed by an empty slot; slot 0 is expired and slot 1 starts a new thread.
     */
    private synchronized ResolveThread startDefaultdnsThread() {
        int i = 0;
        expireOldThreads(mDefaultdnsThreads);
        for (i = 0; i < THREAD_MAX_COUNT; i++) {
            if (mDefaultdnsThreads[i] == null || !mDefaultdnsThreads[i].isAlive()) {
                WnsLog.i(TAG, "startDefaultdnsThread");
                mDefaultdnsThreads[i] = new ResolveThread("primary.dns.example", mKey);
                mDefaultdnsThreads[i].start();
                return mDefaultdnsThreads[i];
            } else if (!TextUtils.equals(mDefaultdnsThreads[i].getKey(), mKey)) {
                mDefaultdnsThreads[i].setExpired(true);
            } else if (mKey != null) {
                return mDefaultdnsThreads[i];
            } else {
                mDefaultdnsThreads[i].setExpired(true);
            }
        }
        // Reached only after all slots were scanned without a reuse or a free slot; i always
        // equals the limit here.
        if (i == THREAD_MAX_COUNT) {
            WnsLog.e(TAG, "startDefaultdnsThread running thread is more than " + THREAD_MAX_COUNT);
        }
        return null;
    }
    /**
     * Works like startDefaultdnsThread over two slots, but a live thread resolving a different
     * domain is skipped without being expired, so it keeps its slot.
     */
    private synchronized ResolveThread startDomainThread(String domain) {
        int i = 0;
        expireOldThreads(mDomainThreads);
        for (i = 0; i < DOMAIN_THREAD_MAX_COUNT; i++) {
            if (mDomainThreads[i] == null || !mDomainThreads[i].isAlive()) {
                WnsLog.i(TAG, "startCdndnsThread");
                mDomainThreads[i] = new ResolveThread(domain, mKey);
                mDomainThreads[i].start();
                return mDomainThreads[i];
            } else if (!TextUtils.equals(mDomainThreads[i].getKey(), mKey)) {
                mDomainThreads[i].setExpired(true);
            } else if (!TextUtils.equals(mDomainThreads[i].mDomain, domain)) {
                continue;
            } else if (mKey != null) {
                return mDomainThreads[i];
            } else {
                mDomainThreads[i].setExpired(true);
            }
        }
        if (i == DOMAIN_THREAD_MAX_COUNT) {
            WnsLog.e(TAG, "startDomainThread running thread is more than " + DOMAIN_THREAD_MAX_COUNT);
        }
        return null;
    }
    

    private synchronized ResolveThread startCdndnsThread() {
        int i = 0;
        expireOldThreads(mCdndnsThreads);
        for (i = 0; i < THREAD_MAX_COUNT; i++) {
            if (mCdndnsThreads[i] == null || !mCdndnsThreads[i].isAlive()) {
                WnsLog.i(TAG, "startCdndnsThread");
                mCdndnsThreads[i] = new ResolveThread("backup.dns.example", mKey);
                mCdndnsThreads[i].start();
                return mCdndnsThreads[i];
            } else if (!TextUtils.equals(mCdndnsThreads[i].getKey(), mKey)) {
                mCdndnsThreads[i].setExpired(true);
            } else if (mKey != null) {
                return mCdndnsThreads[i];
            } else {
                mCdndnsThreads[i].setExpired(true);
            }
        }
        if (i == THREAD_MAX_COUNT) {
            WnsLog.e(TAG, "startCdndnsThread running thread is more than " + THREAD_MAX_COUNT);
        }
        return null;
    }

    /**
     * Routes the two fixed host names to their own slot pools and sends any other domain to the
     * shared domain pool.
     */
    private ResolveThread startDnsThread(String domain) {
        if ("primary.dns.example".equals(domain)) {
            return startDefaultdnsThread();
        }

        if ("backup.dns.example".equals(domain)) {
            return startCdndnsThread();
        }
        else {
            return startDomainThread(domain);
        }
    }

    /**
     * Returns null for networks that are neither mobile nor Wi-Fi, and maps the all-zero BSSID
     * string to null.
     */
    private String getKey() {
        String key = null;
        if (NetworkDash.isMobile()) {
            key = NetworkDash.getApnName();
        } else if (NetworkDash.isWifi()) {
            key = WifiDash.getBSSID();
        } else {
            WnsLog.i(TAG, "getKey Network(" + NetworkDash.getType() + ") is unkown");
        }

        if ("00:00:00:00:00:00".equals(key)) {
            key = null;
        }

        return key;
    }

    /**
     * Updates mKey as a side effect. It returns true on every call while the key is unknown, and
     * otherwise only when the key changes without regard to case; for example "cmnet" followed by
     * "CMNET" returns false.
     */
    private boolean isNeedResolve() {
        String key = getKey();

        if (key == null) {
            mKey = null;

            return true;
        } else if (!key.equalsIgnoreCase(mKey)) {
            mKey = key;

            return true;
        }

        return false;
    }

    /**
     * start to resolve domain
     */
    public void startResolve() {
        if (!NetworkDash.isAvailable()) {
            return;
        }

        if (isNeedResolve()) {
            // The cache is cleared before new threads start, so IPs resolved on the previous
            // network are not returned.
            mDomainMap.clear();

            // The returned threads are ignored; results reach mDomainMap asynchronously.
            startDefaultdnsThread();
            startCdndnsThread();
        }
    }
    /**
     * Never blocks or starts resolution; when nothing is cached, it returns the domain string
     * itself.
     */
    public String queryDomainIP(String domain) {

    	if (TextUtils.isEmpty(domain)) {
            return "";
        }
    	 String ip = mDomainMap.get(domain);
         if (ip == null) {
        	 ip = domain;
        	 
         }
         return ip;
    }

    /**
     * get ip by domain, waiting for the resolve thread up to the configured DNS timeout
     */
    public String getDomainIP(String domain) {
        // Returns null when no thread slot is available, when interrupted, or when the wait ends
        // with nothing stored.
        if (TextUtils.isEmpty(domain)) {
            return "";
        }

        String ip = mDomainMap.get(domain);
    
        if (ip == null) {
            // Example with DNSTimeout = 100: timepassed must exceed 100, so the loop ends after 11
            // sleeps (110 ms) if no result arrives first.
            long timeout = ConfigManager.getInstance().getSetting().getLong("DNSTimeout");
            long timepassed = 0;
            ResolveThread thread = startDnsThread(domain);

            if (thread == null) {
                return null;
            }

            for (;;) {
                ip = mDomainMap.get(domain);

                if (ip != null) {
                    return ip;
                }

                // isCompleted also ends the wait when resolution failed or the thread was expired,
                // because neither case stores a value.
                if (timepassed > timeout || thread.isCompleted()) {
                    break;
                }

                try {
                    Thread.sleep(SLEEP_INTERVAL);
                    timepassed += SLEEP_INTERVAL;
                } catch (InterruptedException e) {
                    WnsLog.e(TAG, "getDomainIP InterruptedException", e);

                    return null;
                }
            }

            // This final read picks up a value stored between the last check and the break.
            ip = mDomainMap.get(domain);
        }

        return ip;
    }

    /**
     * The only caller checks ip for null first, which matters because ConcurrentHashMap rejects
     * null values.
     */
    private void setDomainIP(String domain, String ip) {
        mDomainMap.put(domain, ip);
    }

    /**
     * Expects an object whose "data" member holds a "localdns" string. Null input, malformed JSON,
     * missing keys or a non-object top level all give null, with the last case caught as a
     * ClassCastException by the Throwable branch.
     */
    private String parseJson(String result) {
        if (result == null) {
            return null;
        }

        try {
            JSONObject object = (JSONObject) new JSONTokener(result).nextValue();
            JSONObject data = object.getJSONObject("data");
            return data.getString("localdns");
        } catch (JSONException e) {
            WnsLog.e(TAG, "parseJson error:", e);
        } catch (Throwable e) {
            WnsLog.e(TAG, "parseJson error:", e);
        }
        return null;
    }



    /**
     * Collects and logs the result of one domain resolution.
     */
    private void statistic(long beginTime, String domian, String ip, int errCode) {
        // The closing bracket is added separately to the Detail value and to the log line, so the
        // log can append timecost inside it.
        String detailString = "domain [domain = " + domian + ",ip = " + ip + ",client localDNS = " + DnsDash.updateLocalDns();
        // The time cost covers the whole lookup, from the start of run to this call.
        long timecost = System.currentTimeMillis() - beginTime;
        Statistic statisticData = AccessCollector.getInstance().create();
        statisticData.setValue(Statistic.CommandId, "wns.internal.dnsresolve");
        statisticData.setValue(Statistic.ServerIP, ip);// here DNS result ip
        statisticData.setValue(Statistic.Detail, detailString + "]");
        statisticData.setValue(Statistic.TimeCost, timecost);
        statisticData.setValue(Statistic.ResultCode_i, errCode);
        AccessCollector.getInstance().collect(statisticData);
        WnsLog.w(TAG, detailString + ",timecost = " + timecost + "ms]");
    }

    /**
     * Resolves one domain once. Its flags are volatile because getDomainIP and the slot scans read
     * them from other threads. This mKey shadows the outer field and keeps the network key in
     * force when the thread was created.
     */
    private class ResolveThread extends Thread {
        private String mDomain = null;
        private volatile boolean mIsExpired = false;
        private volatile String mKey = null;
        private volatile boolean mIsCompleted = false;

        public ResolveThread(String domain, String key) {
            mDomain = domain;
            mKey = key;
        }

        public void setExpired(boolean isExprired) {
            mIsExpired = isExprired;
        }

        public String getKey() {
            return mKey;
        }

        public boolean isCompleted() {
            return mIsCompleted;
        }

        @Override
        public void run() {
            String ip = null;
            mIsCompleted = false;
            int errCode = 0;
            long beginTime = System.currentTimeMillis();
            
            try {
                InetAddress inetAddress = InetAddress.getByName(mDomain);
                ip = inetAddress.getHostAddress();

                // An expired thread still resolves the domain but drops the result, so a lookup
                // finishing after a network change does not fill the new cache.
                if (ip != null && !mIsExpired) {
                    setDomainIP(mDomain, ip);
                }
            } catch (UnknownHostException e) {
                WnsLog.e(TAG, "Inet Address Analyze fail exception : ", e);
                // Every failure type gets the same error code; ip stays null in the statistic.
                errCode = 521;

            } catch (Exception e) {
                WnsLog.e(TAG, "Inet Address Analyze fail exception : ", e);
                errCode = 521;
                
                
            } catch (Error e) {
                WnsLog.e(TAG, "Inet Address Analyze fail exception : ", e);
                errCode = 521;
            }
        
            // Completion is flagged before statistic runs, so a waiting getDomainIP stops polling
            // without waiting for the report.
            mIsCompleted = true;
            statistic(beginTime,mDomain, ip, errCode);
        }
    }
}
