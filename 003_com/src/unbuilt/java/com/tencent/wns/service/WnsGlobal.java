/*
 * Holds process-wide state for the service: the current Client, the startup time, and a
 * three-level runtime state (foreground, background, power saving) worked out from when the app
 * went to the background. A static initializer schedules a clock whose callback runs
 * checkRuntimeState, which reports the mode to AccessCollector and notifies registered listeners
 * when the state differs from the last one seen. setBackground updates the background start time
 * and re-checks at once. It also tags collected statistics whose command matches a configured
 * list, and builds a QUA string from the client's version and channel.
 */
package com.tencent.wns.service;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.base.os.clock.Clock;
import com.tencent.base.os.clock.OnClockListener;
import com.tencent.base.os.clock.SimpleClock;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.data.Client;
import com.tencent.wns.debug.WnsLog;

import java.util.ArrayList;
import java.util.List;

public final class WnsGlobal {

    private static Client client = new Client();

    public static final void setClient(Client client) {
        WnsGlobal.client = client;
    }

    public static final Client getClient() {
        return client;
    }

    /**
     * Taken from elapsedRealtime when the class loads, so startupTimespan gives milliseconds since
     * then and ignores wall-clock changes.
     */
    public static long STARTUP_TIME = SystemClock.elapsedRealtime();

    public static final long startupTimespan() {
        return SystemClock.elapsedRealtime() - STARTUP_TIME;
    }

    public enum RuntimeState {
        // 主体
        Foreground,
        // 后台
        Background,
        // 省电
        PowerSaving
    }

    /**
     * Zero means foreground; a positive value is the elapsedRealtime at which the background
     * period began. It is volatile so the unsynchronized isX readers see writes made under the
     * class lock.
     */
    private static volatile long BACKGROUND_BEGIN_TIME = 0;

    /**
     * 15 minutes, which is 900000 ms; a background period this long counts as power saving.
     */
    private static long POWERSAVE_TIMESPAN = 1 * 15 * 60 * 1000;

    public static void checkRuntimeState() {
        synchronized (WnsGlobal.class) {
            RuntimeState nowState = getRuntimeState();
            // Maps Foreground to 0, Background to 1 and PowerSaving to 2, and runs on every check
            // even when the state is unchanged.
            AccessCollector.getInstance().setRunMode(nowState.equals(RuntimeState.Foreground) ? 0 : (nowState.equals(RuntimeState.Background) ? 1 : 2));
            if (nowState != LAST_STATE) {
                WnsLog.w("WnsMain", "Runtime State Changed from " + LAST_STATE + " → " + nowState);
                Object[] listeners;
                synchronized (RUNTIME_STATE_LISTENERS) {
                    // Copying under the lock lets callbacks run outside it, and lets a listener
                    // add or remove listeners without breaking the iteration.
                    listeners = RUNTIME_STATE_LISTENERS.toArray();
                }
                for (Object l : listeners) {
                    ((RuntimeStateListener) l).onRuntimeStateListener(LAST_STATE, nowState);
                }
            }
            LAST_STATE = nowState;
        }
    }

    public static final boolean isForeground() {
        return BACKGROUND_BEGIN_TIME < 1;
    }

    public static final boolean isBackground() {
        // Example: the background began at 100000 ms; at 1000000 ms the difference is 900000,
        // which is not below the span, so this is false and isPowerSave is true.
        return BACKGROUND_BEGIN_TIME > 0 && SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME < POWERSAVE_TIMESPAN;
    }

    public static final boolean isPowerSave() {
        return BACKGROUND_BEGIN_TIME > 0 && SystemClock.elapsedRealtime() - BACKGROUND_BEGIN_TIME >= POWERSAVE_TIMESPAN;
    }

    public static final boolean isBackgroundOrPowerSaving() {
        return BACKGROUND_BEGIN_TIME > 0;
    }

    public static RuntimeState getRuntimeState() {
        return isForeground() ? RuntimeState.Foreground : (isBackground() ? RuntimeState.Background
                : RuntimeState.PowerSaving);
    }

