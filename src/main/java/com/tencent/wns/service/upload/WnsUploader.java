/*
 * Uploads files to a log server in pieces over HTTP and reports each outcome to access statistics.
 * uploadFile reads the file in 512 KB pieces and wraps each one in a log report request carrying
 * the total size and the piece's offset. It sends each request through doSend, which tries the
 * main server and then the backup, and it stops at the first failed piece or when the network type
 * changes. doAutoWapSend records in a static proxy mode, shared by all threads, whether a direct
 * or a proxied request worked first, and later requests use only that route. Each thread's last
 * HTTP code is kept in a thread-local for reporting.
 */
package com.tencent.wns.service.upload;

import android.text.TextUtils;

import com.tencent.base.data.Convert;
import com.tencent.base.os.Device;
import com.tencent.base.os.Http;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.NetworkType;
import com.tencent.base.util.DataUtils;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Const;
import com.tencent.wns.data.protocol.LogReportRequest;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.jce.QMF_LOG.LogInfo;
import com.tencent.wns.jce.QMF_LOG.WnsCmdReportLog;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.util.WupTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WnsUploader
{
    private static final String TAG = "WnsUploader";
    /**
     * Starts at NeverTry and is set only to Direct or ViaProxy after a success, so once a route
     * works it is used for the rest of the process; volatile makes the choice visible to every
     * pool thread.
     */
    private static volatile Http.HttpProxyMode proxyMode = Http.HttpProxyMode.NeverTry;
    /**
     * 524,288 bytes per piece; a 1,258,291-byte file goes out as three pieces at offsets 0,
     * 524,288 and 1,048,576.
     */
    private static final int PIECE_SIZE = 512 * 1024;
    /**
     * Holds the return code of this thread's most recent request; it is read after a failed send
     * to report the reason.
     */
    private static final ThreadLocal<Integer> LAST_RET_CODE = new ThreadLocal<Integer>()
    {
        @Override
        protected Integer initialValue()
        {
            return HttpRetCode_SUCC;
        }
    };
    private static final int HttpRetCode_SUCC = 0;
    /**
     * Used when the file is null, missing or empty, so this case is reported apart from HTTP
     * codes.
     */
    private static final int HttpRetCode_NO_FILE = -1;

    /**
     * Records one statistic and pushes it out immediately. uploadFile calls this once per piece,
     * so an N-piece upload yields N records, and the first uploadFileAsync form adds one more.
     */
    public static void reportFileUpload(long uin, int code)
    {
        Statistic report = AccessCollector.getInstance().create();
        report.setValue(Statistic.ToUIN, uin);
        report.setValue(Statistic.CommandId, "feedback.uploadfile");
        // Only the uin and code vary between calls; every other field is a constant.
        report.setValue(Statistic.TimeCost, 1);
        report.setValue(Statistic.ResultCode_i, code);
        report.setValue(Statistic.Detail, "");
        report.setValue(Statistic.RequestSize, 0);
        report.setValue(Statistic.ResponseSize, 0);
        report.setValue(Statistic.ServerIP, "N/A");
        report.setValue(Statistic.Port, "0");
        report.setValue(Statistic.Sequence, 0);

        // 离线上报
        AccessCollector.getInstance().collect(report);

        // 立即上报, 不等待上报数量达到上报阀值
        AccessCollector.getInstance().forceDeliver();

        // 立即写入响应管道
        AccessCollector.getInstance().flush();
    }

    /**
     * 单文件上传接口：异步版本
     */
    public static boolean uploadFileAsync(final long uin, final String svr, final File file, final String title, final String content, final String category, final String backupSvr, final UploadCallback callback)
    {
        // Checked before queueing, so for a bad file the callback runs with false on the caller's
        // thread and nothing is queued.
        if ((file == null) || (!file.exists()) || (file.length() == 0))
        {
            reportFileUpload(uin, HttpRetCode_NO_FILE);

            if (callback != null)
            {
                callback.onComplete(false);
            }
            return false;
        }
        WnsThreadPool.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A batch id of 0 makes uploadFile use the current time in seconds; attachInfo is
                // sent empty.
                boolean resu = uploadFile(uin, svr, file, title, content, category, backupSvr, 0, "");
                // LAST_RET_CODE is read on the same pool thread that just ran uploadFile, so it
                // holds that upload's last request code.
                if (resu)
                    reportFileUpload(uin, HttpRetCode_SUCC);
                else
                    reportFileUpload(uin, LAST_RET_CODE.get());

                if (callback != null)
                {
                    callback.onComplete(resu);
                }
            }
        });
        // True means the upload was queued, not that it succeeded.
        return true;
    }

    /**
     * Unlike the first form, this one reports no result to the caller. A file that fails
     * prepareUploadFile's checks, or is a directory, is replaced by an error-description file that
     * is uploaded instead.
     */
    public static boolean uploadFileAsync(final long uin, final String svr, final String backupSvr, final File file, final long batchId, final String attachInfo)
    {
        if (file == null)
        {
            WnsLog.e(TAG, "uploadFileAsync file object is null");
            return false;
        }

        WnsThreadPool.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the pool thread, so the file checks see the file as it is when the task
                // starts.
                File uploadFile = prepareUploadFile(file);
                if (uploadFile == null)
                {
                    WnsLog.e(TAG, "prepare upload file fault.");
                    return;
                }
                // The title and category come from the original file's name even when the error
                // file is what gets uploaded.
                boolean resu = uploadFile(uin, svr, uploadFile, file.getName(), "", "uploadfile_" + file.getName(), backupSvr, batchId, attachInfo);
                if (!resu)
                {
                    WnsLog.e(TAG, "uplaod file fault.");
                    return;
                }
            }
        });
        return true;
    }

    private static File prepareUploadFile(File file)
    {
        // 10 × 1024 × 1024 = 10,485,760 bytes; files of that size or larger are refused.
        final int MAX_FILE_SIZE = (1024 * 1024 * 10);
        if (file == null)
        {
            return null;
        }

        File waitFile = file;
        String promptMsg = null;
        File rootFile = WnsTracer.getLogFilePath();

        // The checks run in order, so only the first problem found becomes the message. The
        // zero-length test applies only to regular files.
        if (!waitFile.exists())
        {
            promptMsg = "wns tips : file [" + waitFile.getPath() + "] not exists";
        }
        else if (!waitFile.canRead())
        {
            promptMsg = "wns tips : file [" + waitFile.getPath() + "] can not access.";
        }
        else if (waitFile.isFile() && waitFile.length() == 0)
        {
            promptMsg = "wns tips : file [" + waitFile.getPath() + "] length = 0";
        }
        else if (waitFile.length() >= MAX_FILE_SIZE)
        {
            promptMsg = "wns tips : file [" + waitFile.getPath() + "] length = " + waitFile.length() + " > " + MAX_FILE_SIZE + " , is too large.";
        }
        else
        {
            // A readable directory is never uploaded itself: its listing becomes the message, so
            // the error file is sent in its place.
            boolean isDir = waitFile.isDirectory();
            if (isDir)
            {
                StringBuilder builder = new StringBuilder();
                builder.append("Directory : " + waitFile.getPath() + "\nfile list:\n\n");
                File[] files = waitFile.listFiles();
                for (File curFile : files)
                {
                    // Each row shows type (D or F), readability (R or -), size and name, separated
                    // by tabs.
                    builder.append((curFile.isDirectory() ? "D" : "F") + "\t" + (curFile.canRead() ? "R" : "-") + "\t" + curFile.length() + "\t\t" + curFile.getName() + "\n");
                }
                promptMsg = builder.toString();
            }
        }

        // Any message switches the upload to uploadfile.err.txt in the log directory. That file is
        // deleted first so it holds only this message.
        if (!TextUtils.isEmpty(promptMsg))
        {
            WnsLog.e(TAG, "upload error.");
            File reportFaultFile = new File(rootFile, "uploadfile.err.txt");
            if (reportFaultFile.exists())
                reportFaultFile.delete();

            WnsTracer.writeTagToFile(reportFaultFile, promptMsg);
            waitFile = reportFaultFile;
        }

        // This is the original file when every check passed, otherwise the error file.
        return waitFile;
    }

    /**
     * Return true if all pieces of the file were sent successfully.
     */
    public static boolean uploadFile(final long uin, String svr, File file, String title, String content, String category, String backupSvr, long batchId, String attachInfo)
    {
        if ((file == null) || (!file.exists()) || (file.length() == 0))
        {
            // Reports the missing-file code on the caller's thread before returning.
            reportFileUpload(uin, HttpRetCode_NO_FILE);
            return false;
        }

        final long fileSize = file.length();
        // Resets this thread's code so a value left by an earlier upload on the same pool thread
        // is not reported for this one.
        LAST_RET_CODE.set(HttpRetCode_SUCC);
        BufferedInputStream bis = null;
        if (batchId == 0)
        {
            // Every piece of this upload carries the same batch id, taken from the first call if
            // none was given.
            batchId = System.currentTimeMillis() / 1000;
        }

        WnsLog.w(TAG, "uploadFile svr = " + svr + ", batchid = " + batchId + ", attachinfo = " + attachInfo);

        byte[] buffer = new byte[PIECE_SIZE];
        try
        {
            bis = new BufferedInputStream(new FileInputStream(file));
            int readLen = 0;
            long curOffset = 0;
            boolean resu = false;
            NetworkType type = Device.Network.getType();
            // The network type is captured once and compared before each piece.
            type = (type == null) ? NetworkType.NONE : type;
            while (-1 != (readLen = bis.read(buffer, 0, buffer.length)))
            {
                // A change of network type between pieces aborts the upload; pieces already sent
                // are not undone, and false is returned.
                if (type != Device.Network.getType())
                {
                    WnsLog.w(TAG, "Network switching, cancel the file send ~_~!, [" + type + "->" + Device.Network.getType() + "]");
                    return false;
                }

                // The buffer is reused, so each piece is copied out at its read length; the last
                // piece can be shorter than PIECE_SIZE.
                byte[] data = new byte[readLen];
                System.arraycopy(buffer, 0, data, 0, data.length);
                // curOffset is the number of bytes sent before this piece, and fileSize is the
                // same for every piece.
                resu = sendPassiveData(svr, backupSvr, uin, data, data.length, title, content, category, batchId, attachInfo, fileSize, curOffset);
                if (resu)
                    reportFileUpload(uin, HttpRetCode_SUCC);
                else
                    reportFileUpload(uin, LAST_RET_CODE.get());

                if (!resu)
                {
                    return resu;
                }

                // Advances only after a successful send, so the next piece's offset starts where
                // this one ended.
                curOffset += readLen;
            }
            return resu;
        }

        catch (IOException e)
        {
            WnsTracer.autoTrace(WnsTracer.WARN, TAG, "", e);
            return false;
        }
        finally
        {
            // Runs on every return path, including the early returns inside the loop.
            DataUtils.closeDataObject(bis);
        }
    }

    /**
     * Builds a WnsCmdReportLog holding one LogInfo with this piece's bytes and offset, plus client
     * and feedback fields, encodes it, wraps it in a LogReportRequest, and posts the resulting
     * bytes through doSend.
     */
    private static boolean sendPassiveData(String svr, String backupSvr, long uin, byte[] data, int len, String title, String content, String category, long batchId, String attachInfo, long fileSize, long curOffset)
    {
        try
        {
            WnsCmdReportLog reportLog = new WnsCmdReportLog();
            reportLog.loglist = new ArrayList<LogInfo>();

            LogInfo info = new LogInfo();
            info.time = 0;
            info.uin = (int) uin;
            info.hint1 = 0;
            info.hint2 = 0;
            info.loglevel = 0;
            info.log_detail = "";
            info.log_binary_detail = data;
            // uin, offset and total size are narrowed to int by these casts.
            info.offset = (int) curOffset;
            reportLog.loglist.add(info);

            reportLog.qua = WnsGlobal.getClient().getQUA();
            reportLog.plat = Const.Build.Platform;
            reportLog.version = (short) WnsGlobal.getClient().getRelease();
            reportLog.size = reportLog.loglist.size();
            reportLog.UID = TicketDB.getDeviceUID(uin);
            reportLog.sUID = Convert.bytesToASCIIString(reportLog.UID);
            reportLog.sFeedbackTitle = title;
            reportLog.sFeedback = content;
            reportLog.category = category;
            reportLog.total_size = (int) fileSize;
            reportLog.attach_info = attachInfo;
            reportLog.batchid = batchId;

            LogReportRequest request = new LogReportRequest(uin, WupTool.encodeWup(reportLog), true, false);
            byte[] buffer = request.executeRequest(0, true);

            return doSend(svr, backupSvr, "POST", buffer);
        }
        catch (Exception e)
        {
            // Any exception while building or sending returns false, and on that path
            // LAST_RET_CODE keeps whatever an earlier request set.
            WnsTracer.autoTrace(WnsTracer.WARN, TAG, "", e);
        }
        return false;
    }

    /**
     * 数据传输接口
     * 
     * @param url
     * @param backupSvr
     * @param method
     * @param reportData
     * @return
     */
    private static boolean doSend(String url, String backupSvr, String method, byte[] reportData)
    {
        // The backup is tried only after the main server fails, and only when a backup URL is
        // given; LAST_RET_CODE then holds the backup's code.
        boolean resu = doAutoWapSend(url, null, method, reportData);
        if (!resu && backupSvr != null)
        {
            resu = doAutoWapSend(backupSvr, null, method, reportData);
        }
        return resu;
    }

    private static boolean doAutoWapSend(String serverUrl, String redirectHost, String method, byte[] reportData)
    {
        boolean resu = false;
        int code = HttpRetCode_SUCC;
        switch (proxyMode)
        {
            case NeverTry:
                // The first attempt in NeverTry mode is direct, and success fixes the route as
                // Direct.
                resu = Http.isSuccess(code = Http.doRequest(serverUrl, method, reportData, false, null, 60 * 1000, 60 * 1000, redirectHost));
                if (resu)
                {
                    proxyMode = Http.HttpProxyMode.Direct;
                    break;
                }
                // Only on a WAP network is the default proxy tried; elsewhere a failure leaves the
                // mode at NeverTry, so the next request probes again.
                if (NetworkDash.isWap())
                {
                    resu = Http.isSuccess(code = Http.doRequest(serverUrl, method, reportData, false, Http.HttpProxy.Default, 60 * 1000, 60 * 1000, redirectHost));
                    if (resu)
                    {
                        proxyMode = Http.HttpProxyMode.ViaProxy;
                    }
                }
                break;
            case Direct:
                resu = Http.isSuccess(code = Http.doRequest(serverUrl, method, reportData, false, null, 60 * 1000, 60 * 1000, redirectHost));
                break;
            case ViaProxy:
                resu = Http.isSuccess(code = Http.doRequest(serverUrl, method, reportData, false, Http.HttpProxy.Default, 60 * 1000, 60 * 1000, redirectHost));
                break;
            default:
                break;
        }
        // Holds the code of the last request made; on a WAP retry that is the proxied attempt's
        // code.
        LAST_RET_CODE.set(code);
        return resu;
    }

}
