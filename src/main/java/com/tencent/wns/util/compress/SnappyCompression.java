/*
 * Serves the SNAPPY choice in CompressionFactory; both methods return null for any input, so
 * callers must handle a null result.
 */
package com.tencent.wns.util.compress;

/**
 * Snappy压缩实现类，当前未实现，压缩与解压均返回null
 */
public class SnappyCompression implements ICompression {

    private static String TAG = SnappyCompression.class.getName();
    
    /**
     * 压缩数据
     */
    public byte[] compress(byte[] data) {
        return null;
    }

    /**
     * 解压缩数据
     */
    public byte[] decompress(byte[] data) {
        return null;
    }

}
