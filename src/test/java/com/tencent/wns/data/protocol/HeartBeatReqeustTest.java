package com.tencent.wns.data.protocol;

import static org.junit.Assert.assertEquals;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;
import com.tencent.wns.util.WupTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The heartbeat reply's Extra carries the config, either as plain bytes with "conf_info_rsp_len" 0
 * or as the struct itself; both reach the listener with code 548, then the plain success (0).
 */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatReqeustTest
{
    @Test
    public void configInExtraReachesTheListener()
    {
        Global.init(RuntimeEnvironment.getApplication());
        mobile_get_config_rsp config = new mobile_get_config_rsp("cookie-1", 4, null);
        UniAttribute asBytes = new UniAttribute();
        asBytes.setEncodeName("UTF-8");
        asBytes.put("conf_info_rsp_len", 0);
        asBytes.put("conf_info_rsp", WupTool.encodeWup(config));
        UniAttribute asStruct = new UniAttribute();
        asStruct.setEncodeName("UTF-8");
        asStruct.put("conf_info_rsp", config);
        asStruct.put("reconnect", 0);

        for (UniAttribute extra : new UniAttribute[] {asBytes, asStruct})
        {
            final List<Object> got = new ArrayList<Object>();
            HeartBeatReqeust req = new HeartBeatReqeust(12345L, (byte) 4, (byte) 0, (byte) 0, false, (byte) 0);
            req.setCallback(new OnDataSendListener() {
                public void onDataSendSuccess(long uin, int code, Object data, boolean hasTlv)
                {
                    got.add(code);
                    if (data != null)
                    {
                        got.add(data);
                    }
                }

                public void onDataSendFailed(long uin, int errorCode, String message)
                {
                }

                public void onDataSendProgress(long uin, boolean hasNext, byte[] response)
                {
                }
            });
            QmfDownstream rsp = new QmfDownstream();
            rsp.Extra = extra.encode();
            req.requestSuccess(rsp);

            assertEquals(548, got.get(0));
            assertEquals("cookie-1", ((mobile_get_config_rsp) got.get(1)).cookies);
            assertEquals(0, got.get(2));
        }
    }
}
