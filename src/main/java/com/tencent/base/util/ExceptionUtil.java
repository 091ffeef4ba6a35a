package com.tencent.base.util;

public final class ExceptionUtil
{
    private ExceptionUtil()
    {
    }

    /**
     * An exception that carries the caller's stack, to log where a call came from.
     */
    public static Throwable here(String msg)
    {
        Throwable t = new Throwable(msg);
        StackTraceElement[] stack = t.getStackTrace();
        if (stack.length > 1)
        {
            StackTraceElement[] callers = new StackTraceElement[stack.length - 1];
            System.arraycopy(stack, 1, callers, 0, callers.length);
            t.setStackTrace(callers);
        }
        return t;
    }
}
