package com.tencent.base.os;

/**
 * Reads Android system properties.
 */
public final class PropertyUtils
{
    private PropertyUtils()
    {
    }

    /**
     * The property's value through getprop, or def when it is unset or cannot be read in time.
     */
    public static String get(String key, String def, long timeoutMs)
    {
        String value = Console.execute("getprop " + key, timeoutMs);
        if (value == null)
        {
            return def;
        }
        value = value.trim();
        return value.length() == 0 ? def : value;
    }
}
