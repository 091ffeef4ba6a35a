package com.tencent.wns.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.base.Global;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.LocalReports;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The 002 facade's jobs, from new WnsClient(client) + startService() to WnsMain and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WnsClientTest
{
	private AccessServerStub server;
	private WnsClient wns;

	@Before
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Global.init(app);
		ComponentName wnsMain = new ComponentName(app, "com.tencent.wns.service.WnsMain");
		Intent intent = new Intent().setComponent(wnsMain);
		WnsMain service = Robolectric.buildService(WnsMain.class, intent).create().startCommand(0, 1).get();
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(wnsMain, binder);

		server = new AccessServerStub(0).start();
		LocalReports.pointAt(server.getPort());

		wns = new WnsClient(new Client(1000001, 1, "1.0.0", "1", "AND_WNS_2.0", 0));
		wns.setDebugIp("127.0.0.1:" + server.getPort());
		assertTrue(wns.startService());
		waitFor(new Cond() { public boolean ok() { return wns.isServiceAvailable(); } });
	}

	@After
	public void stop()
	{
		server.stop();
	}

	@Test
	public void timers() throws Exception
	{
		long now = System.currentTimeMillis();
		wns.setTimer("app.t1", now + 60000, now + 120000, false);
		waitFor(new Cond() { public boolean ok() { return wns.checkTimer("app.t1"); } });
		wns.removeTimer("app.t1");
		waitFor(new Cond() { public boolean ok() { return !wns.checkTimer("app.t1"); } });
		assertFalse(wns.checkTimer("app.t1"));
	}

	@Test
	public void settings() throws Exception
	{
		wns.setBackgroundMode(true);
		assertTrue(wns.isBackground);
		wns.setDebugIp("127.0.0.1:" + server.getPort());
		wns.getNetType();
	}

	@Test
	public void loginAnonymousThenLogoutAll() throws Exception
	{
		final java.util.concurrent.LinkedBlockingQueue<Integer> codes = new java.util.concurrent.LinkedBlockingQueue<Integer>();
		wns.loginAnonymous(new com.tencent.wns.ipc.RemoteCallback.LoginCallback()
		{
			public void onLoginFinished(com.tencent.wns.ipc.RemoteData.LoginArgs a, com.tencent.wns.ipc.RemoteData.LoginResult r)
			{
				codes.add(r.getResultCode());
			}
		});
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		org.junit.Assert.assertEquals(0, (int) codes.poll());
		assertTrue(wns.getLoginedAccounts().containsKey(999L));
		wns.logoutAll(false, new com.tencent.wns.ipc.RemoteCallback.LogoutCallback()
		{
			public void onLogoutFinished(com.tencent.wns.ipc.RemoteData.LogoutArgs a, com.tencent.wns.ipc.RemoteData.LogoutResult r)
			{
				codes.add(r.getResultCode());
			}
		});
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		org.junit.Assert.assertEquals(0, (int) codes.poll());
		assertFalse(wns.getLoginedAccounts().containsKey(999L));
	}

	@Test
	public void loginWithAccountNameThenTicketsAndLogout() throws Exception
	{
		final java.util.concurrent.LinkedBlockingQueue<Integer> codes = new java.util.concurrent.LinkedBlockingQueue<Integer>();
		wns.login("10001", false, false, 0, new com.tencent.wns.ipc.RemoteCallback.LoginCallback()
		{
			public void onLoginFinished(com.tencent.wns.ipc.RemoteData.LoginArgs a, com.tencent.wns.ipc.RemoteData.LoginResult r)
			{
				codes.add(r.getResultCode());
			}
		});
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		org.junit.Assert.assertEquals(0, (int) codes.poll());
		assertTrue(wns.getLoginedAccounts().containsKey(10001L));
		org.junit.Assert.assertNotNull(wns.getA2Ticket("10001"));
		wns.logout("10001", false, new com.tencent.wns.ipc.RemoteCallback.LogoutCallback()
		{
			public void onLogoutFinished(com.tencent.wns.ipc.RemoteData.LogoutArgs a, com.tencent.wns.ipc.RemoteData.LogoutResult r)
			{
				codes.add(r.getResultCode());
			}
		});
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		org.junit.Assert.assertEquals(0, (int) codes.poll());
		assertFalse(wns.getLoginedAccounts().containsKey(10001L));
	}

	private interface Cond
	{
		boolean ok() throws Exception;
	}

	private static void waitFor(Cond c) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (c.ok())
			{
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not reached within 20 s");
	}
}
