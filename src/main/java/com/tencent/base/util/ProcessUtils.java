package com.tencent.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessUtils
{
    private ProcessUtils()
    {
    }

    /**
     * The name of this process (the package name, or it followed by ":name" for a service
     * process); null when it cannot be found.
     */
    public static String myProcessName(Context context)
    {
        if (context == null)
        {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
        {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
        {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes)
        {
            if (info.pid == pid)
            {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * True in the application's main process, whose name is the package name.
     */
    public static boolean isMainProcess(Context context)
    {
        if (context == null)
        {
            return false;
        }
        return context.getPackageName().equals(myProcessName(context));
    }
}
