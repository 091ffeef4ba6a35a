// Stand-in for the maker's JCE codec (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

import java.nio.ByteBuffer;

/**
 * Told when JceOutputStream cannot grow its buffer (the new size overflows); the exception is
 * thrown on after the call.
 */
public interface OnIllegalArgumentException
{
    void onException(IllegalArgumentException exception, ByteBuffer bs, int oldLen, int newLen);
}
