package com.tencent.wns.debug;

/**
 * The service's log: logcat plus the file trace of {@link WnsTracer}.
 */
public final class WnsLog
{
    private static final WnsLog INSTANCE = new WnsLog();

    private WnsLog()
    {
    }

    public static WnsLog getInstance()
    {
        return INSTANCE;
    }

    public void setFileTracerEnabled(boolean enabled)
    {
        WnsTracer.setFileTracerEnabled(enabled);
    }

    public static void v(String tag, String msg)
    {
        WnsTracer.autoTrace(WnsTracer.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg)
    {
        WnsTracer.autoTrace(WnsTracer.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg)
    {
        WnsTracer.autoTrace(WnsTracer.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable t)
    {
        WnsTracer.autoTrace(WnsTracer.INFO, tag, msg, t);
    }

    public static void w(String tag, String msg)
    {
        WnsTracer.autoTrace(WnsTracer.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t)
    {
        WnsTracer.autoTrace(WnsTracer.WARN, tag, msg, t);
    }

    public static void e(String tag, String msg)
    {
        WnsTracer.autoTrace(WnsTracer.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t)
    {
        WnsTracer.autoTrace(WnsTracer.ERROR, tag, msg, t);
    }
}
