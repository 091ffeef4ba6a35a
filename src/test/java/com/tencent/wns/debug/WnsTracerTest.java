package com.tencent.wns.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.base.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The log upload (WnsTraceUpload) sends the file that prepareReportLogFileByTime makes: it holds the
 * lines of the asked time span whose level is in the file trace mask, and nothing outside the span.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsTracerTest
{
    @Test
    public void reportFileHoldsTheTracedLinesOfTheSpan() throws Exception
    {
        Global.init(RuntimeEnvironment.getApplication());
        WnsTracer.setFileTraceLevel(48); // log level 0: errors and asserts only
        try
        {
            WnsLog.i("WnsTracerTest", "info line");
            WnsLog.e("WnsTracerTest", "error line");
        }
        finally
        {
            WnsTracer.setFileTraceLevel(63);
        }

        long now = System.currentTimeMillis();
        File report = WnsTracer.prepareReportLogFileByTime(now, 60 * 1000);
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("E/WnsTracerTest"));
        assertTrue(text.contains("error line"));
        assertFalse(text.contains("info line"));

        File old = WnsTracer.prepareReportLogFileByTime(now - 3 * 60 * 60 * 1000, 60 * 1000);
        assertEquals(0, old.length());
    }
}
