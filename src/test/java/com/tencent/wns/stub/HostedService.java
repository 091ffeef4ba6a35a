package com.tencent.wns.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.base.Global;
import com.tencent.base.os.clock.AlarmClockService;
import com.tencent.wns.client.WnsClient;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.service.WnsAlarm;
import com.tencent.wns.service.WnsMain;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Tests' Android host: WnsMain started and bound as Android would, the stand-in server, the 002 client, the alarm's tick, polling. */
public final class HostedService
{
	private HostedService()
	{
	}

	/** Starts WnsMain in app (after Global.init) and has bindService for it reach its binder, which is returned. */
	public static IBinder host(Application app)
	{
		Global.init(app);
		ComponentName wnsMain = new ComponentName(app, "com.tencent.wns.service.WnsMain");
		Intent intent = new Intent().setComponent(wnsMain);
		WnsMain service = Robolectric.buildService(WnsMain.class, intent).create().startCommand(0, 1).get();
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(wnsMain, binder);
		return binder;
	}

	/** The stand-in access server on a free local port, the service's reports pointed at it. */
	public static AccessServerStub startServer() throws IOException
	{
		AccessServerStub server = new AccessServerStub(0).start();
		LocalReports.pointAt(server.getPort());
		return server;
	}

	/** The 003 facade's app info for the stand-in on port of 127.0.0.1 (the debug server setting). */
	public static WnsAppInfo appInfo(int port)
	{
		WnsAppInfo info = new WnsAppInfo();
		info.setAppId(1000123);
		info.setAppVersion("1.0.0");
		info.setChannelId("test");
		info.setDebugIp("127.0.0.1");
		info.setPort(port);
		return info;
	}

	/** The 002 facade as an app starts it, new WnsClient(client) + startService() to the stand-in on port. */
	public static WnsClient startClient(int port) throws Exception
	{
		final WnsClient wns = new WnsClient(new Client(1000001, 1, "1.0.0", "1", "AND_WNS_2.0", 0));
		wns.setDebugIp("127.0.0.1:" + port);
		assertTrue(wns.startService());
		waitFor(new Cond() { public boolean ok() { return wns.isServiceAvailable(); } });
		return wns;
	}

	/** The WnsAlarm tick as Android gives it: its alarm's PendingIntent is sent, one interval after the last tick. */
	public static void tickAlarm() throws Exception
	{
		Field last = WnsAlarm.class.getDeclaredField("LAST_ALARM_TIME");
		last.setAccessible(true);
		last.setLong(null, System.currentTimeMillis() - WnsAlarm.getInterval());
		// AlarmClockService's receivers are static and outlive each test's Application: register anew
		Field receivers = AlarmClockService.class.getDeclaredField("receivers");
		receivers.setAccessible(true);
		((Map<?, ?>) receivers.get(null)).clear();
		WnsAlarm.start();
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs the account in through the login SDK stand-in (auth, submit-code action with the password), as login needs. */
	public static RemoteData.AuthResult signIn(WnsClient wns, String name, String password) throws Exception
	{
		final LinkedBlockingQueue<RemoteData.AuthResult> results = new LinkedBlockingQueue<RemoteData.AuthResult>();
		wns.auth(new RemoteData.AuthArgs(name, 105, password.getBytes(), 549000910L, 549000910L, 1000001L, 0),
				new RemoteCallback.AuthCallback()
				{
					public void onAuthFinished(RemoteData.AuthArgs a, RemoteData.AuthResult r)
					{
						results.add(r);
					}
				});
		waitFor(new Cond() { public boolean ok() { return !results.isEmpty(); } });
		RemoteData.AuthResult r = results.poll();
		assertEquals(0, r.getResultCode());
		return r;
	}

	public interface Cond
	{
		boolean ok() throws Exception;
	}

	/** Polls c every 20 ms while the main looper runs, as on a phone; fails after 60 s. */
	public static void waitFor(Cond c) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (c.ok())
			{
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not reached within 60 s");
	}
}
