package com.tencent.base.os.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.tencent.base.Global;

import java.net.InetAddress;
import java.util.List;

/**
 * The DNS servers of the active network.
 */
public final class DnsDash
{
    private DnsDash()
    {
    }

    /**
     * Reads the DNS servers again and returns them as text ("a, b"); "" when unknown.
     */
    public static String updateLocalDns()
    {
        StringBuilder builder = new StringBuilder();
        Context context = Global.getContext();
        ConnectivityManager cm = (context == null) ? null
            : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = (cm == null) ? null : cm.getActiveNetwork();
        LinkProperties link = (network == null) ? null : cm.getLinkProperties(network);
        if (link != null)
        {
            List<InetAddress> servers = link.getDnsServers();
            for (InetAddress server : servers)
            {
                if (builder.length() > 0)
                {
                    builder.append(", ");
                }
                builder.append(server.getHostAddress());
            }
        }
        return builder.toString();
    }
}
