/*
 * Collects a time window of trace log and uploads it on a background thread. A static send builds
 * an instance, whose constructor normalizes the window through checkTimespan, and start hands it
 * to the shared thread pool. run then asks WnsTracer for a report file covering the window, passes
 * it to WnsUploader.uploadFile and reports the outcome to the optional callback. The setters
 * change fields after that normalization without rerunning it, so values set later reach run
 * unchecked.
 */
package com.tencent.wns.service.upload;

import com.tencent.base.os.WnsThreadPool;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;

import java.io.File;

public class WnsTraceUpload implements Runnable {

    private static final String TAG = "TraceSender";

    /**
     * This overload passes no title, content, category or callback, so the caller never learns
     * whether the upload worked.
     */
    public static void send(final long wid, final String serverUrl, final String backupServerUrl, final long startTime, final long endTime, final int level, final long batchid, final String attachInfo) {
        new WnsTraceUpload(wid, serverUrl, backupServerUrl, startTime, endTime, level, batchid, attachInfo).start();
    }
    
    public static void send(final long wid, final String serverUrl, final String backupServerUrl, final long startTime, final long endTime, final int level, 
            String title, String content, int sendSize, String category, final long batchid, final String attachInfo, final UploadCallback listener) {
        new WnsTraceUpload(wid, serverUrl, backupServerUrl, startTime, endTime, level, title, content, sendSize, category, batchid, attachInfo, listener).start();
    }
    
    private long wid = 999;
    private String serverUrl;
    private String backupServerUrl;
    private long startTime = -1;
    private long endTime = -1;
    private int level = -1;
    private long batchid = 0;
    private String attachInfo;
    
    private UploadCallback listener;
    private String title;
    private String content;
    private String category;
    
    public WnsTraceUpload(final long wid, final String serverUrl, final String backupServerUrl, final long startTime, long endTime, final int level, final long batchid, final String attachInfo) {
        this.wid = wid;
        this.serverUrl = serverUrl;
        this.backupServerUrl = backupServerUrl;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
        this.batchid = batchid;
        this.attachInfo = attachInfo;
        this.checkTimespan();
    }

    public WnsTraceUpload(final long wid, final String serverUrl, final String backupServerUrl, final long startTime, long endTime, final int level, 
            String title, String content, int sendSize, String category, final long batchid, final String attachInfo, final UploadCallback listener) {
        this.wid = wid;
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
        this.checkTimespan();
    }
    
    /**
     * Puts the window in order and fills gaps: a reversed pair is swapped only when the end is
     * positive, a non-positive end becomes now, and a non-positive start becomes one day before
     * the end. Example: start 0 and end 0 give end = now and start = now − 86,400,000 ms; start
     * 5000 and end -1 skip the swap, so end becomes now and start stays 5000.
     */
    private void checkTimespan() {
        if(endTime > 0 && startTime > endTime){
            long temp = startTime;
            startTime = endTime;
            endTime = temp;
        }
        if(endTime > System.currentTimeMillis()){
        }
        if(endTime <= 0){
            endTime = System.currentTimeMillis();
        }
        if(startTime <= 0){
            // 24 * 3600 * 1000 is 86,400,000, which fits in an int, so the product does not
            // overflow before it is widened to long.
            startTime = endTime - 24 * 3600 * 1000;
        }
    }
    
    /**
     * Returns at once; run executes later on a pool thread.
     */
    public void start() {
        WnsThreadPool.getInstance().execute(this);
    }
    
    public void run() {
        WnsLog.i(TAG, "BEGIN TraceUpload of " + this.getUin() + " with SERVER = " + this.serverUrl);
        // The file is chosen by its end time and the length of the span, and Math.abs keeps that
        // length non-negative even if the setters reordered the times after construction.
        File file = WnsTracer.prepareReportLogFileByTime(this.getEndTime(), Math.abs(this.getEndTime() - this.getStartTime()));
        WnsLog.i(TAG, String.format("Upload LogTime from [%s] to [%s]", WnsTracer.printTimeStr(this.getEndTime()), WnsTracer.printTimeStr(this.getStartTime())));

        // A missing or empty file counts as failure, and the listener hears false before any
        // network work is done.
        if(file == null || !file.exists() || file.length() == 0) {
            WnsLog.e(TAG, "END TraceUpload of " + this.getUin() + " With File Error : " + file);
            if(this.listener != null){
                this.listener.onComplete(false);
            }
            return;
        }
        
        // With the short constructor, title, content and category are null, and a batchid of 0
        // lets uploadFile generate a batch id.
        boolean resu = WnsUploader.uploadFile(this.wid, this.getServerUrl(), file, this.title, this.content, this.category, this.getBackupServerUrl(), this.getBatchid(), this.getAttachInfo());
        
        if(this.listener != null){
            this.listener.onComplete(resu);
        }
    }
    
    public long getUin() {
        return wid;
    }

    public void setUin(long wid) {
        this.wid = wid;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getBackupServerUrl() {
        return backupServerUrl;
    }

    public void setBackupServerUrl(String backupServerUrl) {
        this.backupServerUrl = backupServerUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

	public long getBatchid() {
		return batchid;
	}

	public void setBatchid(long batchid) {
		this.batchid = batchid;
	}

	public String getAttachInfo() {
		return attachInfo;
	}

	public void setAttachInfo(String attachInfo) {
		this.attachInfo = attachInfo;
	}
}
