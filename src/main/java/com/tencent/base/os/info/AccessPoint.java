package com.tencent.base.os.info;

import java.util.Locale;

/**
 * The mobile access points the SDK tells apart, by APN name, each with its carrier.
 */
public enum AccessPoint
{
    NEVER_HEARD("never_heard", ServiceProvider.NONE),
    NONE("none", ServiceProvider.NONE),
    CMNET("cmnet", ServiceProvider.CHINA_MOBILE),
    CMWAP("cmwap", ServiceProvider.CHINA_MOBILE),
    UNINET("uninet", ServiceProvider.CHINA_UNICOM),
    UNIWAP("uniwap", ServiceProvider.CHINA_UNICOM),
    _3GNET("3gnet", ServiceProvider.CHINA_UNICOM),
    _3GWAP("3gwap", ServiceProvider.CHINA_UNICOM),
    CTNET("ctnet", ServiceProvider.CHINA_TELECOM),
    CTWAP("ctwap", ServiceProvider.CHINA_TELECOM);

    private final String name;

    private final ServiceProvider provider;

    AccessPoint(String name, ServiceProvider provider)
    {
        this.name = name;
        this.provider = provider;
    }

    public String getName()
    {
        return name;
    }

    public ServiceProvider getProvider()
    {
        return provider;
    }

    /**
     * The access point of an APN name: NONE for no name, NEVER_HEARD for a name not listed.
     */
    static AccessPoint forName(String apnName)
    {
        if (apnName == null || apnName.length() == 0)
        {
            return NONE;
        }
        String lower = apnName.toLowerCase(Locale.US);
        for (AccessPoint ap : values())
        {
            if (ap != NONE && ap != NEVER_HEARD && ap.name.equals(lower))
            {
                return ap;
            }
        }
        return NEVER_HEARD;
    }
}
