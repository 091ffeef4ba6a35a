package com.tencent.safemode;

import android.content.Context;

import com.tencent.wns.debug.WnsTracer;

/**
 * The safe mode's log, written through the WNS trace (level bits: 1 verbose, 2 debug, 4 info,
 * 8 warn, 16 error). {@link #enable} turns on the detailed records (device and tag dumps); it is
 * set once a safe-mode tag is found.
 */
public final class SafeModeLog
{
    public static volatile boolean enable = false;

    private SafeModeLog()
    {
    }

    public static void initLogger(Context context)
    {
        enable = true;
    }

    public static void trace(int level, String tag, String msg, Throwable t)
    {
        WnsTracer.autoTrace(level, tag, msg, t);
    }
}
