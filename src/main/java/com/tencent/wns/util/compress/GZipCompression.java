package com.tencent.wns.util.compress;

import com.tencent.base.util.DataUtils;
import com.tencent.wns.debug.WnsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZip压缩实现类，失败时返回null
 */
public class GZipCompression implements ICompression {

    private static String TAG = GZipCompression.class.getName();

    public byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            WnsLog.e(TAG, "compress fail", e);
            return null;
        }
    }

    public byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = gzip.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            WnsLog.e(TAG, "decompress fail", e);
            return null;
        } finally {
            DataUtils.closeDataObject(gzip);
        }
    }
}
