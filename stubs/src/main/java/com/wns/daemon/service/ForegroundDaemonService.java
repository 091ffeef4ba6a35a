package com.wns.daemon.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.wns.daemon.util.DaemonLogger;

/**
 * Replacement for the daemon library's service (not the real library): on start it keeps itself
 * in the foreground with a notification made from getNotifyTitle/getNotifyContent/getNotifyIcon.
 */
public abstract class ForegroundDaemonService extends Service {

    private static final int NOTIFY_ID = 0x7d0;

    protected abstract String getNotifyTitle();

    protected abstract String getNotifyContent();

    protected abstract int getNotifyIcon();

    public abstract String getDaemonName();

    /** The daemon's connection settings; this replacement starts no separate daemon process. */
    public abstract int getConnMax();

    public abstract int getConnIntervalMs();

    public abstract int getPort();

    /** A start that the daemon made itself carries this extra. */
    public static final String EXTRA_INTERNAL_START = "daemon_internal_start";

    protected boolean isInternalStart(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_INTERNAL_START, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DaemonLogger.i("ForegroundDaemonService", "onCreate " + getDaemonName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(getDaemonName(), getDaemonName(), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, getDaemonName());
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(NOTIFY_ID, builder.setContentTitle(getNotifyTitle()).setContentText(getNotifyContent()).setSmallIcon(getNotifyIcon()).build());
        return START_STICKY;
    }
}
