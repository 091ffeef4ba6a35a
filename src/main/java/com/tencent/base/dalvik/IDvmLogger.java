package com.tencent.base.dalvik;

/**
 * Receives the Dalvik tools' log lines in place of logcat.
 */
public interface IDvmLogger
{
    void dvmDebugOutput(int level, String tag, String msg, Throwable tr);
}
