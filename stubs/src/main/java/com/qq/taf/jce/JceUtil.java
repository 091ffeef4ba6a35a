// Stand-in for the maker's JCE codec (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

import java.util.Objects;

public final class JceUtil
{
    private JceUtil()
    {
    }

    /** Field equality for the structs' equals(): values, strings, lists and structs by equals, arrays by content. */
    public static boolean equals(Object l, Object r)
    {
        return Objects.deepEquals(l, r);
    }
}
