package com.tencent.base.os.clock;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

/**
 * An in-process timer on a thread of its own (not the main thread). It stops when the process
 * sleeps, which {@link AlarmClock} does not.
 */
public class SimpleClock extends Clock implements Runnable
{
    private static Handler handler;

    private SimpleClock(long interval, OnClockListener listener)
    {
        super(interval, listener);
    }

    /**
     * Starts a clock that first fires after delay and then every interval (0: only once).
     */
    public static SimpleClock set(long interval, long delay, OnClockListener listener)
    {
        SimpleClock clock = new SimpleClock(interval, listener);
        handler().postAtTime(clock, clock, SystemClock.uptimeMillis() + delay);
        return clock;
    }

    public static void cancel(SimpleClock clock)
    {
        if (clock != null)
        {
            clock.setCancelled(true);
            handler().removeCallbacks(clock, clock);
        }
    }

    @Override
    public void run()
    {
        if (arrive())
        {
            handler().postAtTime(this, this, SystemClock.uptimeMillis() + getInterval());
        }
    }

    private static synchronized Handler handler()
    {
        if (handler == null)
        {
            HandlerThread thread = new HandlerThread("Wns.SimpleClock");
            thread.setDaemon(true);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
