package com.tencent.base.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.wns.config.IpInfo;
import com.tencent.wns.config.IpInfoManager;

import org.junit.Test;

/**
 * The conversions the IP lists and the packet header rest on: an address kept as an int
 * (IpInfoManager.toWnsIpInfo / toIpInfo, ScoreTest) comes back as the same text, and ints go out in
 * network order.
 */
public class ConvertTest
{
    @Test
    public void ipTextSurvivesTheIntForm()
    {
        for (String ip : new String[] { "127.0.0.1", "192.168.1.20", "255.254.1.0" })
        {
            int asInt = Convert.bytesToInt(Convert.strToIPv4(ip));
            assertEquals(ip, Convert.IPv4ToStr(Convert.intToBytes(asInt)));
            assertEquals(ip, Convert.intToIPv4_Reverse(asInt));
        }
        assertEquals(0x7f000001, Convert.bytesToInt(Convert.strToIPv4("127.0.0.1")));
        assertNull(Convert.strToIPv4("1.2.3"));
        assertNull(Convert.strToIPv4("1.2.3.256"));
        IpInfo back = IpInfoManager.toIpInfo(IpInfoManager.toWnsIpInfo(new IpInfo(Convert.strToIPv4("10.0.0.2"), 80, 1, IpInfoManager.unicom)), 1);
        assertEquals("10.0.0.2", back.ip);
        assertEquals(IpInfoManager.unicom, back.operator);
    }

    @Test
    public void headerFieldsAreBigEndian()
    {
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Convert.intToBytes(0x01020304));
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0x30, 0x39 }, Convert.longToBytes(12345L));
        byte[] packet = { 'W', 'N', 'S', 0, (byte) 0x80, 0, 0, 1 };
        assertEquals(0x80000001L, Convert.bytesToUint(packet, 4));
        assertEquals(-2147483647, Convert.bytesToInt(packet, 4));
        assertEquals(0xff01, Convert.bytesToUshort(new byte[] { (byte) 0xff, 1 }));
    }
}
