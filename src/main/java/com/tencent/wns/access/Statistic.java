/*
 * Statistic gathers statistic fields into a fixed-size array indexed by the integer key constants
 * and turns them into URL-encoded query strings. Callers get an instance from obtain(), fill it
 * with setValue(), format it, then hand it back with recycle(). Recycled instances form a singly
 * linked free list through the next field, guarded by sPoolSync and capped at MAX_POOL_SIZE.
 * format() writes one record as name=value pairs. A list of records becomes a column layout: a
 * shared key header, cells indexed by record and column, and a count.
 */
package com.tencent.wns.access;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Statistic {

    /**
     * Keys run contiguously from 0 to 21 because each one is used directly as an index into the
     * values array and as the SparseArray key. A gap or duplicate would leave slots with no name
     * or make them collide.
     */
    public final static int APN = 0;
    public final static int Timestamp = 1;
    public final static int AppId = 2;
    public final static int ReleaseVersion = 3;
    public final static int Build = 4;
    public final static int Qua = 5;
    public final static int DType = 6;
    public final static int ODetails = 7;
    public final static int Test = 8;
    public final static int ToUIN = 9;
    public final static int CommandId = 10;
    public final static int ResultCode_i = 11;
    public final static int TimeCost = 12;
    public final static int RequestSize = 13;
    public final static int ResponseSize = 14;
    public final static int ServerIP = 15;
    public final static int Port = 16;
    public final static int Detail = 17;
    public final static int Sequence = 18;
    public final static int RunMode = 19;
    public final static int ClientIP = 20;
    public final static int LDns = 21;

    // 供发送使用的key
    final static String KEY_Device = "device";
    final static String KEY_SDKVersion = "sdkversion";
    final static String KEY_DeviceInfo = "deviceinfo";
    final static String KEY_Frequency = "frequency";

    /**
     * Set from KEY_MAP.size() after all 22 puts, so it is 22. It is the length of every values
     * array and the bound of the column scan in the list format.
     */
    final static int KEY_COUNTS;
    private final static SparseArray<String> KEY_MAP = new SparseArray<>();
    private static final int MAX_POOL_SIZE = 100;
    private static final Object sPoolSync;
    private static Statistic sPool;
    private static int sPoolSize;

    static {
        KEY_MAP.put(APN, "apn");
        KEY_MAP.put(Timestamp, "stime");
        KEY_MAP.put(AppId, "appid");
        KEY_MAP.put(ReleaseVersion, "releaseversion");
        KEY_MAP.put(Build, "build");
        KEY_MAP.put(Qua, "qua");
        KEY_MAP.put(RunMode, "runmode");
        KEY_MAP.put(ClientIP, "cipuser");
        KEY_MAP.put(LDns, "ldns");

        KEY_MAP.put(DType, "dtype");
        KEY_MAP.put(ODetails, "odetails");
        KEY_MAP.put(Test, "test");
        KEY_MAP.put(ToUIN, "touin");
        KEY_MAP.put(CommandId, "commandid");
        KEY_MAP.put(ResultCode_i, "resultcode");
        KEY_MAP.put(TimeCost, "tmcost");
        KEY_MAP.put(RequestSize, "reqsize");
        KEY_MAP.put(ResponseSize, "rspsize");
        KEY_MAP.put(ServerIP, "serverip");
        KEY_MAP.put(Port, "port");
        KEY_MAP.put(Detail, "detail");
        KEY_MAP.put(Sequence, "seq");

        KEY_COUNTS = KEY_MAP.size();

        sPoolSync = new Object();
        sPoolSize = 0;
    }

    /**
     * Returns null for a key that has no name.
     */
    public static String getKeyName(int key) {
        return KEY_MAP.get(key);
    }

    /**
     * Takes the head of the free list if there is one, otherwise builds a new instance. A pooled
     * instance comes back with all values null because recycle() clears it first.
     */
    public static Statistic obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                Statistic r = sPool;
                sPool = r.next;
                r.next = null;
                sPoolSize--;
                return r;
            }
        }
        return new Statistic();
    }

    private Object[] values = new Object[KEY_COUNTS];
    private Statistic next;

    private Statistic() {
    }

    /**
     * An out-of-range key is ignored without error, so the store is silently lost.
     */
    public void setValue(int key, Object value) {

        if (key < 0 || key >= values.length) {
            return;
        }
        values[key] = value;
    }

    public Object[] getValues() {
        return values;
    }

    /**
     * Out-of-range keys and unset values both give "", so list cells for missing values come out
     * empty.
     */
    public String getValue(int key) {

        if (key >= 0 && key < values.length) {
            Object value = values[key];
            return utf8encode(value);
        }

        return "";
    }

    /**
     * Unlike getValue(), a null value also maps to "". For example "a b&c" encodes to "a+b%26c",
     * because URLEncoder turns spaces into '+' and escapes reserved characters.
     */
    public static String utf8encode(Object value) {
        try {
            if (value == null) {
                return "";
            } else {
                return URLEncoder.encode(value.toString(), "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            return value.toString();
        }
    }

    private void clearForRecycle() {
        synchronized (this) {
            int len = values.length;
            for (int i = 0; i < len; i++) {
                values[i] = null;
            }
        }
    }

    /**
     * Values are cleared even when the pool is full. In that case the instance is not linked in
     * and is left for garbage collection.
     */
    public void recycle() {
        clearForRecycle();
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    public static String format(Statistic report) {
        return format(null, report);
    }

    public static String format(List<Statistic> reportList) {
        return format(null, reportList);
    }

    /**
     * A '&' goes before a pair only when the builder already has content, so text passed in
     * through sb is joined on, not overwritten. Null slots are skipped, so only keys that were set
     * appear.
     */
    public static String format(StringBuilder sb, Statistic report) {
        StringBuilder reportSB = sb;
        if (reportSB == null) {
            reportSB = new StringBuilder();
        }
        Object[] values = report.getValues();
        Object value = null;

        for (int i = 0, len = values.length; i < len; i++) {
            value = values[i];
            if (value != null) {
                if (reportSB.length() > 0) {
                    reportSB.append('&');
                }
                reportSB.append(getKeyName(i)).append('=');
                reportSB.append(utf8encode(value));
            }
        }
        return reportSB.toString();
    }

    /**
     * An empty list returns null and leaves sb untouched. A single record uses the plain
     * name=value layout instead of the column layout.
     */
    public static String format(StringBuilder sb, List<Statistic> reportList) {
        int size = reportList.size();
        if (size < 1) {
            return null;
        }
        if (size == 1) {
            return Statistic.format(sb, reportList.get(0));
        }
        StringBuilder reportSB = sb;
        if (reportSB == null) {
            reportSB = new StringBuilder();
        }
        // 收集至少有一条记录填了值的key
        LinkedList<Integer> list = new LinkedList<Integer>();

        // Keys are collected in ascending key order. That order fixes the column numbers used in
        // the cell names below.
        for (int i = 0; i < KEY_COUNTS; i++) {
            for (int ii = 0; ii < size; ii++) {
                if (reportList.get(ii).getValues()[i] != null) {
                    list.add(i);
                    break;
                }
            }
        }
        int len = list.size();
        // If every record is blank, null is returned, just as for an empty list.
        if (len < 1) {
            return null;
        }

        Integer[] keyArray = new Integer[len];
        list.toArray(keyArray);

        if (reportSB.length() > 0) {
            reportSB.append('&');
        }

        reportSB.append("key=");
        for (int i = 0; i < len - 1; i++) {
            reportSB.append(getKeyName(keyArray[i]));
            reportSB.append(',');
        }
        reportSB.append(getKeyName(keyArray[len - 1]));
        // Each cell is written as record_column with both parts starting at 1. For example, if the
        // first record has apn=wifi and the second has apn=4g and seq=5, the output is
        // key=apn,seq&1_1=wifi&2_1=4g&1_2=&2_2=5&count=2.
        for (int i = 0; i < len; i++) {
            int key = keyArray[i];
            for (int ii = 0; ii < size; ii++) {
                reportSB.append('&').append(ii + 1).append('_').append(i + 1).append('=');
                reportSB.append(reportList.get(ii).getValue(key));
            }
        }

        reportSB.append("&count=").append(size);
        return reportSB.toString();
    }

}
