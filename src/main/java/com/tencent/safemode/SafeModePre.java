package com.tencent.safemode;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;

import java.util.Map;

/**
 * The safe mode's counters and flags, in a preferences file of their own. Each put returns the
 * editor, to be committed by the caller.
 */
public final class SafeModePre
{
    private static final String FILE_NAME = "wns_safe_mode";

    /**
     * The bit of the pending safe-mode tag (SafeModeManagerClient.ENTER_NOW_BIT), the one count
     * that {@link #removeAllExceptTag()} keeps.
     */
    private static final String TAG_BIT = "ENTER_NOW_BIT";

    private SafeModePre()
    {
    }

    private static SharedPreferences prefs()
    {
        return Global.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def)
    {
        return prefs().getInt(key, def);
    }

    public static long getLong(String key, long def)
    {
        return prefs().getLong(key, def);
    }

    public static String getString(String key, String def)
    {
        return prefs().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def)
    {
        return prefs().getBoolean(key, def);
    }

    public static SharedPreferences.Editor putInt(String key, int value)
    {
        return prefs().edit().putInt(key, value);
    }

    public static SharedPreferences.Editor putBoolean(String key, boolean value)
    {
        return prefs().edit().putBoolean(key, value);
    }

    public static SharedPreferences.Editor putString(String key, String value)
    {
        return prefs().edit().putString(key, value);
    }

    public static SharedPreferences.Editor remove(String key)
    {
        return prefs().edit().remove(key);
    }

    /**
     * Removes every counter (the int entries: crash and login-failure counts), keeping the
     * safe-mode tag and the flags and texts.
     */
    public static void removeAllExceptTag()
    {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
        {
            if (entry.getValue() instanceof Integer && !TAG_BIT.equals(entry.getKey()))
            {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }
}
