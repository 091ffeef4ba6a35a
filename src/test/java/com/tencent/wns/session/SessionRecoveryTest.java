package com.tencent.wns.session;

import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.ipcclient.WnsClient;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.LocalReports;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The session comes back for the 003 facade: a request right after reset(), and after a ping that gets
 * no answer on a connection that stays open (the service reaches the stand-in through a relay of this
 * test, which can stop passing the answers of its open connections).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRecoveryTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final BlockingQueue<IWnsResult.IWnsTransferResult> replies = new LinkedBlockingQueue<IWnsResult.IWnsTransferResult>();
	/** One stand-in for the class: the tickets it issued stay valid for the service's later test. */
	private static AccessServerStub server;
	private static Relay relay;
	private WnsClient client;

	@Before
	public void hostServiceAndServer() throws Exception
	{
		HostedService.host(app);
		if (server == null)
		{
			server = new AccessServerStub(0).start();
			// a ping after 1 s without a request, failed after 1 s without an answer (seconds on the wire)
			server.setConfig("WNSSettting", "PingRequestInterval", "1");
			server.setConfig("WNSSettting", "PingRequestTimeout", "1");
			relay = new Relay(server.getPort());
		}
		LocalReports.pointAt(server.getPort());
		client = new WnsClient();
		WnsAppInfo info = HostedService.appInfo(relay.port());
		client.initAndStartWns(app, info);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends data to be echoed and checks that its echo comes back. */
	private void echo(int data) throws Exception
	{
		client.sendRequest("demo.echo", 30000, new byte[] { (byte) data }, new IWnsCallback.WnsTransferCallback()
		{
			public void onTransferFinished(IWnsResult.IWnsTransferResult result)
			{
				replies.add(result);
			}
		});
		waitFor(() -> !replies.isEmpty());
		IWnsResult.IWnsTransferResult r = replies.poll();
		assertEquals(0, r.getWnsCode());
		assertArrayEquals(new byte[] { (byte) data }, r.getBusiBuffer());
	}

	@Test
	public void aRequestRightAfterResetGetsItsAnswer() throws Exception
	{
		echo(0);
		for (int i = 1; i <= 5; i++)
		{
			client.reset();
			echo(i);
		}
	}

	@Test
	public void anUnansweredPingGivesANewSession() throws Exception
	{
		echo(0);
		waitFor(() -> ConfigManager.getInstance().getSetting().getLong("PingRequestTimeout", 0) == 1000);
		final int connections = relay.accepted.get();
		relay.silence();
		// the uptime clock runs the session's timer (its ping and its timeout)
		waitFor(() -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			return relay.accepted.get() > connections;
		});
		echo(1);
	}

	/**
	 * Passes bytes between the service and the stand-in; silence() keeps its open connections open but
	 * passes nothing back on them.
	 */
	private static final class Relay implements Runnable
	{
		private final ServerSocket listen = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		private final int target;
		final AtomicInteger accepted = new AtomicInteger();
		private final List<AtomicBoolean> answering = new CopyOnWriteArrayList<AtomicBoolean>();

		Relay(int target) throws IOException
		{
			this.target = target;
			daemon(this);
		}

		int port()
		{
			return listen.getLocalPort();
		}

		void silence()
		{
			for (AtomicBoolean a : answering)
			{
				a.set(false);
			}
		}

		public void run()
		{
			try
			{
				while (true)
				{
					Socket client = listen.accept();
					Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target);
					AtomicBoolean answer = new AtomicBoolean(true);
					answering.add(answer);
					accepted.incrementAndGet();
					pump(client, server, new AtomicBoolean(true));
					pump(server, client, answer);
				}
			}
			catch (IOException e)
			{
				// no more connections
			}
		}

		private static void pump(final Socket from, final Socket to, final AtomicBoolean pass)
		{
			daemon(() -> {
				byte[] buf = new byte[8192];
				try
				{
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for (int n; (n = in.read(buf)) > 0;)
					{
						if (pass.get())
						{
							out.write(buf, 0, n);
						}
					}
				}
				catch (IOException e)
				{
					// one side went away
				}
				try
				{
					from.close();
					to.close();
				}
				catch (IOException e)
				{
					// closing anyway
				}
			});
		}

		private static void daemon(Runnable r)
		{
			Thread t = new Thread(r, "Relay");
			t.setDaemon(true);
			t.start();
		}
	}
}
