package com.tencent.base.os.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.base.Global;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs {@link AlarmClock}s with AlarmManager: each clock's alarm sends a broadcast (its name prefix
 * as action, request code 0) that a receiver registered here takes, calls the clock's listener and
 * sets the alarm again while the listener asks for it.
 */
public final class AlarmClockService
{
    private static final Map<String, BroadcastReceiver> receivers = new HashMap<String, BroadcastReceiver>();

    private static final Map<String, AlarmClock> clocks = new HashMap<String, AlarmClock>();

    private AlarmClockService()
    {
    }

    /**
     * Sets the clock's alarm one interval from now; false when AlarmManager could not take it.
     */
    public static boolean set(final AlarmClock clock)
    {
        Context context = Global.getContext();
        if (context == null)
        {
            return false;
        }
        try
        {
            String action = clock.getNamePrefix();
            synchronized (receivers)
            {
                clocks.put(action, clock);
                if (!receivers.containsKey(action))
                {
                    BroadcastReceiver receiver = new BroadcastReceiver()
                    {
                        @Override
                        public void onReceive(Context ctx, Intent intent)
                        {
                            AlarmClock current;
                            synchronized (receivers)
                            {
                                current = clocks.get(intent.getAction());
                            }
                            if (current.onAlarm())
                            {
                                schedule(current);
                            }
                        }
                    };
                    IntentFilter filter = new IntentFilter(action);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    }
                    else
                    {
                        context.registerReceiver(receiver, filter);
                    }
                    receivers.put(action, receiver);
                }
            }
            clock.start();
            return schedule(clock);
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    static void cancel(AlarmClock clock)
    {
        Context context = Global.getContext();
        if (context == null)
        {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
        {
            am.cancel(pendingIntent(context, clock));
        }
    }

    private static boolean schedule(AlarmClock clock)
    {
        Context context = Global.getContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null)
        {
            return false;
        }
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + clock.getInterval(),
            pendingIntent(context, clock));
        return true;
    }

    /**
     * The same PendingIntent as WnsAlarm builds to cancel it: the name prefix as action, request
     * code 0 and the same flags (the flags are part of a PendingIntent's identity).
     */
    private static PendingIntent pendingIntent(Context context, AlarmClock clock)
    {
        return PendingIntent.getBroadcast(context, 0, new Intent(clock.getNamePrefix()),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
