/*
 * Ends the service process once it has run longer than SUICIDE_TIMESPAN while the device is in
 * power-save mode. The clock listener calls isSuicideTime on each tick; when it returns true, the
 * listener first sends event 4 with this process's pid and calls System.exit only if that send
 * reports failure.
 */
package com.tencent.wns.service;

import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;

public class WnsSuicide
{
    private static boolean SUICIDE_ENABLED = true;
    /**
     * The default is 12 hours in milliseconds (12 × 60 × 60 × 1000 = 43,200,000), and setTimespan
     * replaces it.
     */
    private static long SUICIDE_TIMESPAN = 12 * 60 * 60 * 1000;
    private static final long INTERVAL_CHECK_SUICIDE = 30 * 1000;

    private static SimpleClock SUICIDE_CLOCK = null;
    private static OnClockListener SUICIDE_CLOCK_LISTENER = new OnClockListener()
    {

        @Override
        public boolean onClockArrived(Clock sender)
        {
            if (isSuicideTime())
            {
                boolean notified = WnsNotify.sendEvent(4, android.os.Process.myPid());
                if (!notified)
                {
                    // The exit happens only when the notify call fails. After a successful send
                    // the process keeps running and the listener returns.
                    System.exit(0);
                }
                return true;
            }
            return true;
        }
    };

    /**
     * 当前不做任何处理
     * 
     * @param enabled
     */
    public static final void setEnabled(boolean enabled)
    {
    }

    /**
     * 设置自杀服务时间间隔
     * 
     * @param timespan
     */
    public static final void setTimespan(long timespan)
    {
        SUICIDE_TIMESPAN = timespan;
    }

    /**
     * 判断wnsservice 服务已经启动的时间间隔， 如果时间差超过 SUICIDE_TIMESPAN, 则isPowerSave()
     */
    public static boolean isSuicideTime()
    {
        if (!SUICIDE_ENABLED)
        {
            return false;
        }
        // Both conditions must hold: uptime beyond the span alone does not trigger, the power-save
        // check must pass as well.
        return ((WnsGlobal.startupTimespan() > SUICIDE_TIMESPAN) && (WnsGlobal.isPowerSave()));
    }

}
