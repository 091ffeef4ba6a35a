package com.tencent.instrument;

/** Stand-in for the instrumentation library's log (not the real library): no instrumentation here, nothing to log. */
public class InstrumentLog {
    public static void instrumentFail() {
    }
}
