package com.tencent.wns.wtlogin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.base.Global;
import com.tencent.wns.data.A2Ticket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Password sign-in through WtLoginTask/WtHelper/WtBaseHelper on the login SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WtHelperTest {

    @Before
    public void setUp() {
        Global.init(RuntimeEnvironment.getApplication());
    }

    private static WtLoginResult signIn(String name, String password) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final WtLoginResult[] out = new WtLoginResult[1];
        WtLoginTask task = new WtLoginTask(name, 105, password.getBytes(), 549000910L, 549000910L, 1, null);
        task.setListener(new WtLoginListener() {
            @Override
            public void onWtLoginComplete(WtLoginTask task, WtLoginResult result) {
                out[0] = result;
                done.countDown();
            }
        });
        task.start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out[0];
    }

    @Test
    public void signsInAndKeepsTheTicketsForTheAccount() throws Exception {
        WtLoginResult result = signIn("10001", "secret");

        assertEquals(0, result.getErrCode());
        assertEquals(10001L, result.getAccountInfo().getUin());
        A2Ticket ticket = result.getA2Ticket();
        assertNotNull(ticket.getA2());
        assertEquals(16, ticket.getStKey().length);
        // the local sig gives the same tickets back
        A2Ticket local = WtHelper.getInstance().getLocalA2Ticket("10001", 549000910L);
        assertArrayEquals(ticket.getA2(), local.getA2());
        assertArrayEquals(ticket.getStKey(), local.getStKey());
    }

    @Test
    public void refusesAnEmptyPassword() throws Exception {
        WtLoginResult result = signIn("10002", "");

        assertEquals(WtloginHelper.REFUSED, result.getErrCode());
        assertNotNull(result.getErrMsg());
        assertNull(result.getA2Ticket().getA2());
        assertNull(WtHelper.getInstance().getLocalA2Ticket("10002", 549000910L));
    }
}
