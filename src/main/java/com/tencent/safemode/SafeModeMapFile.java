/*
 * Keeps a string-keyed map of values in memory and persists it to one file with Java object
 * serialization. The path constructor loads the file at once through init. Getters and putters
 * touch only the in-memory map, and nothing reaches disk until commit calls save, which rewrites
 * the whole map. Getters read each stored value through toString and parse it, falling back to the
 * default when the key is missing or the text does not parse. load and save are synchronized on
 * the instance, but the map accessors are not.
 */
package com.tencent.safemode;

import android.text.TextUtils;

import com.tencent.base.util.DataUtils;
import com.tencent.base.util.FileUtils;
import com.tencent.base.util.Maps;
import com.tencent.wns.debug.WnsTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

/**
 * 持久化到文件的map key-value表
 */
public class SafeModeMapFile {
    private static final String TAG = "SafeModeMapFile";

    /**
     * With no path set, load and save only log and return, so this instance acts as a plain
     * in-memory map.
     */
    public SafeModeMapFile() {
        data = Maps.newHashMap();
    }

    public SafeModeMapFile(String path) {
        this.path = path;
        init();
    }

    /**
     * load can leave data null when the path is empty, the file is missing or unreadable, or it
     * throws; the finally block gives a non-null map in every case.
     */
    private void init() {
        try {
            SafeModeMapFile.this.load();
        } catch (Exception e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "load file failed , path=" + path, e);
        } finally {
            if (data == null) {
                data = Maps.newHashMap();
            }
        }
    }

    public String getString(String key, String def) {
        Object val = data.get(key);

        // Any stored type comes back as its string form, e.g. putLong(k, 5) reads back as "5".
        return val == null ? def : val.toString();
    }

    public SafeModeMapFile putString(String key, String val) {
        data.put(key, val);
        return this;
    }

    public long getLong(String key, long def) {
        long re = def;

        Object obj = data.get(key);
        if (obj != null) {
            try {
                // Parsing the string form lets an Integer or String value still read as a long;
                // text like "abc" hits the catch and returns def.
                re = Long.parseLong(obj.toString());
            } catch (NumberFormatException e) {

            }
        }

        return re;
    }

    public SafeModeMapFile putLong(String key, long val) {
        data.put(key, val);
        return this;
    }

    public SafeModeMapFile putBoolean(String key, boolean val) {
        data.put(key, val);
        return this;
    }

    public boolean getBoolean(String key, boolean def) {
        boolean re = def;

        Object val = data.get(key);
        if (val != null) {
            // parseBoolean gives true only for "true" in any case; any other stored value, such as
            // "1", gives false rather than def.
            re = Boolean.parseBoolean(val.toString());
        }

        return re;
    }

    public int getInt(String key, int def) {
        int re = def;

        Object val = data.get(key);
        if (val != null) {
            try {
                // A value put with putLong beyond the int range, such as 3000000000, fails
                // parseInt and yields def.
                re = Integer.parseInt(val.toString());
            } catch (NumberFormatException e) {
            }
        }

        return re;
    }

    public SafeModeMapFile putInt(String key, int val) {
        data.put(key, val);
        return this;
    }

    /**
     * Only the in-memory map is emptied; commit must follow for the file to change.
     */
    public SafeModeMapFile clear() {
        data.clear();
        return this;
    }

    public void commit() {
        try {
            this.save();
        } catch (Exception e) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "save file failed , path=" + path, e);
        }
    }

    private synchronized void load() throws Exception {
        if (TextUtils.isEmpty(path)) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "load file failed, path is null , path=" + path, null);
            return;
        }

        File f = new File(path);
        if (!f.exists()) {
            SafeModeLog.trace(WnsTracer.DEBUG, TAG, "load file failed, file is not exist , path=" + path, null);
            return;
        } else if (!f.canRead()) {
            SafeModeLog.trace(WnsTracer.DEBUG, TAG, "load file failed, file is not readable , path=" + path, null);
            return;
        }

        boolean del = false;

        ObjectInputStream oin = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(f);
            oin = new ObjectInputStream(fin);

            // The file must hold a serialized Map; anything else fails the cast, and the exception
            // reaches init.
            data = (Map<String, Object>) oin.readObject();
        } catch (StreamCorruptedException e) {
            // Input that is not a Java serialization stream is replaced by a map holding only a
            // persist-type marker, and the file is deleted in finally.
            data = Maps.newHashMap();
            data.put("persist-type", "bundle");
            del = true;
        } finally {
            DataUtils.closeDataObject(oin);
            // Closing oin also closes fin, so fin is closed directly only when the
            // ObjectInputStream was never built, e.g. when reading its header failed.
            if (oin == null) {
                DataUtils.closeDataObject(fin);
            }
            if (del) {
                FileUtils.deleteFile(f);
            }
        }

        SafeModeLog.trace(WnsTracer.INFO, TAG, "load file succ , path=" + path, null);
    }

    private synchronized void save() throws Exception {
        if (path == null) {
            SafeModeLog.trace(WnsTracer.ERROR, TAG, "save file failed, path is null , path=" + path, null);
            return;
        }

        File f = new File(path);
        if (!f.exists()) {
            SafeModeLog.trace(WnsTracer.DEBUG, TAG, "  file is not exist create one , path=" + path, null);
            // The result of createNewFile is ignored; the canWrite check below decides whether
            // writing goes ahead.
            f.createNewFile();
        }
        if (!f.canWrite()) {
            SafeModeLog.trace(WnsTracer.DEBUG, TAG, "save file failed, file is not writeable , path=" + path, null);
            return;
        }

        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates the file, so each save replaces the whole previous map;
            // closing oos also closes the file stream.
            oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(data);
        } finally {
            DataUtils.closeDataObject(oos);
        }

        SafeModeLog.trace(WnsTracer.INFO, TAG, "save file succ , path=" + path, null);
    }

    public boolean isEmpty() {
        return data == null ? true : data.isEmpty();
    }

    private String path;
    /**
     * Values keep their boxed types (Long, Integer, Boolean, String) until they are serialized.
     */
    private Map<String, Object> data;
}
