/*
 * Reports device figures: core count, maximum CPU frequency and total memory. Each figure is
 * computed once and cached in a static field. The frequency and memory are read by running cat
 * through Console with a 500 ms timeout and parsing the first line of output.
 */
package com.tencent.wns.util;

import android.text.TextUtils;

import com.tencent.base.os.Console;
import com.tencent.wns.debug.WnsTracer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

public class PerformanceUtil {
    private static final String TAG = "PerformanceUtil";

    /**
     * 0 means not yet computed.
     */
    private static int sCoreNum = 0;

    public static int getNumCores() {
        if (sCoreNum == 0) {
            return sCoreNum = Runtime.getRuntime().availableProcessors();
        } else {
            return sCoreNum;
        }
    }

    /**
     * 0 means not yet read; -1 means a read was tried and failed.
     */
    private static volatile long sCpuFrequence = 0;

    public static long getCpuFrequence() {
        if (sCpuFrequence != 0) return sCpuFrequence;

        // Marking -1 before reading means a failed or empty read is never retried, because later
        // calls see a nonzero value and return it.
        sCpuFrequence = -1;
        BufferedReader br = null;
        try {
            String str = Console.execute("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
                    , 500);
            // A null result leaves the cache at -1.
            if (str == null) return -1;

            StringReader sr = new StringReader(str);
            br = new BufferedReader(sr);
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                sCpuFrequence = Long.parseLong(line);
            }

            return sCpuFrequence;
        }
        catch (Throwable e) {
            WnsTracer.autoTrace(WnsTracer.ERROR, TAG, "", e);
        }
        finally {
            try {
                if (br != null) br.close();
            }
            catch (Throwable e) {
                WnsTracer.autoTrace(WnsTracer.ERROR, TAG, "", e);
            }
        }

        return -1;
    }

    /**
     * Same cache scheme as sCpuFrequence: 0 means unread, and -1 means the read failed.
     */
    private static volatile long sTotalMemo = 0;

    public static long getTotalMemory() {
        if (sTotalMemo == 0) {
            sTotalMemo = -1;

            FileReader read = null;
            long initial_memory = -1;
            try {
                String str = Console.execute("cat /proc/meminfo", 500);
                if (str == null) return -1;

                StringReader sr = new StringReader(str);
                BufferedReader reader = new BufferedReader(sr, 8192);
                String line = reader.readLine();
                if (line != null) {
                    // The first line of /proc/meminfo has the form "MemTotal: <n> kB"; fields[1]
                    // is n, and multiplying by 1024 gives bytes, for example 2048000 kB becomes
                    // 2097152000.
                    String[] fields = line.split("\\s+");


                    initial_memory = Long.valueOf(fields[1])
                            .longValue()
                            * 1024;
                }
                reader.close();
            }
            catch (Throwable e) {
                WnsTracer.autoTrace(WnsTracer.ERROR, TAG, "", e);
            }
            finally {
                if (read != null) {
                    try {
                        read.close();
                    }
                    catch (IOException e) {
                        WnsTracer.autoTrace(WnsTracer.ERROR, TAG, "", e);
                    }
                }
            }

            sTotalMemo = initial_memory;
        }

        return sTotalMemo;
    }
}
