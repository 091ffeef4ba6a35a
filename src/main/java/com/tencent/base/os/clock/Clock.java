package com.tencent.base.os.clock;

/**
 * A repeating timer: it calls its listener every interval until the listener returns false or the
 * clock is cancelled.
 */
public abstract class Clock
{
    private final OnClockListener listener;

    private volatile long interval;

    private volatile boolean cancelled;

    protected Clock(long interval, OnClockListener listener)
    {
        this.interval = interval;
        this.listener = listener;
    }

    public long getInterval()
    {
        return interval;
    }

    public void setInterval(long interval)
    {
        this.interval = interval;
    }

    protected void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    /**
     * Calls the listener; true when the clock is to fire again.
     */
    protected boolean arrive()
    {
        if (cancelled)
        {
            return false;
        }
        boolean again = listener.onClockArrived(this);
        return again && !cancelled && interval > 0;
    }
}
