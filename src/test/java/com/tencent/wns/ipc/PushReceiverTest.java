package com.tencent.wns.ipc;

import static com.tencent.wns.stub.HostedService.tickAlarm;
import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.wns.client.WnsClient;
import com.tencent.wns.data.PushData;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.HostedService.Cond;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The app side of push with the 002 facade: the service hands a push (and an app timer) to the app
 * as an Intent "wns.push.to.<package>" limited to the app's package, by startService (the app's
 * AbstractPushService, declared with that action) and, for pushes, also by broadcast (a PushReceiver
 * registered with start()).
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest
{
	private static final LinkedBlockingQueue<byte[]> pushes = new LinkedBlockingQueue<byte[]>();
	private static final LinkedBlockingQueue<String> timers = new LinkedBlockingQueue<String>();
	private static HandlerThread pushThread;
	private static WnsClient wns;

	private Application app;
	private AccessServerStub server;

	/** The app's push service; its manifest entry is played by the package manager's shadow. */
	public static class AppPushService extends AbstractPushService
	{
		public WnsClient getWnsClient()
		{
			return wns;
		}

		public boolean onPushReceived(PushData[] data)
		{
			for (PushData d : data)
			{
				pushes.add(d.getData());
			}
			return true;
		}

		public void onWnsTimer(String timerKey, boolean expired)
		{
			timers.add(timerKey + (expired ? ":expired" : ""));
		}

		public boolean report(String type, String key, String value)
		{
			return true;
		}

		@Override
		public HandlerThread getPushHandleThread()
		{
			return pushThread;
		}
	}

	@Before
	public void start() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		HostedService.host(app);

		// the app's manifest: <service AppPushService><intent-filter><action wns.push.to.<package>/>
		ComponentName pushService = new ComponentName(app, AppPushService.class);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(pushService);
		shadowOf(app.getPackageManager()).addIntentFilterForService(pushService, new IntentFilter(IPushClient.PUSH_ACTION));
		if (pushThread == null)
		{
			pushThread = new HandlerThread("app-push");
			pushThread.start();
		}

		server = HostedService.startServer();
		wns = HostedService.startClient(server.getPort());
		pushes.clear();
		timers.clear();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	@Test
	public void pushReachesTheRegisteredReceiverAndIsAcked() throws Exception
	{
		PushReceiver receiver = new PushReceiver()
		{
			public WnsClient getWnsClient()
			{
				return wns;
			}

			public boolean onPushReceived(PushData[] data)
			{
				for (PushData d : data)
				{
					pushes.add(d.getData());
				}
				return true;
			}

			public void onWnsTimer(String timerKey, boolean expired)
			{
			}

			public boolean report(String type, String key, String value)
			{
				return true;
			}
		};
		receiver.start();
		try
		{
			login("10011");
			pushTo(10011L, new byte[] { 1, 2, 3 });
			waitFor(new Cond() { public boolean ok() { return !pushes.isEmpty(); } });
			assertArrayEquals(new byte[] { 1, 2, 3 }, pushes.poll());
			waitFor(new Cond() { public boolean ok() { return !server.getPushAcks().isEmpty(); } });
		}
		finally
		{
			receiver.stop();
		}
	}

	@Test
	public void pushReachesTheAppsPushService() throws Exception
	{
		login("10012");
		pushTo(10012L, new byte[] { 4, 5 });
		startPushService(nextPushIntent());
		waitFor(new Cond() { public boolean ok() { return !pushes.isEmpty(); } });
		assertArrayEquals(new byte[] { 4, 5 }, pushes.poll());
		waitFor(new Cond() { public boolean ok() { return !server.getPushAcks().isEmpty(); } });
	}

	@Test
	public void firingTimerReachesTheAppsPushService() throws Exception
	{
		long now = System.currentTimeMillis();
		wns.setTimer("app.fire", now - 1000, now + 60000, false);
		waitFor(new Cond() { public boolean ok() { return wns.checkTimer("app.fire"); } });
		tickAlarm();
		startPushService(nextPushIntent());
		waitFor(new Cond() { public boolean ok() { return timers.contains("app.fire"); } });
		wns.removeTimer("app.fire");
	}

	@Test
	public void loginRegistersPushSoHeartbeatsGoOutOnLoginAndOnTheAlarm() throws Exception
	{
		login("48151");
		waitFor(new Cond() { public boolean ok() { return server.getHeartbeats().contains(48151L); } });
		int seen;
		do
		{
			seen = server.getHeartbeats().size();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		} while (server.getHeartbeats().size() != seen);
		final int before = Collections.frequency(server.getHeartbeats(), 48151L);
		tickAlarm();
		waitFor(new Cond() { public boolean ok() { return Collections.frequency(server.getHeartbeats(), 48151L) > before; } });
	}

	/** Signs the account in through the login SDK (the submit-code action takes the password), then logs it in. */
	private void login(String name) throws Exception
	{
		final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		HostedService.signIn(wns, name, "secret");
		wns.login(name, false, true, 0, new RemoteCallback.LoginCallback()
		{
			public void onLoginFinished(RemoteData.LoginArgs a, RemoteData.LoginResult r)
			{
				codes.add(r.getResultCode());
			}
		});
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		assertEquals(0, (int) codes.poll());
	}

	/** The stand-in pushes on the connection that last sent a request for the uin. */
	private void pushTo(final long uin, final byte[] data) throws Exception
	{
		waitFor(new Cond() { public boolean ok() { return server.push(uin, data); } });
	}

	/** The next startService of the push action, as the service sent it. */
	private Intent nextPushIntent() throws Exception
	{
		final Intent[] found = new Intent[1];
		waitFor(new Cond()
		{
			public boolean ok()
			{
				Intent i;
				while ((i = shadowOf(app).getNextStartedService()) != null)
				{
					if (IPushClient.PUSH_ACTION.equals(i.getAction()))
					{
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** What Android does with it: resolve the app's service that declares the action and start it. */
	private void startPushService(Intent intent)
	{
		ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
		assertEquals(AppPushService.class.getName(), resolved.serviceInfo.name);
		Robolectric.buildService(AppPushService.class, intent).create().startCommand(0, 1);
	}
}
