package com.tencent.base.os.clock;

import com.tencent.base.Global;

/**
 * A timer run by the system's AlarmManager through {@link AlarmClockService}, so it also wakes a
 * sleeping device. Its alarm is a broadcast whose action is {@link #getNamePrefix()}.
 */
public class AlarmClock extends Clock
{
    private final String name;

    public AlarmClock(String name, long interval, OnClockListener listener)
    {
        super(interval, listener);
        this.name = name;
    }

    /**
     * The broadcast action of this clock's alarm: the package name, ".alarm." and the clock's name.
     */
    public String getNamePrefix()
    {
        return Global.getPackageName() + ".alarm." + name;
    }

    /**
     * Stops the clock: a pending alarm is cancelled and a broadcast still on its way is ignored.
     */
    public void cancel()
    {
        setCancelled(true);
        AlarmClockService.cancel(this);
    }

    /**
     * Called when the clock's broadcast arrives; true when the alarm is to be set again.
     */
    boolean onAlarm()
    {
        return arrive();
    }

    void start()
    {
        setCancelled(false);
    }
}
