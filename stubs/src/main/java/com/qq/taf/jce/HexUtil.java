// Stand-in for the maker's JCE codec (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

public final class HexUtil
{
    private HexUtil()
    {
    }

    /** "0a1B" -> {0x0a, 0x1b}; null or "" gives an empty array. */
    public static byte[] hexStr2Bytes(String src)
    {
        if (src == null || src.length() == 0)
        {
            return new byte[0];
        }
        byte[] out = new byte[src.length() / 2];
        for (int i = 0; i < out.length; i++)
        {
            out[i] = (byte) Integer.parseInt(src.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