    /**
     * Starts as Background to match the static initializer, so a first check within 15 minutes
     * reports no change.
     */
    private static RuntimeState LAST_STATE = RuntimeState.Background;

    private final static List<RuntimeStateListener> RUNTIME_STATE_LISTENERS = new ArrayList<RuntimeStateListener>();

    public static interface RuntimeStateListener {
        public void onRuntimeStateListener(RuntimeState lastState, RuntimeState nowState);
    }

    public static void addRuntimeStateListener(RuntimeStateListener listener) {
        synchronized (RUNTIME_STATE_LISTENERS) {
            RUNTIME_STATE_LISTENERS.add(listener);
        }
    }

    public static void removeRuntimeStateListener(RuntimeStateListener listener) {
        synchronized (RUNTIME_STATE_LISTENERS) {
            RUNTIME_STATE_LISTENERS.remove(listener);
        }
    }

    // Periodically re-evaluates the runtime state
    private static final OnClockListener RUNTIME_STATE_CLOCK = new OnClockListener() {
        @Override
        public boolean onClockArrived(Clock sender) {
            checkRuntimeState();
            return true;
        }
    };

    static {
        // The repeating check is what notices the purely time-based move from Background to
        // PowerSaving, since BACKGROUND_BEGIN_TIME does not change then.
        SimpleClock.set(10000, 10000, RUNTIME_STATE_CLOCK);
        // The process counts as background until setBackground(false) is called.
        BACKGROUND_BEGIN_TIME = SystemClock.elapsedRealtime();
    }

    public static void setBackground(boolean background) {
        synchronized (WnsGlobal.class) {
            boolean lastBg = isBackgroundOrPowerSaving();
            // Only a real transition resets the timestamp, so repeated setBackground(true) calls
            // keep the original start and do not restart the power-saving timer.
            if (lastBg != background) {
                BACKGROUND_BEGIN_TIME = background ? SystemClock.elapsedRealtime() : 0;
                checkRuntimeState();
            }
        }
    }

    private static String[] guestPrefixList = new String[0];

    public static void setGuestPrefix(String prefix) {

        try {
            // "a;b" gives ["a", "b"]; a null prefix throws, which leaves the list null so
            // needGuestPrefix returns false.
            String[] list = prefix.split(";");
            guestPrefixList = list;
        } catch (Exception e) {
            guestPrefixList = null;
        }

        // Installs the filter even if parsing failed; it appends ".qq" to value 10 of a report
        // when that value matches a list entry.
        AccessCollector.getInstance().setCollectFilter(new AccessCollector.Filter() {
            public Statistic onStatisticCollect(Statistic report) {
                String cmd = report.getValue(10);
                if (needGuestPrefix(cmd)) {
                    report.setValue(10, cmd + ".qq");
                }
                return report;
            }
        });
    }

    public static boolean needGuestPrefix(String cmd) {
        if (guestPrefixList == null)
            return false;
        for (String prefixed : guestPrefixList) {
            // An exact, case-sensitive equality test on the whole command.
            if (prefixed.equals(cmd)) {
                return true;
            }
        }
        return false;
    }

    public static String getAppQua(Client client) {
        String sversion = client != null ? client.getVersion() : null;
        String sChannelId = client != null ? client.getChannelId() : null;
        if (TextUtils.isEmpty(sversion)) {
            sversion = "1.0.0";
        }
        if (TextUtils.isEmpty(sChannelId)) {
            sChannelId = "CLOUD";
        }
        // Example: version "2.3.1" with an empty channel gives "V1_AND_APP_2.3.1_1_CLOUD_A".
        String QUA = "V1_AND_APP_" + sversion + "_" + "1" + "_" + sChannelId + "_" + "A";
        return QUA;
    }

    public static String getAppQua() {
        // Uses the global client, so a null set through setClient falls back to the default
        // version and channel.
        return getAppQua(getClient());
    }
}
