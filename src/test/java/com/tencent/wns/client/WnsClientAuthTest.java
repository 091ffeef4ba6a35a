package com.tencent.wns.client;

import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.WtFastLoginAccInfo;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.HostedService.Cond;

import java.util.concurrent.LinkedBlockingQueue;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The 002 facade's sign-in jobs through the login SDK stand-in: auth, B2 after login, register, state pass. */
@RunWith(RobolectricTestRunner.class)
public class WnsClientAuthTest extends HostedClient
{
	@Test
	public void authRefreshTicketsAndWithLogined() throws Exception
	{
		LinkedBlockingQueue<RemoteData.AuthResult> results = new LinkedBlockingQueue<RemoteData.AuthResult>();
		HostedService.signIn(wns, "20001", "secret");
		wns.authRefreshTickets("20001", authTo(results));
		RemoteData.AuthResult r = take(results);
		assertEquals(0, r.getResultCode());
		assertNotNull(r.getTicket().getA2());
		assertEquals(20001L, r.getAccountInfo().getUin());
		wns.authWithLogined("20001", authTo(results));
		assertEquals(0, take(results).getResultCode());
	}

	@Test
	public void authOpenPlatform() throws Exception
	{
		LinkedBlockingQueue<RemoteData.AuthResult> results = new LinkedBlockingQueue<RemoteData.AuthResult>();
		HostedService.signIn(wns, "20002", "secret");
		wns.authOpenPlatform("20002", 100200L, authTo(results));
		RemoteData.AuthResult r = take(results);
		assertEquals(0, r.getResultCode());
		assertNotNull(r.getTicket().getOpenkey());
	}

	@Test
	public void authFastLoginAndAccInfo() throws Exception
	{
		LinkedBlockingQueue<RemoteData.AuthResult> results = new LinkedBlockingQueue<RemoteData.AuthResult>();
		Intent answer = new Intent().putExtra(WtloginHelper.QUICK_LOGIN_ACCOUNT, "20005")
				.putExtra(WtloginHelper.QUICK_LOGIN_SIG, "a1-of-20005".getBytes());
		wns.authFastLogin(answer, authTo(results));
		RemoteData.AuthResult r = take(results);
		assertEquals(0, r.getResultCode());
		assertEquals("20005", r.getAccountInfo().getNameAccount());
		assertNotNull(r.getTicket().getA2());

		WtFastLoginAccInfo info = wns.getWtFastLoginAccInfo("com.example.app");
		assertTrue(info.iconUrl.endsWith("/app/com/example/app/icon.png"));
		assertTrue(info.profileUrl.endsWith("/app/com/example/app/profile.js"));
	}

	@Test
	public void getB2TicketAfterLogin() throws Exception
	{
		HostedService.signIn(wns, "10001", "secret");
		assertEquals(0, login("10001").getResultCode());
		B2Ticket b2 = wns.getB2Ticket(10001L, 0);
		assertNotNull(b2);
		assertNotNull(b2.getB2());
		assertNotNull(b2.getB2Gt());
	}

	@Test
	public void loginAnswersTheOutcomeAndTheSignedInUin() throws Exception
	{
		LinkedBlockingQueue<RemoteData.AuthResult> results = new LinkedBlockingQueue<RemoteData.AuthResult>();
		wns.authRefreshTickets("nobody@example.org", authTo(results));
		assertTrue(take(results).getResultCode() != 0);
		HostedService.signIn(wns, "bob@example.org", "secret");
		wns.authRefreshTickets("bob@example.org", authTo(results));
		long uin = take(results).getAccountInfo().getUin();
		assertTrue(uin > 0);
		RemoteData.LoginResult r = login("bob@example.org");
		assertEquals(0, r.getResultCode());
		assertEquals(uin, r.getAccountInfo().getUin());
		assertTrue(wns.getLoginedAccounts().containsKey(uin));

		assertEquals(522, login("").getResultCode());
		assertEquals(581, login("nobody@example.org").getResultCode());
		assertFalse(wns.getLoginedAccounts().containsKey(0L));

		HostedService.signIn(wns, "20007", "secret");
		server.stop();
		assertEquals(516, login("20007").getResultCode());
	}

