/*
 * Maps a METHOD value to one of four compressor instances built once at class load, so callers
 * asking for the same method share one object.
 */
package com.tencent.wns.util.compress;

/**
 * 压缩接口工厂类，根据指定的压缩方式返回对应的压缩实现类
 */
public class CompressionFactory {

    private static final String TAG = CompressionFactory.class.getName();

    public enum METHOD {
        NONE, ZIP, SNAPPY, GZIP
    }
    
    private static ZLibCompression mZLibCompression = new ZLibCompression();  
    private static SnappyCompression mSnappyCompression = new SnappyCompression();
    private static NoCompression mNoCompression = new NoCompression();
    private static GZipCompression mGZipCompression = new GZipCompression();

    /**
     * A null method throws NullPointerException from the enum switch; the default branch maps any
     * unlisted constant to no compression.
     */
    public static ICompression createCompression(METHOD method) {
        switch (method) {
        case ZIP:
            return mZLibCompression;
        case SNAPPY:
            return mSnappyCompression;
        case NONE:
        	return mNoCompression;
        case GZIP:
            return mGZipCompression;
        default:
            return mNoCompression;
        }
    }
}
