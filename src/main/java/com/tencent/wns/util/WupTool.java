/*
 * Converts JCE structures to and from bytes with UTF-8 as the server encoding, and unpacks single
 * keys from UniAttribute buffers. Errors raised while encoding are logged and stored in a static
 * field; getLastError reads and clears that field under the class lock. Decoding and unpacking
 * return null on failure instead of throwing.
 */
package com.tencent.wns.util;

import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.OnIllegalArgumentException;
import com.tencent.wns.debug.WnsLog;

import java.nio.ByteBuffer;

public class WupTool {

    /**
     * Written by the encoder's exception handler and read-and-cleared by getLastError; both do so
     * under the WupTool.class lock.
     */
    private static String lastError = null;
    private static final String ENCODE_CODE = "UTF-8";

    public static byte[] encodeWup(JceStruct jce) {
        if (null == jce) {
            return null;
        }
        byte[] ByteArray = null;
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(ENCODE_CODE);
        // The handler logs the buffer and its old and new lengths and keeps the same text for
        // getLastError.
        os.setExceptionHandler(new OnIllegalArgumentException() {
            public void onException(IllegalArgumentException exception, ByteBuffer bs, int oldLen, int newLen) {
                WnsLog.e("WUPTOOL", "IllegalArgumentException bs = " + bs + " oldLen = " + oldLen
                        + " newLen = " + newLen , exception);
                synchronized (WupTool.class) {
                    lastError = " IllegalArgumentException bs = " + bs + " oldLen = " + oldLen
                            + " newLen = " + newLen;
                }

            }

        });
        jce.writeTo(os);
        ByteArray = os.toByteArray();
        os = null;
        return ByteArray;
    }

    /**
     * Null or empty input returns null. Otherwise a new T is created through its no-argument
     * constructor and filled from the stream. Any exception is logged and gives null.
     */
    public static <T extends JceStruct> T decodeWup(Class<T> c, byte[] datas) {

        T downStream = null;
        if (null != datas && datas.length > 0) {
            try {
                downStream = c.newInstance();
                JceInputStream is = new JceInputStream(datas);
                is.setServerEncoding(ENCODE_CODE);
                downStream.readFrom(is);
                return downStream;
            }
            catch (Exception e) {
                WnsLog.e("WupTool", "decodeWup error, class[" + c.getSimpleName() + "], err : " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the stored error once and then clears it; when no error is stored it returns a
     * single space rather than null.
     */
    public static String getLastError() {
        synchronized (WupTool.class) {
            String ret = lastError;
            lastError = null;
            if (ret == null) {
                ret = " ";
            }

            return ret;
        }

    }

    /**
     * @param key 需要解包的key
     * @param buffer 需要解包的byte[]
     */
    public static final Object unpackAttribute(String key, byte[] buffer) {
        // A null buffer or an empty key returns null before any decoding; a decode failure is
        // logged and also returns null.
        if (buffer == null || TextUtils.isEmpty(key))
            return null;
        UniAttribute attribute = new UniAttribute();
        attribute.setEncodeName("UTF-8");
        try {
            attribute.decode(buffer);
            return attribute.get(key);
        }
        catch (Exception e) {
            WnsLog.e("WupTool", "unpackAttribute() " + e.getMessage());
            return null;
        }
    }
}
