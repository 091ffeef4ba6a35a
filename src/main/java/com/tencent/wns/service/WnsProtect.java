/*
 * Counts process restarts inside a sliding time window and triggers safe mode when too many fall
 * inside it. check loads ascending restart timestamps from a private app file through Java
 * serialization, drops entries older than restartTime minus the threshold, appends the new time
 * and writes the list back. When the list reaches the configured maximum, the file and the
 * in-memory list are emptied before safe mode is triggered, so counting restarts from zero.
 * saveHistory and loadHistory log failures instead of throwing, so check always completes.
 */
package com.tencent.wns.service;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.safemode.SafeModeConst;
import com.tencent.safemode.SafeModeManagerClient;
import com.tencent.wns.debug.WnsLog;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedList;

public class WnsProtect
{
    private static final String TAG = "WnsProtect";
    private static final String mFileName = "restartHistory";

    /**
     * 检查是否需要进入安全模式
     */
    public static void check(long restartTime)
    {
        long restartDurationThreshold = SafeModeManagerClient.getInstance().getRestartDurationThreshold();
        long restartMaxTimes = SafeModeManagerClient.getInstance().getRestartMaxTimes();

        // A zero threshold turns the feature off: nothing is loaded, recorded or written.
        if (restartDurationThreshold == 0)
        {
            // do nothing
            return;
        }

        /*
         * 从文件加载数据到内存
         */
        LinkedList<Long> historyList = loadHistory();

        /*
         * 也许第一次加载，则新建一个链表
         */
        if (historyList == null)
        {
            historyList = new LinkedList<Long>();
        }

        /*
         * 链表为空时，直接添加记录
         */
        if (historyList.size() == 0)
        {
            // The first entry needs no trimming, and it is saved without being compared to
            // restartMaxTimes.
            historyList.add(Long.valueOf(restartTime));
            // 保存
            saveHistory(historyList);
            return;
        }

        /*
         * 当前时间小于链表的尾部时间，有可能用户调整时间
         */
        if (restartTime < historyList.get(historyList.size() - 1).longValue())
        {
            // 清空
            clear();
            // The current restart is not recorded either, so the next check starts from an empty
            // history.
            return;
        }

        /*
         * 删除超出时间范围的记录
         */
        long timeToFind = restartTime - restartDurationThreshold;
        // The cutoff is the oldest time still inside the window; for restartTime 1000 and
        // threshold 300 it is 700, and entries before it are dropped below.
        WnsLog.w(TAG, "restartTime = " + restartTime + ", restartDurationThreshold" + restartDurationThreshold);

        /*
         * 小于链表的首部，直接不处理即可
         */
        if (timeToFind > historyList.get(0).longValue())
        {
            // 位于链表尾部时，直接删除
            if (timeToFind >= historyList.get(historyList.size() - 1).longValue())
            {
                // The cutoff is at or past the newest entry, so every stored time lies outside the
                // window.
                historyList.clear();
            }
            else
            {
                // 二分查找定位边界
                int index = Collections.binarySearch(historyList, Long.valueOf(timeToFind));
                // Example: list [500, 650, 700, 900] with cutoff 700 gives index 2, so 500 and 650
                // are removed and 700 stays, since an entry equal to the cutoff counts as inside.
                if (index >= 0)
                {
                    // 有精确匹配
                    for (int i = 0; i < index; i++)
                    {
                        // remove() takes from the head, which holds the oldest time because
                        // entries are only ever appended in ascending order.
                        historyList.remove();
                    }
                }
                else
                {
                    // -index - 1 is the insertion point, which equals the number of entries
                    // smaller than the cutoff; cutoff 680 on [500, 650, 700, 900] gives -3, so two
                    // are removed.
                    for (int i = 0; i < -index - 1; i++)
                    {
                        historyList.remove();
                    }
                }
            }
        }

        // With restartMaxTimes 3, the trimmed example [700, 900] plus 1000 reaches size 3 and
        // enters safe mode below.
        historyList.add(Long.valueOf(restartTime));

        /*
         * 进入安全模式
         */
        if (historyList.size() >= restartMaxTimes)
        {
            // 清空
            clear();
            // The list too, as it is saved below if triggerSafeMode returns without a kill.
            historyList.clear();
            // 进入安全模式
            SafeModeManagerClient.getInstance().triggerSafeMode(SafeModeConst.DisplayBit.ALL_OP, SafeModeConst.SafeModeScene.START_CRASH_NATIVE);
        }

        // 保存
        saveHistory(historyList);
    }

    /**
     * Overwrites the file with an empty list rather than deleting it, so the next load reads an
     * empty history.
     */
    public static void clear()
    {
        saveHistory(new LinkedList<Long>());
    }

    /**
     * Replaces the whole file with the given list. Errors are only logged, so callers cannot tell
     * whether the write happened.
     */
    private static void saveHistory(LinkedList<Long> historyList)
    {

        ObjectOutputStream objectOut = null;
        Context context = Global.getApplicationContext();
        if (context == null)
        {
            WnsLog.e(TAG, "saveHistory() Global.getApplicationContext() == null");
            return;
        }

        try
        {
            // MODE_PRIVATE opens the file for overwrite, so the old history is replaced rather
            // than appended to.
            FileOutputStream of = context.openFileOutput(mFileName, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(new BufferedOutputStream(of));

            objectOut.writeObject(historyList);
        }
        catch (Exception e)
        {
            WnsLog.e(TAG, "writeObject Exception", e);
        }

        try
        {
            if (objectOut != null)
            {
                // Closing also flushes the BufferedOutputStream; until then the serialized bytes
                // may not have reached the file.
                objectOut.close();
            }
        }
        catch (Exception e)
        {
            WnsLog.e(TAG, "closeObject Exception", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static LinkedList<Long> loadHistory()
    {
        // Starts empty so that every failure path returns a usable, non-null list.
        LinkedList<Long> list = new LinkedList<Long>();
        ObjectInputStream objectIn = null;
        Context context = Global.getApplicationContext();
        if (context == null)
        {
            WnsLog.e(TAG, "loadHistory() Global.getApplicationContext() == null");
            return list;
        }

        FileInputStream fis;
        try
        {
            fis = context.openFileInput(mFileName);
        }
        catch (FileNotFoundException e)
        {
            WnsLog.e(TAG, "loadHistory() FileNotFoundException");
            // A missing file is the normal first-run case and yields an empty history.
            return list;
        }

        try
        {
            objectIn = new ObjectInputStream(fis);
            // The cast checks only the LinkedList type at runtime; a file holding some other
            // object throws ClassCastException, which the catch below handles.
            list = (LinkedList<Long>) objectIn.readObject();
            if (list == null)
            {
                list = new LinkedList<Long>();
                return list;
            }
        }
        catch (Exception e)
        {
            WnsLog.e(TAG, "loadHistory() readObject Exception", e);
            // An unreadable or corrupt file is deleted so later loads stop failing on it, and the
            // list stays empty.
            context.deleteFile(mFileName);
        }
        finally
        {
            try
            {
                if (objectIn != null)
                {
                    objectIn.close();
                }
                else
                {
                    // If the ObjectInputStream constructor threw, only the raw file stream exists,
                    // so it is closed directly.
                    fis.close();
                }
            }
            catch (Exception e)
            {
                WnsLog.e(TAG, "closeObject Exception", e);
            }
        }
        return list;
    }
}
