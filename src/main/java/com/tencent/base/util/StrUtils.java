package com.tencent.base.util;

public final class StrUtils
{
    private StrUtils()
    {
    }

    public static boolean isTextEmpty(String str)
    {
        return str == null || str.length() == 0;
    }
}
