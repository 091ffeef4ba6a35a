/*
 * Keeps two kinds of deduplication state for push handling: the last push time per key, stored
 * through Option, and per uin a list of recently seen message AddTimes, held in memory and
 * serialized to a file in the app files directory. A uin's list is loaded from its file on first
 * use and rewritten each time a new AddTime is added. Every public method is synchronized, which
 * also guards pushCacheMap.
 */
package com.tencent.wns.data.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.ProcessUtils;
import com.tencent.base.util.Singleton;
import com.tencent.wns.data.Option;
import com.tencent.wns.debug.WnsTracer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PushFilter {
    private static final String TAG = "PushFilter";

    private static final String PUSH_TIME_KEY_PREFIX = "push_time";

    /**
     * The process name is part of the file name, so each process keeps its own cache file, e.g.
     * push_time_cache_<process name>_123 for uin 123.
     */
    private static final String PUSH_TIME_CACHE_KEY_PREFIX = PUSH_TIME_KEY_PREFIX
            + "_cache_" + ProcessUtils.myProcessName(Global.getApplicationContext()) + "_";

    private Map<Long, LinkedList<Long>> pushCacheMap = new HashMap<Long, LinkedList<Long>>();

    private static final Singleton<PushFilter> singleton = new Singleton<PushFilter>() {
        @Override
        protected PushFilter create() {
            return new PushFilter();
        }
    };

    public static PushFilter getInstance() {
        return singleton.get();
    }

    private PushFilter() {
    }

    public synchronized long getPushTime(String uin) {

        long pushTime = Option.getLong(getPushTimeKey(uin), 0);
        // A zero result triggers a one-time migration from the legacy wns_data preference: e.g. a
        // legacy value 5000 is copied under this key and the legacy entry removed, so only the
        // first key read afterwards receives it.
        if (pushTime == 0) {
            WnsTracer.autoTrace(4, TAG, "check key 'pushTime'", null);
            SharedPreferences sp = Global.getContext().getSharedPreferences("wns_data", Context.MODE_PRIVATE);
            pushTime = sp.getLong("pushTime", 0);

            if (pushTime > 0) {
                // 迁移数据，保证uin产品时间戳都是正常的
                setPushTime(uin, pushTime);
                sp.edit().remove("pushTime").commit();
            }
        }
        WnsTracer.autoTrace(4, TAG, "getPushTime pushTime = " + pushTime + ",uin=" + uin, null);
        return pushTime;
    }

    public synchronized void setPushTime(String uin, long time) {
        WnsTracer.autoTrace(4, TAG, "set pushTime = " + time + ",uin=" + uin, null);

        Option.putLong(getPushTimeKey(uin), time).commit();
    }

    private String getPushTimeKey(String uin) {
        // For key 123WnsShare this gives push_time_123WnsShare.
        return PUSH_TIME_KEY_PREFIX + "_" + uin;
    }

    @SuppressWarnings("unchecked")
    public synchronized void addPush(long uin, long addTime) {
        try {
            LinkedList<Long> pushCache = getPushCache(uin);
            if (!pushCache.contains(addTime)) {
                pushCache.add(addTime);
                // Keeps at most 100 entries: adding the 101st removes the oldest, since entries
                // are appended in arrival order. A value already present changes nothing and skips
                // the file write.
                if (pushCache.size() > 100) {
                    pushCache.remove(0); // remove first
                }
                saveCacheToFile(uin, pushCache);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean pushExist(long uin, long addTime) {
        try {
            List<Long> pushCache = getPushCache(uin);
            return pushCache.contains(addTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // On any error the AddTime is treated as not seen.
        return false;
    }

    @SuppressWarnings("unchecked")
    private LinkedList<Long> getPushCache(long uin) {
        LinkedList<Long> pushCache = pushCacheMap.get(uin);
        if (pushCache == null) {
            pushCache = readCacheFromFile(uin);

            // A missing files directory or an unreadable file yields an empty list, which is
            // cached so the file is not read again for this uin.
            if (pushCache == null) {
                pushCache = new LinkedList<Long>();
            }
            pushCacheMap.put(uin, pushCache);
        }
        return pushCache;
    }

    @SuppressWarnings("unchecked")
    private LinkedList<Long> readCacheFromFile(long uin) {
        try {
            File saveFile = getSaveFile(uin);
            if (saveFile == null) {
                return null;
            }
            return (LinkedList<Long>) FileUtils.readObjFromFile(saveFile);
        } catch (Exception e) {
            WnsTracer.autoTrace(16, TAG, "", e);
        }
        return null;
    }

    private void saveCacheToFile(long uin, LinkedList<Long> pushCache) {
        File saveFile = getSaveFile(uin);
        if (saveFile != null) {
            FileUtils.writeObj2File(saveFile, pushCache);
        }
    }

    private File getSaveFile(long uin) {
        File filesDir = Global.getApplicationContext().getFilesDir();
        return (filesDir == null) ? null : new File(filesDir,
                PUSH_TIME_CACHE_KEY_PREFIX + uin);
    }
}
