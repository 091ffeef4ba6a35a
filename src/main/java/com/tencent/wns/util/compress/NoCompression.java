package com.tencent.wns.util.compress;

/**
 * 不压缩：数据原样返回
 */
public class NoCompression implements ICompression {

    public byte[] compress(byte[] data) {
        return data;
    }

    public byte[] decompress(byte[] data) {
        return data;
    }
}
