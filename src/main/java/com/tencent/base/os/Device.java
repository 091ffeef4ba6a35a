package com.tencent.base.os;

import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.NetworkType;

/**
 * The device's state.
 */
public final class Device
{
    private Device()
    {
    }

    public static final class Network
    {
        private Network()
        {
        }

        public static NetworkType getType()
        {
            return NetworkDash.getType();
        }
    }
}
