package com.tencent.base.debug;

import android.util.Log;

/**
 * Timing lines (costs of logins, binds and the like), under their own tag.
 */
public final class PerfLog
{
    private static final String TAG = "WnsPerf";

    private PerfLog()
    {
    }

    public static void w(String msg)
    {
        Log.w(TAG, msg);
    }
}
