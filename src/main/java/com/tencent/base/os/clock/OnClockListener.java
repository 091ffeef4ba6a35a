package com.tencent.base.os.clock;

public interface OnClockListener
{
    /**
     * @param sender the clock that fired
     * @return true to keep the clock repeating, false to stop it
     */
    boolean onClockArrived(Clock sender);
}