	@Test
	public void a2TicketIsTheLoginSdks() throws Exception
	{
		HostedService.signIn(wns, "20008", "secret");
		assertNotNull(wns.getA2Ticket("20008"));
		RemoteData.AuthResult again = HostedService.signIn(wns, "20008", "other");
		assertArrayEquals(again.getTicket().getA2(), wns.getA2Ticket("20008").getA2());
		assertNotNull(wns.getA2Ticket("20008").getStKey());
		assertNull(wns.getA2Ticket("nobody@example.org"));
	}

	@Test
	public void registerAccount() throws Exception
	{
		final LinkedBlockingQueue<RemoteData.RegResult> results = new LinkedBlockingQueue<RemoteData.RegResult>();
		RemoteCallback.RegCallback cb = new RemoteCallback.RegCallback()
		{
			public void onRegisterFinished(RemoteData.RegArgs a, RemoteData.RegResult r)
			{
				results.add(r);
			}
		};
		wns.regQueryAccount("20003", 0, cb);
		assertEquals(0, take(results).getRetCode());
		wns.regSubmitMobile("13800000000", "app", "1.0", 86, 2052, 0, cb);
		RemoteData.RegResult r = take(results);
		assertEquals(210, r.getAction());
		assertEquals(211, r.getType());
		assertEquals(0, r.getRetCode());
		assertTrue(r.getMsg().contains("13800000000"));
		wns.regSubmitMobile("13800000000", "app", "1.0", 86, 2052, 1, cb);
		r = take(results);
		assertEquals(213, r.getType());
		assertTrue(r.getUrl().contains("13800000000"));
		wns.regSubmitMobile("", "app", "1.0", 86, 2052, 0, cb);
		assertEquals(WtloginHelper.REFUSED, take(results).getRetCode());
		wns.regResendDownloadMsg(cb);
		r = take(results);
		assertEquals(220, r.getAction());
		assertEquals(0, r.getRetCode());
		wns.regQueryUploadMsgStatus(cb);
		r = take(results);
		assertEquals(230, r.getAction());
		assertEquals(0, r.getRetCode());
		wns.regSubmitCheckMsg("123456", cb);
		assertEquals(0, take(results).getRetCode());
		wns.regSubmitPassword("123456", "20003", "secret", 0, cb);
		r = take(results);
		assertEquals(0, r.getRetCode());
		assertEquals(20003L, r.getUin());
		assertNotNull(r.getSuperSig());
	}

	@Test
	public void statePassVerifyAndClose() throws Exception
	{
		final LinkedBlockingQueue<RemoteData.StatePassResult> results = new LinkedBlockingQueue<RemoteData.StatePassResult>();
		RemoteCallback.StatePassCallback cb = new RemoteCallback.StatePassCallback()
		{
			public void onStatePassFinished(RemoteData.StatePassArgs a, RemoteData.StatePassResult r)
			{
				results.add(r);
			}
		};
		wns.statepassVerify("20004", false, "code-4", 0, cb);
		RemoteData.StatePassResult r = take(results);
		assertEquals(300, r.getAction());
		assertEquals(0, r.getResultCode());
		wns.statepassClose("20004", "13800000000", 0, cb);
		r = take(results);
		assertEquals(301, r.getAction());
		assertEquals(0, r.getResultCode());
		assertEquals("20004", r.getUserAccount());
	}

	private RemoteData.LoginResult login(String name) throws Exception
	{
		final LinkedBlockingQueue<RemoteData.LoginResult> results = new LinkedBlockingQueue<RemoteData.LoginResult>();
		wns.login(name, false, false, 0, new RemoteCallback.LoginCallback()
		{
			public void onLoginFinished(RemoteData.LoginArgs a, RemoteData.LoginResult r)
			{
				results.add(r);
			}
		});
		return take(results);
	}

	private static RemoteCallback.AuthCallback authTo(final LinkedBlockingQueue<RemoteData.AuthResult> results)
	{
		return new RemoteCallback.AuthCallback()
		{
			public void onAuthFinished(RemoteData.AuthArgs a, RemoteData.AuthResult r)
			{
				results.add(r);
			}
		};
	}

	private static <T> T take(final LinkedBlockingQueue<T> q) throws Exception
	{
		waitFor(new Cond() { public boolean ok() { return !q.isEmpty(); } });
		return q.poll();
	}
}
