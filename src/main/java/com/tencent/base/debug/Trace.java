package com.tencent.base.debug;

import com.tencent.wns.debug.WnsTracer;

/**
 * Error lines of the base library, written through the service trace.
 */
public final class Trace
{
    private Trace()
    {
    }

    public static void e(String tag, String msg, Throwable t)
    {
        WnsTracer.autoTrace(WnsTracer.ERROR, tag, msg, t);
    }
}
