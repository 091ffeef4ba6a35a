package com.tencent.base.os.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.base.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * NetworkDash reports the network that ConnectivityManager gives (the server lists and the
 * operator code are chosen by it) and tells its listeners of a change.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDashTest
{
    private ConnectivityManager cm;

    @Before
    public void setUp()
    {
        Global.init(RuntimeEnvironment.getApplication());
        cm = (ConnectivityManager) Global.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void followsTheActiveNetwork()
    {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkDash.isWifi());
        assertFalse(NetworkDash.isMobile());
        assertEquals("wifi", NetworkDash.getApnNameOrWifiOrEthernet());

        final List<NetworkState[]> changes = new ArrayList<NetworkState[]>();
        NetworkDash.addListener(new NetworkStateListener()
        {
            @Override
            public void onNetworkStateChanged(NetworkState lastState, NetworkState newState)
            {
                changes.add(new NetworkState[] { lastState, newState });
            }
        });

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("CMWAP");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertTrue(NetworkDash.isMobile());
        assertEquals(NetworkType.MOBILE_4G, NetworkDash.getType());
        assertTrue(NetworkDash.isWap());
        assertSame(AccessPoint.CMWAP, NetworkDash.getAccessPoint());
        assertSame(ServiceProvider.CHINA_MOBILE, NetworkDash.getProvider());
        assertEquals(1, changes.size());
        assertEquals(NetworkType.WIFI, changes.get(0)[0].getType());
        assertEquals(NetworkType.MOBILE_4G, changes.get(0)[1].getType());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkDash.isAvailable());
        assertSame(NetworkType.NONE, NetworkDash.getCurrState().getType());
        assertEquals(AccessPoint.NONE.getName(), NetworkDash.getApnNameOrWifiOrEthernet());
        assertEquals(2, changes.size());
    }
}
