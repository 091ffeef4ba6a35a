/*
 * Decides when the service process should end itself and also schedules a delayed "reborn" notice
 * for the client, all through shared static state. setEnabled starts a repeating clock whose
 * listener calls isSuicideTime. When that returns true, the listener sends a suicide event
 * carrying this process id, and it exits the process only if sending fails. rescueClient waits on
 * a pool thread before calling WnsNotify.sendReborn.
 */
package com.tencent.wns.service;

import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;

public class WnsSuicide
{
    /**
     * 30000 ms, so the clock checks every 30 seconds.
     */
    private static final long INTERVAL_CHECK_SUICIDE = 30000L;
    private static boolean SUICIDE_ENABLED = true;
    /**
     * Default span is 43200000 ms, which is 12 hours; setTimespan replaces it.
     */
    private static long SUICIDE_TIMESPAN = 43200000L;

    private static SimpleClock SUICIDE_CLOCK = null;

    private static OnClockListener SUICIDE_CLOCK_LISTENER = new OnClockListener()
    {
        @Override
        public boolean onClockArrived(Clock sender)
        {
            if (isSuicideTime())
            {
                // Exit directly when the suicide event could not be delivered
                boolean notified = WnsNotify.sendEvent(Const.Event.SUICIDE_TIME, android.os.Process.myPid());

                if (!notified)
                {
                    System.exit(0);
                }

                return true;
            }
            return true;
        }
    };

    public static final void setEnabled(boolean enabled)
    {
        SUICIDE_ENABLED = enabled;

        // Cancelling first means a repeated setEnabled(true) does not leave the earlier clock
        // running alongside the new one.
        if (SUICIDE_CLOCK != null)
        {
            SimpleClock.cancel(SUICIDE_CLOCK);
        }

        if (enabled)
        {
            SUICIDE_CLOCK = SimpleClock.set(INTERVAL_CHECK_SUICIDE, INTERVAL_CHECK_SUICIDE, SUICIDE_CLOCK_LISTENER);
            WnsLog.v("WnsBinder", "Suicide Clock Enabled :) ");
        }
    }

    public static final void setTimespan(long timespan)
    {
        SUICIDE_TIMESPAN = timespan;
    }

    public static boolean isSuicideTime()
    {
        if (!SUICIDE_ENABLED)
        {
            return false;
        }

        // Both must hold: at 13 hours past the default span with power save off, this returns
        // false.
        return (WnsGlobal.startupTimespan() > SUICIDE_TIMESPAN) && WnsGlobal.isPowerSave();
    }

    public static void rescueClient(final long value)
    {
        // Falls back to 10 seconds when no positive delay is given
        final long delay = value > 0 ? value : 10L * 1000L;

        WnsThreadPool.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                WnsLog.e("WnsBinder", "Client will be Restored in " + value + " ms");
                try
                {
                    // A value of 0 or -5 sleeps 10000 ms.
                    Thread.sleep(delay);
                }
                catch (InterruptedException e)
                {
                }
                WnsNotify.sendReborn();
            }
        });
    }
}
