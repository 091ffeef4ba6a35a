package com.tencent.wns.client;

import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.tencent.wns.config.Operator;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.export.EmptyService;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.jce.QMF_PROTOCAL.FreeProxyReq;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.WnsGlobal;
import com.tencent.wns.service.WnsSuicide;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.HostedService.Cond;
import com.tencent.wns.stub.LocalReports;
import com.tencent.wns.util.DeviceInfos;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;


/** The 002 facade's jobs, from new WnsClient(client) + startService() to WnsMain and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WnsClientTest extends HostedClient
{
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
		wns.setBackgroundMode(false);
		waitFor(new Cond() { public boolean ok() { return WnsGlobal.isForeground(); } });
		wns.setBackgroundMode(true);
		waitFor(new Cond() { public boolean ok() { return WnsGlobal.isBackgroundOrPowerSaving(); } });

		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, wns.getNetType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, wns.getNetType());

		wns.startDaemon();
		boolean daemon = false;
		for (Intent started; !daemon && (started = shadowOf(app).getNextStartedService()) != null; )
		{
			daemon = EmptyService.class.getName().equals(started.getComponent().getClassName());
		}
		assertTrue(daemon);
	}

	@Test
	public void guestSettings() throws Exception
	{
		login("10003");
		wns.setGuestMode("10003", true);
		waitFor(new Cond() { public boolean ok() { return WnsBinder.Instance.bizServantFor(10003L).isGuest(); } });
		wns.setGuestPostfix(new String[] { "app.a", "app.b" });
		waitFor(new Cond() { public boolean ok() { return WnsGlobal.needGuestPrefix("app.b"); } });
		assertTrue(WnsGlobal.needGuestPrefix("app.a"));
		assertFalse(WnsGlobal.needGuestPrefix("app.c"));
	}

	@Test
	public void deviceInfos() throws Exception
	{
		wns.setFeedPicDeviceinfos("feed", "1");
		wns.setExtraDeviceinfosMem("mem", "2");
		waitFor(new Cond()
		{
			public boolean ok()
			{
				String infos = DeviceInfos.getInstance().getSimpleDeviceInfos(false);
				return infos.contains("&feed=1&") && infos.contains("&mem=2&");
			}
		});
	}

	@Test
	public void serversAndDomain() throws Exception
	{
		// the "ip:port" form is the one start() sets; the byte[] form goes through it
		final int port2 = server.getPort() + 1;
		wns.setDebugIp(new byte[] { 127, 0, 0, 1 }, port2);
		waitFor(new Cond() { public boolean ok() { return isCustomServer("wns.debug.ip", "127.0.0.1:" + port2); } });

		final String local = "\"127.0.0.1:" + server.getPort() + "\"";
		wns.setDebugIp("{\"wifi\":" + local + ",\"mobile\":{\"cmcc\":" + local + ",\"unicom\":" + local
				+ ",\"telecom\":" + local + "},\"default\":" + local + "}", false);
		waitFor(new Cond()
		{
			public boolean ok() throws Exception
			{
				CustomizeServer c = SessionManager.Instance().getCustomServer();
				return "wns.debug.ip".equals(c.getType()) && c.getAccAddress().startsWith("{")
						&& !new JSONObject(c.getAccAddress()).getBoolean("try_port");
			}
		});

		final String ips = "{\"ips\":[{\"ip\":\"127.0.0.1\",\"port\":" + server.getPort() + ",\"apn\":4}]}";
		wns.setFreeFlowIp(ips);
		waitFor(new Cond() { public boolean ok() { return isCustomServer("wns.free.flow.ip", ips); } });

		wns.setFreeFlowIp("127.0.0.1", Operator.CMCC, new byte[] { 1, 2 });
		waitFor(new Cond() { public boolean ok() { return isCustomServer("wns.free.flow.domain", "127.0.0.1"); } });
		CustomizeServer c = SessionManager.Instance().getCustomServer();
		assertEquals(Operator.CMCC, c.getOperator());
		assertArrayEquals(new byte[] { 1, 2 }, c.getBizBuf());

		ArrayList<String> domains = new ArrayList<String>(Arrays.asList("a.example", "b.example"));
		wns.setDomain(domains);
		final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		wns.auth(new RemoteData.AuthArgs("10004", 105, "secret".getBytes(), 549000910L, 549000910L, 1000001L, 0),
				new RemoteCallback.AuthCallback()
		{
			public void onAuthFinished(RemoteData.AuthArgs a, RemoteData.AuthResult r)
			{
				codes.add(r.getResultCode());
			}
		});
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		assertEquals(0, (int) codes.poll());
		assertEquals(domains, WnsGlobal.getDomain());
	}

	@Test
	public void aBufferSetLaterForTheSameFreeFlowDomainIsTaken() throws Exception
	{
		wns.setFreeFlowIp("127.0.0.1", Operator.Unicom, null);
		waitFor(new Cond()
		{
			public boolean ok()
			{
				CustomizeServer c = SessionManager.Instance().getCustomServer();
				return isCustomServer("wns.free.flow.domain", "127.0.0.1") && c.getOperator() == Operator.Unicom;
			}
		});
		// the same domain and operator, now with a buffer for the free-flow proxy
		wns.setFreeFlowIp("127.0.0.1", Operator.Unicom, new byte[] { 3 });
		waitFor(new Cond() { public boolean ok() { return SessionManager.Instance().getCustomServer().getBizBuf() != null; } });
		assertArrayEquals(new byte[] { 3 }, SessionManager.Instance().getCustomServer().getBizBuf());
	}

	@Test
	public void freeFlowDomainCarriesTraffic() throws Exception
	{
		// on a mobile network, the free-flow domain 127.0.0.1 with the stand-in's port as the free-flow port
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		LocalReports.pointAt(server.getPort(), "freeAccPort", String.valueOf(server.getPort()));
		wns.setFreeFlowIp("127.0.0.1", Operator.CMCC, new byte[] { 1, 2 });
		waitFor(new Cond() { public boolean ok() { return isCustomServer("wns.free.flow.domain", "127.0.0.1"); } });

		login("10005");
		RemoteData.TransferResult r = transfer(10005L, "app.freeflow", "free".getBytes("UTF-8"));
		assertEquals(0, r.getWnsCode());
		assertArrayEquals("free".getBytes("UTF-8"), r.getBizBuffer());
		// the free-flow domain servers (127.0.0.1 on the free-flow port only) were chosen, and the agent head came
		assertTrue(SessionManager.Instance().needOCAgentProtocolHead());
		boolean seen = false;
		for (FreeProxyReq p : server.getFreeProxyReqs())
		{
			seen |= "app.freeflow".equals(p.cmd) && "10005".equals(p.uid);
		}
		assertTrue(seen);
	}

	@Test
	public void groupPushReachesTheAppsGroupServiceIsAckedAndTheSessionGoesOn() throws Exception
	{
		// the app's GroupPushService, played by a Messenger: bindService by its action within the app's package reaches it
		Application app = RuntimeEnvironment.getApplication();
		final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
		Messenger service = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bundle b = msg.getData();
				got.add(new String(b.getByteArray("data"), StandardCharsets.UTF_8) + "|" + b.getString("uid") + "|" + b.getString("cmd"));
			}
		});
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.tencent.group.service.GroupPushService").setPackage(app.getPackageName()),
				new ComponentName(app, "com.tencent.group.service.GroupPushService"), service.getBinder());
		login("20001");

		waitFor(new Cond() { public boolean ok() { return server.push(20001L, "GroupPush.chat", "u-7", "hi group".getBytes(StandardCharsets.UTF_8)); } });
		waitFor(new Cond() { public boolean ok() { return !got.isEmpty(); } });
		assertEquals("hi group|u-7|GroupPush.chat", got.poll());
		waitFor(new Cond() { public boolean ok() { return server.getAckedPushes().toString().contains("GroupPush.chat:"); } });
		// a request after it on the same session is answered
		assertArrayEquals(new byte[] { 7 }, transfer(20001L, "app.echo", new byte[] { 7 }).getBizBuffer());
	}

	@Test
	public void transferForAUinNotLoggedInIsRefused() throws Exception
	{
		assertEquals(581, transfer(10009L, "app.echo", "hello".getBytes()).getWnsCode());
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
		login("10001");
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

	@Test
	public void transferAsLoggedInUin() throws Exception
	{
		login("10002");
		RemoteData.TransferResult r = transfer(10002L, "app.echo", "hello".getBytes("UTF-8"));
		assertEquals(0, r.getWnsCode());
		assertArrayEquals("hello".getBytes("UTF-8"), r.getBizBuffer());
	}

	@Test
	public void suicideSettings() throws Exception
	{
		final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<Integer>();
		wns.addObserver(new java.util.Observer()
		{
			public void update(java.util.Observable o, Object arg)
			{
				events.add(((android.os.Message) arg).what);
			}
		});
		wns.setBackgroundMode(true);
		wns.setSuicideTimespan(60);
		ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(16));
		waitFor(new Cond() { public boolean ok() { return WnsSuicide.isSuicideTime(); } });
		ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(30));
		waitFor(new Cond() { public boolean ok() { return events.contains(4); } });
		wns.setSuicideEnabled(false);
		waitFor(new Cond() { public boolean ok() { return !WnsSuicide.isSuicideTime(); } });
	}

	private void login(String nameAccount) throws Exception
	{
		HostedService.signIn(wns, nameAccount, "secret");
		final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		wns.login(nameAccount, false, false, 0, new RemoteCallback.LoginCallback()
		{
			public void onLoginFinished(RemoteData.LoginArgs a, RemoteData.LoginResult r)
			{
				codes.add(r.getResultCode());
			}
		});
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		assertEquals(0, (int) codes.poll());
	}

	private RemoteData.TransferResult transfer(long uin, String command, byte[] data) throws Exception
	{
		final LinkedBlockingQueue<RemoteData.TransferResult> results = new LinkedBlockingQueue<RemoteData.TransferResult>();
		RemoteData.TransferArgs args = new RemoteData.TransferArgs();
		args.setAccountUin(uin);
		args.setCommand(command);
		args.setBusiData(data);
		args.setTimeout(20000);
		wns.transfer(args, new RemoteCallback.TransferCallback()
		{
			public void onTransferFinished(RemoteData.TransferArgs a, RemoteData.TransferResult r)
			{
				results.add(r);
			}
		});
		waitFor(new Cond() { public boolean ok() { return !results.isEmpty(); } });
		return results.poll();
	}

	private static boolean isCustomServer(String type, String address)
	{
		CustomizeServer c = SessionManager.Instance().getCustomServer();
		return c != null && type.equals(c.getType()) && address.equals(c.getAccAddress());
	}
}
