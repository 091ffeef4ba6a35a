package com.tencent.wns.jce.LANRITIX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The handshake reply that Session reads: its redirect list of WnsIpInfo structs comes back whole,
 * and an empty list stays an empty list (Session calls redirect.size() without a null check).
 */
public class WnsCmdHandShakeRspTest
{
    private static WnsCmdHandShakeRsp roundTrip(WnsCmdHandShakeRsp rsp)
    {
        JceOutputStream os = new JceOutputStream();
        rsp.writeTo(os);
        WnsCmdHandShakeRsp back = new WnsCmdHandShakeRsp();
        back.readFrom(new JceInputStream(os.toByteArray()));
        return back;
    }

    @Test
    public void redirectListRoundTrips()
    {
        ArrayList<WnsIpInfo> redirect = new ArrayList<WnsIpInfo>();
        redirect.add(new WnsIpInfo(0x7f000001, (short) 8080, (byte) 3, "first"));
        redirect.add(new WnsIpInfo(-1, (short) -2, (byte) 1, ""));
        WnsCmdHandShakeRsp rsp = new WnsCmdHandShakeRsp(1, redirect, (byte) 2, "1.2.3.4/x/8", (byte) 1);

        WnsCmdHandShakeRsp back = roundTrip(rsp);

        assertEquals(rsp, back);
        assertEquals(-1, back.redirect.get(1).ip);
        assertEquals("1.2.3.4/x/8", back.clientinfo);

        WnsCmdHandShakeRsp empty = roundTrip(new WnsCmdHandShakeRsp(0, new ArrayList<WnsIpInfo>(), (byte) 0, null, (byte) 0));
        assertTrue(empty.redirect.isEmpty());
        assertNull(empty.clientinfo);
    }
}
