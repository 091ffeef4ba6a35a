package com.tencent.base.util;

public final class Utils
{
    private Utils()
    {
    }

    /**
     * Flag bit tests.
     */
    public static final class Bit
    {
        private Bit()
        {
        }

        public static boolean has(int flags, int mask)
        {
            return (flags & mask) == mask;
        }

        public static int add(int flags, int mask)
        {
            return flags | mask;
        }
    }
}
