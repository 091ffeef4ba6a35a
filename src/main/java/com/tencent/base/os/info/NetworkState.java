package com.tencent.base.os.info;

/**
 * One reading of the active network: its type and, on mobile, its APN name.
 */
public final class NetworkState
{
    static final NetworkState NONE = new NetworkState(NetworkType.NONE, null);

    private final NetworkType type;

    private final String apnName;

    NetworkState(NetworkType type, String apnName)
    {
        this.type = type;
        this.apnName = apnName;
    }

    public NetworkType getType()
    {
        return type;
    }

    String getApnName()
    {
        return apnName;
    }

    boolean isAvailable()
    {
        return type != NetworkType.NONE;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof NetworkState))
        {
            return false;
        }
        NetworkState other = (NetworkState) o;
        return type == other.type && (apnName == null ? other.apnName == null : apnName.equals(other.apnName));
    }

    @Override
    public int hashCode()
    {
        return type.hashCode() * 31 + (apnName == null ? 0 : apnName.hashCode());
    }

    @Override
    public String toString()
    {
        return "NetworkState[" + type + (apnName == null ? "" : ", apn=" + apnName) + "]";
    }
}
