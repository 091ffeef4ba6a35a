package com.tencent.wns.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterRsp;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfBusiControl;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfClientIpInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_req;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WupToolTest
{
    /** A request envelope as UpStream builds it, with a token map and an Extra attribute. */
    @Test
    public void upstreamRoundTrips()
    {
        HashMap<Integer, byte[]> ext = new HashMap<Integer, byte[]>();
        ext.put(2, "openid".getBytes());
        UniAttribute extra = new UniAttribute();
        extra.setEncodeName("UTF-8");
        extra.put("conf_info_req", new mobile_get_config_req(65538, 3, "cookie"));
        QmfBusiControl busiCtrl = new QmfBusiControl(1, 300, 1, false);
        QmfUpstream up = new QmfUpstream(7, 65538, 12345L, "QUA", "wns.heartbeat", "dev",
                new QmfTokenInfo(192, new byte[] {1, 2}, ext), new QmfClientIpInfo((byte) 0, (short) 0, 0, null),
                new byte[] {9, 8, 7}, extra.encode(), 0, 99L, new RetryInfo((short) 1, (short) 2, 3L), busiCtrl,
                "uid", "anony");

        QmfUpstream back = WupTool.decodeWup(QmfUpstream.class, WupTool.encodeWup(up));

        assertEquals(7, back.Seq);
        assertEquals(12345L, back.Uin);
        assertEquals("wns.heartbeat", back.ServiceCmd);
        assertEquals(99L, back.SessionID);
        assertArrayEquals(new byte[] {9, 8, 7}, back.BusiBuff);
        assertArrayEquals("openid".getBytes(), back.Token.ext_key.get(2));
        assertArrayEquals(new byte[] {1, 2}, back.Token.getKey());
        assertNull(back.IpInfo.ClientIpv6);
        assertEquals(3L, back.Retry.PkgId);
        assertEquals(300, back.BusiControl.lenBeforeComp);
        assertEquals("anony", back.AnonymousId);
        UniAttribute backExtra = new UniAttribute();
        backExtra.decode(back.Extra);
        mobile_get_config_req req = backExtra.get("conf_info_req");
        assertEquals("cookie", req.cookies);
        assertEquals(3, req.scene);
    }

    /** decodeWup gives null and logs the reason when a required field is absent. */
    @Test
    public void missingRequiredFieldIsReported()
    {
        byte[] noTag0 = WupTool.encodeWup(new WnsCmdPushRegisterRsp(new byte[] {1}, "1"));

        assertNull(WupTool.decodeWup(WnsCmdHandShakeRsp.class, noTag0));

        String logged = ShadowLog.getLogsForTag("WupTool").get(0).msg;
        assertTrue(logged, logged.startsWith("decodeWup error, class[WnsCmdHandShakeRsp], err : "));
        assertTrue(logged, logged.contains("required field 0 is missing"));
    }
}
