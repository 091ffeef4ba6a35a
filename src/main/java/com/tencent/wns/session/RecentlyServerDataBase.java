/*
 * Keeps the remembered servers per network key in a HashMap. The map is loaded from a private app
 * file named by mFileName when the singleton is first created, and the whole file is rewritten on
 * every setData. Before each write, entries older than EXPIRE_TIME are dropped. Without an
 * application context the map lives only in memory; an unreadable file is deleted and replaced by
 * an empty map.
 */
package com.tencent.wns.session;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.Singleton;
import com.tencent.wns.debug.WnsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RecentlyServerDataBase {

    private static final String TAG = "RecentlyServerDataBase";
    /**
     * 90 × 24 × 3600 × 1000 = 7,776,000,000 ms.
     */
    private static final long EXPIRE_TIME = 7776000000L; // 90天

    private String mFileName = "ipmap";
    private HashMap<String, RecentlyServerData> mRecentlyServerProfileMap = new HashMap<String, RecentlyServerData>();

    private RecentlyServerDataBase() {
        loadHashMap();
    }

    /**
     * The instance is created on the first getInstance, and its constructor reads the file at that
     * time.
     */
    private static final Singleton<RecentlyServerDataBase> singleton = new Singleton<RecentlyServerDataBase>() {

        @Override
        protected RecentlyServerDataBase create() {
            return new RecentlyServerDataBase();
        }
    };

    public static RecentlyServerDataBase getInstance() {
        return singleton.get();
    }


    /**
     * 根据键值 返回RecentlyServerData
     */
    public RecentlyServerData getData(String key) {
        return mRecentlyServerProfileMap.get(key);
    }

    /**
     * 加入Map，同步本地文件
     */
    public void setData(String key, RecentlyServerData recentlyServerData) {
        // put replaces any earlier entry for the same key, and the file is written before this
        // returns.
        mRecentlyServerProfileMap.put(key, recentlyServerData);
        // 更新
        saveHashMap();
    }

    private boolean saveHashMap() {
        WnsLog.i(TAG, "saveHashMap");

        // Expiry runs only before a write, so stale entries never reach the file, but they are not
        // dropped at load.
        removeExpireData();

        Context context = Global.getApplicationContext();
        if (context == null) {
            WnsLog.e(TAG, "saveHashMap() Global.getApplicationContext() == null");
            return false;
        }
        // getFileStreamPath resolves inside getFilesDir, so save and load use the same file.
        FileUtils.writeObj2File(context.getFileStreamPath(mFileName), mRecentlyServerProfileMap);

        print();

        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean loadHashMap() {
        WnsLog.i(TAG, "loadHashMap");
        Context context = Global.getApplicationContext();
        if (context == null) {
            WnsLog.e(TAG, "loadHashMap() Global.getApplicationContext() == null");
            return false;
        }

        try {
            // Unchecked cast; a value of another type fails in print() below, and the catch then
            // drops the file and the map.
            mRecentlyServerProfileMap =
                    (HashMap<String, RecentlyServerData>) FileUtils.readObjFromFile(new File(
                            context.getFilesDir(), mFileName));

            // A missing or empty file reads as null; the map starts empty and the method returns
            // false.
            if (mRecentlyServerProfileMap == null) {
                mRecentlyServerProfileMap = new HashMap<String, RecentlyServerData>();
                return false;
            }

            print();

            return true;
        } catch (Exception e) {
            WnsLog.e(TAG, "loadHashMap() readObject Exception", e);
            // The unreadable file is deleted so the next start does not fail on it again.
            context.deleteFile(mFileName);
            mRecentlyServerProfileMap = new HashMap<String, RecentlyServerData>();
            return false;
        }
    }

    /**
     * 删除过期的最新保存IP地址
     */
    private void removeExpireData() {
        Set<String> keySet = null;
        try {
            // Keys are collected first and removed afterwards, since removing while iterating the
            // key set would throw ConcurrentModificationException.
            ArrayList<String> ExpireKeylst = new ArrayList<String>();
            keySet = mRecentlyServerProfileMap.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String key = it.next();
                RecentlyServerData data = mRecentlyServerProfileMap.get(key);
                // The comparison is strict, so an entry exactly 90 days old is kept; one older by
                // 1 ms is removed.
                if (data != null && (System.currentTimeMillis() - data.getTimeStamp() > EXPIRE_TIME)) {
                    ExpireKeylst.add(key);
                }
            }

            for (String key : ExpireKeylst) {
                RecentlyServerData data = mRecentlyServerProfileMap.remove(key);
                WnsLog.i(TAG, "removeExpireData key = " + key + ",value = " + data);
            }

            ExpireKeylst.clear();
        } catch (ClassCastException e) {
            WnsLog.w(TAG, "", e);
        }
    }

    /**
     * Logs every non-null entry. Reading each value here is where a wrongly typed loaded map first
     * fails.
     */
    private void print() {
        Set<String> keySet = mRecentlyServerProfileMap.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String key = it.next();
            RecentlyServerData data = mRecentlyServerProfileMap.get(key);
            if (data != null) {
                WnsLog.i(TAG, "mRecentlyServerProfileMap key = " + key + ",value = " + data);
            }
        }
    }
}
