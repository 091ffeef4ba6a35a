package com.tencent.wns.debug;

import android.content.Context;
import android.util.Log;

import com.tencent.base.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The service's trace: each line goes to logcat and, when file tracing is on and its level bit is
 * in the file trace mask, to an hourly log file in {@link #getLogFilePath()}. Level bits: 1 verbose,
 * 2 debug, 4 info, 8 warn, 16 error, 32 assert.
 */
public final class WnsTracer
{
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 4;
    public static final int WARN = 8;
    public static final int ERROR = 16;
    public static final int ASSERT = 32;

    private static final String LOG_FOLDER = "wns_logs";
    private static final String LOG_SUFFIX = ".log";
    private static final String REPORT_FILE = "report.txt";
    private static final String FILE_NAME_FORMAT = "yyyy-MM-dd-HH";
    private static final long HOUR = 60L * 60 * 1000;

    private static volatile boolean fileTracerEnabled = true;
    private static volatile int fileTraceLevel = 63;
    private static volatile long maxKeepPeriod = 7L * 24 * HOUR;
    private static volatile long maxFolderSize = 8L * 1024 * 1024;

    private static Writer writer;
    private static String writerName;

    private WnsTracer()
    {
    }

    public static void autoTrace(int level, String tag, String msg, Throwable t)
    {
        int priority = toPriority(level);
        if (t == null)
        {
            Log.println(priority, tag, String.valueOf(msg));
        }
        else
        {
            Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(t));
        }
        if (fileTracerEnabled && (level & fileTraceLevel) != 0)
        {
            traceToFile(level, tag, msg, t);
        }
    }

    static void setFileTracerEnabled(boolean enabled)
    {
        fileTracerEnabled = enabled;
    }

    public static void setFileTraceLevel(int mask)
    {
        fileTraceLevel = mask;
    }

    public static void setMaxKeepPeriod(long ms)
    {
        maxKeepPeriod = ms;
    }

    public static void setMaxFolderSize(long bytes)
    {
        maxFolderSize = bytes;
    }

    /**
     * The log folder, or null before Global has a context.
     */
    public static File getLogFilePath()
    {
        Context context = Global.getContext();
        if (context == null)
        {
            return null;
        }
        File dir = new File(context.getFilesDir(), LOG_FOLDER);
        dir.mkdirs();
        return dir;
    }

    public static String printTimeStr(long ms)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(ms));
    }

    /**
     * Writes the text into the file, replacing what it held.
     */
    public static void writeTagToFile(File file, String text)
    {
        Writer out = null;
        try
        {
            out = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8);
            out.write(text == null ? "" : text);
        }
        catch (IOException e)
        {
            Log.w("WnsTracer", "write " + file + " failed", e);
        }
        finally
        {
            closeQuietly(out);
        }
    }

    /**
     * Joins the hourly files that cover [endTime - span, endTime] into one report file, oldest
     * first. Returns null when there is no log folder.
     */
    public static File prepareReportLogFileByTime(long endTime, long span)
    {
        File dir = getLogFilePath();
        if (dir == null)
        {
            return null;
        }
        long startTime = endTime - span;
        File report = new File(dir, REPORT_FILE);
        synchronized (WnsTracer.class)
        {
            flushWriter();
            File[] files = dir.listFiles();
            if (files == null)
            {
                files = new File[0];
            }
            Arrays.sort(files);
            Writer out = null;
            try
            {
                out = new OutputStreamWriter(new FileOutputStream(report, false), StandardCharsets.UTF_8);
                for (File file : files)
                {
                    long hour = hourOf(file);
                    if (hour < 0 || hour + HOUR <= startTime || hour > endTime)
                    {
                        continue;
                    }
                    copy(file, out);
                }
            }
            catch (IOException e)
            {
                Log.w("WnsTracer", "prepare report log failed", e);
            }
            finally
            {
                closeQuietly(out);
            }
        }
        return report;
    }

    private static void traceToFile(int level, String tag, String msg, Throwable t)
    {
        File dir = getLogFilePath();
        if (dir == null)
        {
            return;
        }
        long now = System.currentTimeMillis();
        StringBuilder line = new StringBuilder();
        line.append(printTimeStr(now)).append(' ').append(levelChar(level)).append('/').append(tag)
            .append(" [").append(android.os.Process.myPid()).append(':').append(Thread.currentThread().getName())
            .append("] ").append(msg).append('\n');
        if (t != null)
        {
            line.append(Log.getStackTraceString(t)).append('\n');
        }
        synchronized (WnsTracer.class)
        {
            try
            {
                String name = new SimpleDateFormat(FILE_NAME_FORMAT, Locale.US).format(new Date(now)) + LOG_SUFFIX;
                if (writer == null || !name.equals(writerName))
                {
                    closeQuietly(writer);
                    writer = null;
                    cleanFolder(dir, now);
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name), true),
                        StandardCharsets.UTF_8));
                    writerName = name;
                }
                writer.write(line.toString());
                writer.flush();
            }
            catch (IOException e)
            {
                closeQuietly(writer);
                writer = null;
            }
        }
    }

    /**
     * Removes log files older than the keep period, then the oldest ones while the folder is
     * larger than its limit.
     */
    private static void cleanFolder(File dir, long now)
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        Arrays.sort(files);
        long total = 0;
        for (File file : files)
        {
            long hour = hourOf(file);
            if (hour >= 0 && hour + HOUR < now - maxKeepPeriod)
            {
                file.delete();
            }
            else if (hour >= 0)
            {
                total += file.length();
            }
        }
        for (File file : files)
        {
            if (total <= maxFolderSize)
            {
                break;
            }
            if (hourOf(file) >= 0 && file.exists())
            {
                total -= file.length();
                file.delete();
            }
        }
    }

    private static long hourOf(File file)
    {
        String name = file.getName();
        if (!name.endsWith(LOG_SUFFIX))
        {
            return -1;
        }
        try
        {
            return new SimpleDateFormat(FILE_NAME_FORMAT, Locale.US)
                .parse(name.substring(0, name.length() - LOG_SUFFIX.length())).getTime();
        }
        catch (ParseException e)
        {
            return -1;
        }
    }

    private static void flushWriter()
    {
        if (writer != null)
        {
            try
            {
                writer.flush();
            }
            catch (IOException e)
            {
                closeQuietly(writer);
                writer = null;
            }
        }
    }

    private static void copy(File file, Writer out) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try
        {
            char[] buf = new char[8192];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
        }
        finally
        {
            in.close();
        }
    }

    private static void closeQuietly(Writer w)
    {
        if (w != null)
        {
            try
            {
                w.close();
            }
            catch (IOException e)
            {
                // nothing left to write
            }
        }
    }

    private static int toPriority(int level)
    {
        if ((level & ASSERT) != 0)
        {
            return Log.ASSERT;
        }
        if ((level & ERROR) != 0)
        {
            return Log.ERROR;
        }
        if ((level & WARN) != 0)
        {
            return Log.WARN;
        }
        if ((level & INFO) != 0)
        {
            return Log.INFO;
        }
        if ((level & DEBUG) != 0)
        {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }

    private static char levelChar(int level)
    {
        switch (toPriority(level))
        {
            case Log.ASSERT:
                return 'A';
            case Log.ERROR:
                return 'E';
            case Log.WARN:
                return 'W';
            case Log.INFO:
                return 'I';
            case Log.DEBUG:
                return 'D';
            default:
                return 'V';
        }
    }
}
