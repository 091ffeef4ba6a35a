package com.tencent.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;

import java.util.Map;

/**
 * Process-wide holder of the application context and of the host's hooks. Set once at start by
 * {@link BaseApplication} (with the host hooks) or by the client's initAndStartWns (context only);
 * every context call of the SDK goes through here.
 */
public final class Global
{
    private static final String WNS_PREFERENCES = "wns_global";

    private static volatile Context context;

    private static volatile HostInterface hostInterface;

    private static final Mta mta = new Mta();

    private Global()
    {
    }

    public static void init(Context ctx)
    {
        init(ctx, null);
    }

    public static void init(Context ctx, HostInterface host)
    {
        Context app = ctx.getApplicationContext();
        context = (app != null) ? app : ctx;
        hostInterface = (host != null) ? host : new EmptyHost();
    }

    public static Context getContext()
    {
        return context;
    }

    public static Context getApplicationContext()
    {
        return context;
    }

    /**
     * The host hooks; with none given a host that does nothing answers, so this is never null.
     */
    public static HostInterface getHostInterface()
    {
        HostInterface host = hostInterface;
        if (host == null)
        {
            host = new EmptyHost();
            hostInterface = host;
        }
        return host;
    }

    public static HostInterface getGlobalListener()
    {
        return getHostInterface();
    }

    public static Mta getMta()
    {
        return mta;
    }

    /**
     * Logcat counts as enabled for a debuggable application.
     */
    public static boolean isLogcatEnable()
    {
        Context ctx = context;
        if (ctx == null)
        {
            return false;
        }
        ApplicationInfo info = ctx.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getPackageName()
    {
        return context.getPackageName();
    }

    public static Looper getMainLooper()
    {
        return context.getMainLooper();
    }

    public static Object getSystemService(String name)
    {
        return context.getSystemService(name);
    }

    public static SharedPreferences getSharedPreferencesForWns()
    {
        return context.getSharedPreferences(WNS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ComponentName startService(Intent service)
    {
        return context.startService(service);
    }

    public static boolean stopService(Intent service)
    {
        return context.stopService(service);
    }

    public static boolean bindService(Intent service, ServiceConnection conn, int flags)
    {
        return context.bindService(service, conn, flags);
    }

    public static void unbindService(ServiceConnection conn)
    {
        context.unbindService(conn);
    }

    /**
     * Only the application's own processes, where the SDK's broadcasts come from, reach the
     * receiver: from Android 13 it is registered as not exported, before that a sender must hold
     * the signature permission that the manifest declares.
     */
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, getPackageName() + ".permission.WNS_PUSH", null);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver)
    {
        context.unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent)
    {
        context.sendBroadcast(intent);
    }

    /**
     * Hooks that the host application offers to the SDK.
     */
    public interface HostInterface
    {
        int getVersionCode();

        AbstractZZReport getZZReport();

        int getForegroundNotiIcon();

        void mailLog(String title, String content);

        void setCrashReportUserID(String userId);

        void showDialog(String title, String msg);

        Map<String, String> getBusiDeviceinfos();

        String getVersionName();
    }

    /**
     * The host's scene reporter, reached through {@link HostInterface#getZZReport()}.
     */
    public static abstract class AbstractZZReport
    {
        public AbstractZZReport()
        {
        }

        public abstract void startSceneRecord(int sceneId);

        public abstract void addSceneRecord(int sceneId, String key, long value);

        public abstract void endSceneRecord(int sceneId);

        public abstract void reportToSvr();

        public abstract void reportSimpleScene(int sceneId, String key, long value);
    }

    /**
     * The analytics (MTA) hook. No analytics library is part of the SDK, so the user id goes
     * nowhere.
     */
    public static final class Mta
    {
        public void setUin(long uin)
        {
        }
    }

    private static final class EmptyHost implements HostInterface
    {
        @Override
        public int getVersionCode()
        {
            return 0;
        }

        @Override
        public AbstractZZReport getZZReport()
        {
            return null;
        }

        @Override
        public int getForegroundNotiIcon()
        {
            return 0;
        }

        @Override
        public void mailLog(String title, String content)
        {
        }

        @Override
        public void setCrashReportUserID(String userId)
        {
        }

        @Override
        public void showDialog(String title, String msg)
        {
        }

        @Override
        public Map<String, String> getBusiDeviceinfos()
        {
            return null;
        }

        @Override
        public String getVersionName()
        {
            return null;
        }
    }
}
