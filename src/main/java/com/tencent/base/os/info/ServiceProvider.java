package com.tencent.base.os.info;

/**
 * The mobile carrier. {@link #getName()} gives one constant string per carrier.
 */
public enum ServiceProvider
{
    NONE("N/A"),
    CHINA_MOBILE("China Mobile"),
    CHINA_UNICOM("China Unicom"),
    CHINA_TELECOM("China Telecom");

    private final String name;

    ServiceProvider(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The carrier of a SIM's MCC+MNC (or of an IMSI, which starts with them).
     */
    static ServiceProvider fromMccMnc(String mccMnc)
    {
        if (mccMnc == null || mccMnc.length() < 5 || !mccMnc.startsWith("460"))
        {
            return NONE;
        }
        String mnc = mccMnc.substring(3, 5);
        if ("00".equals(mnc) || "02".equals(mnc) || "04".equals(mnc) || "07".equals(mnc) || "08".equals(mnc))
        {
            return CHINA_MOBILE;
        }
        if ("01".equals(mnc) || "06".equals(mnc) || "09".equals(mnc))
        {
            return CHINA_UNICOM;
        }
        if ("03".equals(mnc) || "05".equals(mnc) || "11".equals(mnc))
        {
            return CHINA_TELECOM;
        }
        return NONE;
    }
}
