/*
 * Uploads the trace log for a time range on a background thread. The send methods or constructors
 * store the request and normalize the range with checkTimespan, and start queues the object on the
 * shared thread pool. run asks the tracer for a log file ending at endTime and spanning the range
 * length, uploads it through WnsUploader.uploadFile, and reports the outcome to the optional
 * callback. The eight-argument form leaves title, content, category and listener null, so no
 * completion is reported for it.
 */
package com.tencent.wns.service.upload;

import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;

import java.io.File;

public class WnsTraceUpload implements Runnable
{
    private static final String TAG = "TraceSender";

    public static void send(long uin, String serverUrl, String backupServerUrl, long startTime, long endTime, int level, long batchid, String attachInfo)
    {
        // Returns at once; the upload happens later on a pool thread and its result is not
        // reported to this caller.
        new WnsTraceUpload(uin, serverUrl, backupServerUrl, startTime, endTime, level, batchid, attachInfo).start();
    }

    public static void send(long uin, String serverUrl, String backupServerUrl, long startTime, long endTime, int level, String title, String content, int sendSize, String category, long batchid, String attachInfo, UploadCallback listener)
    {
        // This overload is the only entry point that takes a title, content, category or callback.
        new WnsTraceUpload(uin, serverUrl, backupServerUrl, startTime, endTime, level, title, content, sendSize, category, batchid, attachInfo, listener).start();
    }

    private long uin = 999;
    private String serverUrl;
    private String backupServerUrl;
    private long startTime = -1;
    private long endTime = -1;
    private int level = -1;
    private String title;
    private String content;
    private String category;
    private UploadCallback listener;
    /**
     * A batchid of 0 makes WnsUploader.uploadFile use the current time in seconds instead.
     */
    private long batchid = 0;
    private String attachInfo;

    public WnsTraceUpload(long uin, String serverUrl, String backupServerUrl, long startTime, long endTime, int level, long batchid, String attachInfo)
    {
        this.uin = uin;
        this.serverUrl = serverUrl;
        this.backupServerUrl = backupServerUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.batchid = batchid;
        this.attachInfo = attachInfo;
        // Normalizing here lets the getters and run see the adjusted range from the start.
        checkTimespan();
    }

    public WnsTraceUpload(long uin, String serverUrl, String backupServerUrl, long startTime, long endTime, int level, String title, String content, int sendSize, String category, long batchid, String attachInfo, UploadCallback listener)
    {
        this.uin = uin;
        this.serverUrl = serverUrl;
        this.backupServerUrl = backupServerUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.title = title;
        this.content = content;
        this.listener = listener;
        this.category = category;
        this.batchid = batchid;
        this.attachInfo = attachInfo;
        checkTimespan();
    }

    /**
     * The swap runs before the defaults, so a reversed pair with a positive end is ordered first.
     * A non-positive end becomes now, and a non-positive start becomes one day before end. For
     * example, (0, 0) gives [now - 86,400,000, now].
     */
    private void checkTimespan()
    {
        // The swap needs a positive end: for (5000, 0) no swap happens, end becomes now, and start
        // stays 5000.
        if (endTime > 0 && startTime > endTime)
        {
            long temp = startTime;
            startTime = endTime;
            endTime = temp;
        }

        if (endTime > System.currentTimeMillis())
        {
        }
        if (endTime <= 0)
        {
            endTime = System.currentTimeMillis();
        }
        if (startTime <= 0)
        {
            startTime = endTime - 24 * 60 * 60 * 1000L;
        }
    }

    public void start()
    {
        // Only queues the work; run executes later on a pool thread, reading whatever field values
        // are set by then.
        WnsThreadPool.getInstance().execute(this);
    }

    @Override
    public void run()
    {
        WnsLog.i(TAG, "BEGIN TraceUpload of " + getUin() + " with SERVER = " + serverUrl);
        // The file is chosen by end time and span length. With the default (0, 0) range the span
        // is 86,400,000 ms ending now, and abs keeps the span non-negative if setters later leave
        // start after end.
        File file = WnsTracer.prepareReportLogFileByTime(getEndTime(), Math.abs(getEndTime() - getStartTime()));
        WnsLog.i(TAG, String.format("Upload LogTime from [%s] to [%s]", WnsTracer.printTimeStr(getEndTime()), WnsTracer.printTimeStr(getStartTime())));
        // A null, missing or empty file counts as failure: nothing is sent and the callback
        // receives false.
        if ((file != null) && (file.exists()) && (file.length() != 0))
        {
            // Blocks this pool thread until every piece is sent or one fails; the result is what
            // the callback receives.
            boolean resu = WnsUploader.uploadFile(uin, getServerUrl(), file, title, content, category, getBackupServerUrl(), getBatchid(), getAttachInfo());
            if (listener != null)
            {
                listener.onComplete(resu);
            }
        }
        else
        {
            // The file can be null here, in which case the log shows "null".
            WnsLog.e(TAG, "END TraceUpload of " + getUin() + " With File Error : " + file);
            if (listener != null)
            {
                listener.onComplete(false);
            }
        }
    }

    public long getUin()
    {
        return uin;
    }

    public void setUin(long uin)
    {
        this.uin = uin;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public String getBackupServerUrl()
    {
        return backupServerUrl;
    }

    public void setBackupServerUrl(String backupServerUrl)
    {
        this.backupServerUrl = backupServerUrl;
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Setters do not re-run checkTimespan, so values set after construction are used as given.
     */
    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public long getBatchid()
    {
        return batchid;
    }

    public void setBatchid(long batchid)
    {
        this.batchid = batchid;
    }

    public String getAttachInfo()
    {
        return attachInfo;
    }

    public void setAttachInfo(String attachInfo)
    {
        this.attachInfo = attachInfo;
    }
}
