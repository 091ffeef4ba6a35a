/*
 * Uploads a file to a report server in pieces of 512 KB, each wrapped in a WnsCmdReportLog,
 * WUP-encoded, passed through a LogReportRequest and sent by POST. uploadFile reads the pieces and
 * stops at the first piece that fails or when the network type changes. sendPassiveData builds one
 * packet per piece, and doSend tries the main server and then the backup. doAutoWapSend chooses a
 * direct or proxied connection and records the one that worked in the static proxyMode, which all
 * uploads share, so later uploads skip the probe.
 */
package com.tencent.wns.service.upload;

import QMF_LOG.LogInfo;
import QMF_LOG.WnsCmdReportLog;

import com.tencent.base.data.Convert;
import com.tencent.base.os.Http;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.NetworkType;
import com.tencent.base.util.DataUtils;
import com.tencent.wns.data.protocol.LogReportRequest;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.util.WupTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WnsUploader {
    
    private static final String TAG = "WnsUploader";

    /**
     * Once set to Direct or ViaProxy, nothing in this class sets it back to NeverTry; volatile
     * lets pool threads see the update.
     */
    private static volatile Http.HttpProxyMode proxyMode = Http.HttpProxyMode.NeverTry;
    
    /**
     * 524,288 bytes. A 1,200,000-byte file goes as three pieces at offsets 0, 524,288 and
     * 1,048,576, the last one 151,424 bytes long.
     */
    private static final int PIECE_SIZE = 512 * 1024; 

    /**
     * Every path returns true, so the result arrives only through the callback. An empty file with
     * a callback gets false synchronously; with a null callback it still schedules uploadFile,
     * which returns false.
     */
    public static boolean uploadFileAsync(final long uin, final String svr, final File file, final String title, final String content, final String category, final String backupSvr, final UploadCallback callback) {
        if((file == null || !file.exists() || file.length() == 0) && callback != null) {
            callback.onComplete(false);
            return true;
        }

        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A batch id of 0 and an empty attach string make uploadFile generate its own
                // batch id.
                boolean resu = WnsUploader.uploadFile(uin, svr, file, title, content, category, backupSvr, 0L, "");
                if(callback != null){
                    callback.onComplete(resu);
                }
            }
        });
        return true;
    }
    
    /**
     * Returns true only if every piece is sent successfully.
     */
    public static boolean uploadFile(long wid, String svr, File file, String title, String content, String category, String backupSvr, long batchId, String attachInfo) {
        if(file == null || !file.exists() || file.length() == 0) {
			return false;
		}

		long fileSize = file.length();
		BufferedInputStream bis = null;
		if(batchId == 0)
		{
			// Seconds since the epoch, shared by every piece of this file so they carry the same
			// batch id.
			batchId = System.currentTimeMillis() / 1000;//seconds
		}
		WnsLog.w(TAG, "upload batchId = " + batchId);
		
		byte[]buffer = new byte[PIECE_SIZE];
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			int readLen = 0;
			long curOffset = 0;
			boolean resu = false;
			NetworkType type = NetworkDash.getType();
            // The type is captured once; any later difference in the loop aborts the upload with
            // false.
            type = (type == null ? NetworkType.NONE : type);
			while(-1 != (readLen = bis.read(buffer, 0, buffer.length)))
			{
			    if(type != NetworkDash.getType()){
			        // change network.
			        return false;
			    }
			    // The copy is trimmed to readLen, so the last short piece carries only the bytes
			    // actually read.
			    byte[]data = new byte[readLen];
				System.arraycopy(buffer, 0, data, 0, data.length);
				resu = sendPassiveData(svr, backupSvr, wid, data, data.length, title, content, category, batchId, attachInfo, fileSize, curOffset);
				if(!resu)
				{
					return resu;
				}
				// Advanced only after a successful send, so it always marks the start of the next
				// piece.
				curOffset += readLen;
			}
			
			return resu;
		} catch (IOException e) {
			// An IO error yields false; the finally block closes the stream on every exit,
			// including the early returns in the loop.
			WnsTracer.autoTrace(8, TAG, "", e);
			return false;
		} finally{
		    DataUtils.closeDataObject(bis);
		}
    }
    
	/**
	 * Each call sends exactly one LogInfo holding the piece bytes and its offset, while total_size
	 * carries the whole file length.
	 */
	private static boolean sendPassiveData(String svr, String backupSvr, long wid, byte[]data, int len, String title, String content, String category, long batchId, String attachInfo, long fileSize, long curOffset) {
        try{
            WnsCmdReportLog reportLog = new WnsCmdReportLog();
            reportLog.loglist = new ArrayList<LogInfo>();
            
            LogInfo info =  new LogInfo();
            info.time = 0;
            info.hint1 = 0;
            info.hint2 = 0;
            info.loglevel = 0;
            info.log_detail = "";
            info.log_binary_detail = data;
            info.offset = (int)curOffset;
            reportLog.loglist.add(info);
            reportLog.plat = 2;

            reportLog.size = reportLog.loglist.size();
            reportLog.sUID = Convert.bytesToASCIIString(reportLog.UID);
            
            reportLog.sFeedbackTitle = title;
            reportLog.sFeedback = content;
            reportLog.category = category;

            reportLog.total_size = (int) fileSize;
            reportLog.attach_info = attachInfo;
            reportLog.batchid = batchId;
            
            // The bytes returned by executeRequest are what gets posted.
            LogReportRequest request = new LogReportRequest(wid, WupTool.encodeWup(reportLog), true, false);
            byte[] buffer = request.executeRequest(0, true);

            return doSend(svr, backupSvr, "POST", buffer);
        }catch(Exception e){
            WnsTracer.autoTrace(8, TAG, "", e);
            return false;
        }
    }

    /**
     * The backup is tried only when the primary fails and a backup URL was given.
     */
    private static boolean doSend(String url, String backupSvr, String method, byte[] reportData){
        boolean resu = doAutoWapSend(url, null, method, reportData);
        
        if(!resu && backupSvr != null){
            resu = doAutoWapSend(backupSvr, null, method, reportData);
        }

        return resu;
    }
    
    /**
     * In NeverTry mode a direct request is tried first, and success pins Direct. On failure, and
     * only on a WAP network, the default proxy is tried, and success pins ViaProxy. If both fail
     * the mode stays NeverTry, so the next call probes again. Every request uses 60,000 ms
     * timeouts.
     */
    private static boolean doAutoWapSend(String serverUrl, String redirectHost, String method, byte[] reportData) {
        boolean resu = false;

        switch (proxyMode) {
        case NeverTry:
            resu = Http.isSuccess(Http
                    .doRequest(serverUrl, method, reportData, false, null, 60000, 60000, redirectHost));
            if (resu) {
                proxyMode = Http.HttpProxyMode.Direct;
            } else {
                if (NetworkDash.isWap()) {
                    resu = Http.isSuccess(Http.doRequest(serverUrl, method, reportData, false,
                            Http.HttpProxy.Default, 60000, 60000, redirectHost));
                    if (resu) {
                        proxyMode = Http.HttpProxyMode.ViaProxy;
                    }
                }
            }
            break;
        case Direct:
            resu = Http
                    .isSuccess(Http.doRequest(serverUrl, method, reportData, false, null, 60000, 60000, redirectHost));
            break;
        case ViaProxy:
            resu = Http.isSuccess(Http.doRequest(serverUrl, method, reportData, false,
                    Http.HttpProxy.Default, 60000, 60000, redirectHost));
            break;
        default:
            break;
        }

        return resu;
    }
    
}
