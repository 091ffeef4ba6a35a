package com.tencent.base.os.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.base.Global;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the active network, read from ConnectivityManager. Each question reads it afresh;
 * a change seen then, or announced by a connectivity broadcast, is passed to the listeners.
 */
public final class NetworkDash
{
    private static final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<NetworkStateListener>();

    private static NetworkState currState = NetworkState.NONE;

    private static boolean receiverRegistered;

    private NetworkDash()
    {
    }

    public static void addListener(NetworkStateListener listener)
    {
        listeners.add(listener);
        ensureReceiver();
    }

    public static NetworkState getCurrState()
    {
        return updateState();
    }

    public static NetworkType getType()
    {
        return updateState().getType();
    }

    public static boolean isAvailable()
    {
        return updateState().isAvailable();
    }

    public static boolean isWifi()
    {
        return updateState().getType() == NetworkType.WIFI;
    }

    public static boolean isEthernet()
    {
        return updateState().getType() == NetworkType.ETHERNET;
    }

    public static boolean isMobile()
    {
        NetworkType type = updateState().getType();
        return type == NetworkType.MOBILE_2G || type == NetworkType.MOBILE_3G || type == NetworkType.MOBILE_4G;
    }

    /**
     * The APN name of the mobile network, or null off mobile.
     */
    public static String getApnName()
    {
        return updateState().getApnName();
    }

    /**
     * A key of the current network: the APN name on mobile, "wifi" or "ethernet", or the name of
     * {@link AccessPoint#NONE} when there is none.
     */
    public static String getApnNameOrWifiOrEthernet()
    {
        NetworkState state = updateState();
        switch (state.getType())
        {
            case WIFI:
                return "wifi";
            case ETHERNET:
                return "ethernet";
            case NONE:
                return AccessPoint.NONE.getName();
            default:
                return state.getApnName() != null ? state.getApnName() : AccessPoint.NONE.getName();
        }
    }

    /**
     * The access point of the mobile network (one of the listed ones), NONE off mobile.
     */
    public static AccessPoint getAccessPoint()
    {
        if (!isMobile())
        {
            return AccessPoint.NONE;
        }
        return AccessPoint.forName(getApnName());
    }

    /**
     * True on a WAP access point, which needs the carrier's HTTP proxy.
     */
    public static boolean isWap()
    {
        String apn = getApnName();
        return isMobile() && apn != null && apn.toLowerCase(java.util.Locale.US).contains("wap");
    }

    /**
     * The carrier by the access point's name.
     */
    public static ServiceProvider getProvider()
    {
        return getProvider(false);
    }

    /**
     * The carrier: by the SIM's MCC/MNC when fromImsi is true, else by the access point's name.
     */
    public static ServiceProvider getProvider(boolean fromImsi)
    {
        if (fromImsi)
        {
            return ServiceProvider.fromMccMnc(getIMSI());
        }
        return getAccessPoint().getProvider();
    }

    /**
     * The subscriber id, or the SIM's MCC+MNC when the id may not be read; null without a SIM.
     */
    public static String getIMSI()
    {
        TelephonyManager tm = telephony();
        if (tm == null)
        {
            return null;
        }
        try
        {
            String imsi = tm.getSubscriberId();
            if (imsi != null)
            {
                return imsi;
            }
        }
        catch (SecurityException e)
        {
            // not allowed to this app: the operator code still tells the carrier
        }
        String simOperator = tm.getSimOperator();
        return (simOperator == null || simOperator.length() == 0) ? null : simOperator;
    }

    /**
     * The cell signal level, 0 (none) to 4; 0 when unknown.
     */
    public static int getCellLevel()
    {
        TelephonyManager tm = telephony();
        if (tm == null)
        {
            return 0;
        }
        SignalStrength strength = tm.getSignalStrength();
        return strength == null ? 0 : strength.getLevel();
    }

    private static TelephonyManager telephony()
    {
        Context context = Global.getContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Reads the active network and tells the listeners when it differs from the last reading.
     */
    static NetworkState updateState()
    {
        ensureReceiver();
        NetworkState newState = readState();
        NetworkState lastState;
        synchronized (NetworkDash.class)
        {
            lastState = currState;
            currState = newState;
        }
        if (!lastState.equals(newState))
        {
            for (NetworkStateListener listener : listeners)
            {
                listener.onNetworkStateChanged(lastState, newState);
            }
        }
        return newState;
    }

    @SuppressWarnings("deprecation")
    private static NetworkState readState()
    {
        Context context = Global.getContext();
        if (context == null)
        {
            return NetworkState.NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            return NetworkState.NONE;
        }
        switch (info.getType())
        {
            case ConnectivityManager.TYPE_WIFI:
                return new NetworkState(NetworkType.WIFI, null);
            case ConnectivityManager.TYPE_ETHERNET:
                return new NetworkState(NetworkType.ETHERNET, null);
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return new NetworkState(mobileType(info.getSubtype()), info.getExtraInfo());
            default:
                // other links (bluetooth, VPN ...) carry data like a wired network
                return new NetworkState(NetworkType.ETHERNET, null);
        }
    }

    private static NetworkType mobileType(int subtype)
    {
        switch (subtype)
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                // the newest generation the SDK names
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE_3G;
        }
    }

    /**
     * Listens for connectivity broadcasts once Global has a context.
     */
    @SuppressWarnings("deprecation")
    private static void ensureReceiver()
    {
        Context context = Global.getContext();
        synchronized (NetworkDash.class)
        {
            if (receiverRegistered || context == null)
            {
                return;
            }
            receiverRegistered = true;
        }
        context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context ctx, Intent intent)
            {
                updateState();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
