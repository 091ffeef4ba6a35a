/*
 * Starts the shared Global helper when the process's Application is created. The host interface it
 * passes returns 0 or null from every getter and does nothing in every callback, so Global
 * receives no version, report object, notification icon, device info or mail, crash and dialog
 * hooks.
 */
package com.tencent.base;

import android.app.Application;

import java.util.Map;

public class BaseApplication extends Application
{
    @Override
    public void onCreate()
    {
        // The base Application setup finishes before Global is given this context.
        super.onCreate();


        Global.init(this, new Global.HostInterface() {

            @Override
            public int getVersionCode() {
                return 0;
            }

            @Override
            public Global.AbstractZZReport getZZReport() {
                return null;
            }

            @Override
            public int getForegroundNotiIcon() {
                return 0;
            }

            @Override
            public void mailLog(String title, String content) {}

            @Override
            public void setCrashReportUserID(String userId) {}

            @Override
            public void showDialog(String title, String msg) {}

            @Override
            public Map<String, String> getBusiDeviceinfos() {
                return null;
            }

            @Override
            public String getVersionName() {
                return null;
            }
        });
    }
}
