package com.wns.daemon.util;

/** Replacement for the daemon library's logger (not the real library): forwards to the logger the app sets. */
public class DaemonLogger {

    public interface IDaemonLog {
        void i(String className, String method);

        void d(String className, String method);

        void w(String className, String method);

        void e(String className, String method, Throwable tr);
    }

    private static volatile IDaemonLog logger;

    public static void setLogger(IDaemonLog log) {
        logger = log;
    }

    public static void i(String className, String method) {
        IDaemonLog log = logger;
        if (log != null) {
            log.i(className, method);
        }
    }
}
