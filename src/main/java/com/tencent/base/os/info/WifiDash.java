package com.tencent.base.os.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.base.Global;

/**
 * The connected Wi-Fi access point.
 */
public final class WifiDash
{
    private static final int SIGNAL_LEVELS = 5;

    private WifiDash()
    {
    }

    /**
     * The BSSID of the access point, or null when there is none.
     */
    public static String getBSSID()
    {
        WifiInfo info = connectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * The signal level, 0 to 4; 0 without Wi-Fi.
     */
    @SuppressWarnings("deprecation")
    public static int getSignalLevel()
    {
        WifiInfo info = connectionInfo();
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), SIGNAL_LEVELS);
    }

    @SuppressWarnings("deprecation")
    private static WifiInfo connectionInfo()
    {
        Context context = Global.getContext();
        if (context == null)
        {
            return null;
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
