package com.tencent.wns.util.compress;

/**
 * 压缩接口，失败时返回null
 */
public interface ICompression {

    byte[] compress(byte[] data);

    byte[] decompress(byte[] data);
}
