package com.tencent.wns.client;

import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.account.AccountDB;
import com.tencent.wns.auth.AuthHelper;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.HostedService.Cond;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The 002 facade's OAuth, anonymous, logout and account jobs, from new WnsClient(client) + startService() to
 * WnsMain and the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsClientAccountsTest extends HostedClient
{
	/** Results of the callbacks below, in order of arrival. */
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	private final RemoteCallback.OAuthLocalCallback oAuthDone = new RemoteCallback.OAuthLocalCallback()
	{
		public void onAuthFinished(RemoteData.AuthArgs a, RemoteData.OAuthResult r)
		{
			results.add(r);
		}
	};

	private final RemoteCallback.AuthCallback authDone = new RemoteCallback.AuthCallback()
	{
		public void onAuthFinished(RemoteData.AuthArgs a, RemoteData.AuthResult r)
		{
			results.add(r);
		}
	};

	private final RemoteCallback.LoginCallback loginDone = new RemoteCallback.LoginCallback()
	{
		public void onLoginFinished(RemoteData.LoginArgs a, RemoteData.LoginResult r)
		{
			results.add(r);
		}
	};

	private final RemoteCallback.LogoutCallback logoutDone = new RemoteCallback.LogoutCallback()
	{
		public void onLogoutFinished(RemoteData.LogoutArgs a, RemoteData.LogoutResult r)
		{
			results.add(r);
		}
	};

	@Test
	public void oAuthPasswordWithCode() throws Exception
	{
		// (account, callback, loginType) hands on to this form with no client info
		byte[] clientInfo = "client-info".getBytes();
		wns.oAuthPassword("wx-code-1", oAuthDone, 1, clientInfo);
		RemoteData.OAuthResult r = next();
		assertEquals(0, r.getResultCode());
		assertEquals("wx-code-1", r.getAccountInfo().getNameAccount());
		assertEquals(AuthHelper.generateCodeId("wx-code-1"), r.getAccountInfo().getUin());
		assertArrayEquals(clientInfo, r.getBizBuffer());
	}

	@Test
	public void oAuthPasswordWithTokenAndWithQQNumber() throws Exception
	{
		wns.oAuthPassword("20001234", "qq-token", 7, oAuthDone);
		RemoteData.OAuthResult r = next();
		assertEquals(0, r.getResultCode());
		assertEquals(20001234L, r.getAccountInfo().getUin());

		// type 4: the code is the account itself
		wns.oAuthPassword("20005678", oAuthDone, 4);
		r = next();
		assertEquals(0, r.getResultCode());
		assertEquals(20005678L, r.getAccountInfo().getUin());
	}

	@Test
	public void oAuthPasswordQQThenLoginAndRegisterGid() throws Exception
	{
		String openId = "qq-open-1";
		long uin = AuthHelper.generateCodeId(openId);
		wns.oAuthPasswordQQ(openId, "qq-token", 7200, oAuthDone);
		RemoteData.OAuthResult r = next();
		assertEquals(0, r.getResultCode());
		assertEquals(uin, r.getAccountInfo().getUin());

		wns.oAuthLogin(openId, String.valueOf(uin), false, false, 0, loginDone, 3);
		assertEquals(0, ((RemoteData.LoginResult) next()).getResultCode());
		assertEquals(openId, wns.getLoginedAccounts().get(uin));

		wns.oAuthRegister(openId, "pass".getBytes(), AccessServerStub.CMD_STUB_REGISTER_GID,
				new RemoteCallback.RegGidCallback()
				{
					public void onRegisterFinished(RemoteData.RegGidArgs a, RemoteData.RegGidResult g)
					{
						results.add(g);
					}
				}, 3);
		RemoteData.RegGidResult g = next();
		assertEquals(0, g.getWnsCode());
		assertEquals(String.valueOf(uin), new String(g.getBizBuffer()));
	}

	@Test
	public void registerAnonymousThenTransfer() throws Exception
	{
		wns.registerAnonymous(authDone, "anony-data".getBytes());
		RemoteData.AuthResult a = next();
		assertEquals(0, a.getResultCode());
		assertEquals(999L, a.getAccountInfo().getUin());
		assertFalse(a.getAccountInfo().getUserId().uid.isEmpty());
		assertArrayEquals("anony-data".getBytes(), a.getBizBuffer());
		assertTrue(wns.getLoginedAccounts().containsKey(999L));

		RemoteData.TransferArgs t = new RemoteData.TransferArgs();
		t.setAccountUin(999L);
		t.setCommand("app.echo");
		t.setBusiData("hello".getBytes());
		t.setTimeout(15000);
		wns.transferAnonymous(t, new RemoteCallback.TransferCallback()
		{
			public void onTransferFinished(RemoteData.TransferArgs args, RemoteData.TransferResult r)
			{
				results.add(r);
			}
		});
		RemoteData.TransferResult r = next();
		assertEquals(0, r.getWnsCode());
		assertArrayEquals("hello".getBytes(), r.getBizBuffer());
	}

	@Test
	public void logoutExceptAndByUin() throws Exception
	{
		for (String name : new String[] { "10001", "10002", "10003" })
		{
			HostedService.signIn(wns, name, "secret");
			wns.login(name, false, false, 0, loginDone);
			assertEquals(0, ((RemoteData.LoginResult) next()).getResultCode());
		}
		wns.logoutExcept(10001L, false, logoutDone);
		assertEquals(0, ((RemoteData.LogoutResult) next()).getResultCode());
		assertEquals(Collections.singleton(10001L), wns.getLoginedAccounts().keySet());

		wns.login("10002", false, false, 0, loginDone);
		assertEquals(0, ((RemoteData.LoginResult) next()).getResultCode());
		wns.logoutExcept("10002", false, logoutDone);
		assertEquals(0, ((RemoteData.LogoutResult) next()).getResultCode());
		assertEquals(Collections.singleton(10002L), wns.getLoginedAccounts().keySet());

		wns.logout(10002L, true, logoutDone);
		assertEquals(0, ((RemoteData.LogoutResult) next()).getResultCode());
		assertTrue(wns.getLoginedAccounts().isEmpty());
		// the server is told after the answer: the test ends when it has been
		waitFor(new Cond() { public boolean ok() { return server.getLogoffs().contains(10002L); } });
	}

	@Test
	public void a2TicketListThenClearLoginData() throws Exception
	{
		final String name = "carol@example.org";
		long uin = HostedService.signIn(wns, name, "secret").getAccountInfo().getUin();
		HashMap<AccountInfo, A2Ticket> tickets = wns.getA2TicketList();
		assertEquals(uin, accountOf(tickets, name).getUin());
		assertNotNull(tickets.get(accountOf(tickets, name)));

		wns.clearLoginData(name);
		waitFor(new Cond() { public boolean ok() { return wns.getA2Ticket(name) == null; } });
		assertNull(accountOf(wns.getA2TicketList(), name));
		wns.authRefreshTickets(name, authDone);
		assertTrue(((RemoteData.AuthResult) next()).getResultCode() != 0);
	}

	@Test
	public void a2TicketListKeepsStoredAccounts() throws Exception
	{
		// erin signed in on an earlier run: stored, but not in this run's account cache
		String stored = "erin@example.org";
		AccountInfo erin = HostedService.signIn(wns, stored, "secret").getAccountInfo();
		AccountDB.clearAccountInfo(stored);
		AccountDB.getStorage().updateUserInfo(erin);

		HostedService.signIn(wns, "frank@example.org", "secret");
		HashMap<AccountInfo, A2Ticket> tickets = wns.getA2TicketList();
		assertNotNull(accountOf(tickets, "frank@example.org"));
		assertNotNull(accountOf(tickets, stored));
	}

	@Test
	public void accountsFromAccountDBWhenServiceAway() throws Exception
	{
		String name = "dave@example.org";
		long uin = HostedService.signIn(wns, name, "secret").getAccountInfo().getUin();
		assertNotNull(wns.getA2Ticket(name));
		assertNull(wns.getA2Ticket("nobody@example.org"));

		wns.stopService(false, false);
		assertFalse(wns.isServiceAvailable());
		assertNull(wns.getLoginedAccounts());
		// the facade's fallback: the accounts and A2 tickets cached in AccountDB
		HashMap<AccountInfo, A2Ticket> cached = wns.getA2TicketList();
		AccountInfo account = accountOf(cached, name);
		assertEquals(uin, account.getUin());
		assertNotNull(cached.get(account).getA2());
		assertNull(accountOf(cached, "nobody@example.org"));
	}

	private static AccountInfo accountOf(Map<AccountInfo, A2Ticket> tickets, String nameAccount)
	{
		if (tickets != null)
		{
			for (AccountInfo account : tickets.keySet())
			{
				if (nameAccount.equals(account.getNameAccount()))
				{
					return account;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> T next() throws Exception
	{
		waitFor(new Cond() { public boolean ok() { return !results.isEmpty(); } });
		return (T) results.poll();
	}
}
