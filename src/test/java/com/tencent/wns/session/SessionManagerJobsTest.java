package com.tencent.wns.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.base.Global;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.protocol.GetTestSpeedIpListRequest;
import com.tencent.wns.data.protocol.OnDataSendListener;
import com.tencent.wns.data.protocol.PingRequest;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.protocol.SpeedTestReportRequest;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.data.push.BusinessPushListener;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetTokenRsp;
import com.tencent.wns.jce.LANRITIX.WnsReportTestIpInfo;
import com.tencent.wns.jce.LANRITIX.WnsSpeedLatencyInfo;
import com.tencent.wns.jce.LANRITIX.WnsSpeedTestIpInfo;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.upload.WnsUploader;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.LocalReports;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of the network layer, each through SessionManager and a real socket to the stand-in
 * access server on 127.0.0.1 (the debug server setting).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerJobsTest
{
	private static final long UIN = 10001L;

	private AccessServerStub server;
	private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	private final ISessionManagerListener listener = new ISessionManagerListener()
	{
		public boolean onOpenSessionResult(long wid, int result)
		{
			return events.add(new Object[] { "open", result });
		}

		public boolean onB2LoginResult(long wid, int result, B2Ticket t)
		{
			return events.add(new Object[] { "b2", result, t });
		}

		public boolean onHeartBeatResult(long wid, int result, byte[] data, byte scene, Request req)
		{
			return events.add(new Object[] { "heartbeat", result });
		}

		public boolean onPushRegister(long wid, int result, byte[] data, Request req)
		{
			return true;
		}

		public boolean onSessionStateChanged(int oldState, int newState)
		{
			return true;
		}

		public boolean onError(int code, String errMessage, Object param)
		{
			return events.add(new Object[] { "error", code, param });
		}

		public boolean onPingFailed(int errorCount)
		{
			return events.add(new Object[] { "pingFailed", errorCount });
		}

		public boolean onNewSession()
		{
			return true;
		}

		public void onMasterSessionUpdate()
		{
		}
	};

	/** Success (code, object) or failure (code, message) of one request. */
	private static final class Result implements OnDataSendListener
	{
		final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();

		public void onDataSendSuccess(long uin, int errCode, Object obj, boolean hasTlv)
		{
			results.add(new Object[] { errCode, obj });
		}

		public void onDataSendFailed(long uin, int errCode, String errMsg)
		{
			results.add(new Object[] { errCode, errMsg });
		}

		public void onDataSendProgress(long uin, boolean hasNext, byte[] data)
		{
		}

		Object[] await() throws InterruptedException
		{
			Object[] r = results.poll(15, TimeUnit.SECONDS);
			assertNotNull("no answer within 15 s", r);
			return r;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		Global.init(RuntimeEnvironment.getApplication());
		// a B2 ticket of an earlier stand-in is unknown to this one
		TicketDB.deleteB2Ticket(UIN);
		server = new AccessServerStub(0).start();
		pointAt(server.getPort());
	}

	@After
	public void tearDown()
	{
		SessionManager.Instance().close();
		server.stop();
	}

	private void pointAt(int port)
	{
		// reports go to the stand-in too, never to a server the code names
		LocalReports.pointAt(port);

		SessionManager.Instance().setSessionManagerListener(listener);
		CustomizeServer cs = new CustomizeServer();
		cs.setAccAddress("127.0.0.1:" + port);
		SessionManager.Instance().setCustomServer(cs);
	}

	/** The next listener event of this kind (others are skipped). */
	private Object[] awaitEvent(String kind) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		Object[] e;
		while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
		{
			if (kind.equals(e[0]))
			{
				return e;
			}
		}
		throw new AssertionError("no " + kind + " within 15 s");
	}

	private void openSession() throws InterruptedException
	{
		SessionManager.Instance().open(UIN);
		assertEquals(0, awaitEvent("open")[1]);
		assertEquals(SessionManager.MASTER_SESSION_STATE, SessionManager.Instance().getState());
	}

	@Test
	public void opensSessionLogsInForB2AndKeepsItAlive() throws Exception
	{
		openSession();

		SessionManager.Instance().b2Login(UIN);
		Object[] b2 = awaitEvent("b2");
		assertEquals(0, b2[1]);
		assertNotNull(((B2Ticket) b2[2]).getB2());

		// the first heartbeat carries the stand-in's config (new cookies); the second is a plain one
		SessionManager.Instance().sendHeartBeat(UIN, (byte) 0);
		assertEquals(SessionManager.CONFIG_UPDATED, awaitEvent("error")[1]);
		SessionManager.Instance().sendHeartBeat(UIN, (byte) 0);
		assertEquals(0, awaitEvent("heartbeat")[1]);

		// a ping is answered (flag 0x100): it does not time out
		Result ping = new Result();
		PingRequest req = new PingRequest(UIN);
		req.setReqeustTimeOut(1500);
		req.setCallback(ping);
		SessionManager.Instance().executeRequest(req);
		assertNull(ping.results.poll(2600, TimeUnit.MILLISECONDS));
	}

	@Test
	public void sendsBusinessDataAndGetsTheReplyAlsoCompressed() throws Exception
	{
		for (boolean compress : new boolean[] { false, true })
		{
			byte[] data = ("hello " + compress).getBytes("UTF-8");
			Result r = new Result();
			assertTrue(SessionManager.Instance().sendData(UIN, data, "demo.echo", false, compress, 0, 10000, null,
					(byte) 0, r));
			Object[] reply = r.await();
			assertEquals(0, reply[0]);
			assertArrayEquals(data, ((QmfDownstream) reply[1]).BusiBuff);
		}
	}

	@Test
	public void receivesAPushAndAcksIt() throws Exception
	{
		// the service's part: an account servant (here the anonymous one) and the push listener
		new WnsBinder().loginAnonymousFromService(true);
		final LinkedBlockingQueue<STMsg> pushes = new LinkedBlockingQueue<STMsg>();
		BusinessPush.Instance().setListener(new BusinessPushListener()
		{
			public boolean notifyListener(long uin, ArrayList<STMsg> msgs, byte src)
			{
				return pushes.addAll(msgs);
			}
		});

		byte[] data = "pushed".getBytes("UTF-8");
		Result r = new Result();
		SessionManager.Instance().sendData(UIN, data, AccessServerStub.CMD_STUB_PUSH, false, false, 0, 10000, null,
				(byte) 0, r);
		assertEquals(0, r.await()[0]);
		STMsg msg = pushes.poll(15, TimeUnit.SECONDS);
		assertNotNull("no push within 15 s", msg);
		assertArrayEquals(data, msg.Data);

		long end = System.currentTimeMillis() + 15000;
		while (server.getPushAcks().isEmpty() && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertEquals(msg.AddTime, server.getPushAcks().get(0).ptime);
	}

	@Test
	public void getsConfigIntoSettingsAndAToken() throws Exception
	{
		server.setConfig("WNSSettting", "PingRequestTimeout", "12"); // seconds on the wire
		SessionManager.Instance().updateSetting(UIN);
		assertEquals(SessionManager.CONFIG_UPDATED, awaitEvent("error")[1]);
		assertEquals(12000L, ConfigManager.getInstance().getSetting().getLong("PingRequestTimeout", 0L));

		Result token = new Result();
		SessionManager.Instance().getToken(UIN, token);
		Object[] t = token.await();
		assertEquals(0, t[0]);
		assertFalse(((WnsCmdGetTokenRsp) t[1]).tokens.isEmpty());
	}

	@Test
	public void logsOffAndDropsTheTicket() throws Exception
	{
		SessionManager.Instance().b2Login(UIN);
		assertEquals(0, awaitEvent("b2")[1]);
		assertNotNull(TicketDB.getLocalB2Ticket(UIN));

		SessionManager.Instance().notifyServerOffline(UIN, true);
		long end = System.currentTimeMillis() + 15000;
		while (TicketDB.getLocalB2Ticket(UIN) != null && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertNull(TicketDB.getLocalB2Ticket(UIN));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void getsTheSpeedTestListAndReportsIt() throws Exception
	{
		Result list = new Result();
		GetTestSpeedIpListRequest get = new GetTestSpeedIpListRequest(UIN, (byte) 0);
		get.setCallback(list);
		SessionManager.Instance().executeRequest(get);
		Object[] l = list.await();
		assertEquals(0, l[0]);
		WnsSpeedTestIpInfo ip = ((ArrayList<WnsSpeedTestIpInfo>) l[1]).get(0);
		assertEquals(server.getPort(), ip.getPort() & 0xFFFF);

		ArrayList<WnsReportTestIpInfo> results = new ArrayList<WnsReportTestIpInfo>();
		results.add(new WnsReportTestIpInfo((short) 0, ip.getIp(), "", ip.getPort(), new WnsSpeedLatencyInfo(), "",
				(byte) 0, "", 0));
		Result report = new Result();
		SpeedTestReportRequest rep = new SpeedTestReportRequest(UIN, results);
		rep.setCallback(report);
		SessionManager.Instance().executeRequest(rep);
		assertEquals(0, report.await()[0]);
	}

	@Test
	public void uploadsALogToTheReportServer() throws Exception
	{
		File log = File.createTempFile("wns", ".log");
		FileOutputStream out = new FileOutputStream(log);
		out.write("a log line\n".getBytes("UTF-8"));
		out.close();
		assertTrue(WnsUploader.uploadFile(UIN, "http://127.0.0.1:" + server.getPort() + "/", log, "title", "content",
				"category", null, 0, ""));
		log.delete();
	}

	@Test
	public void aClosedPortFailsTheOpenAndTheRequest() throws Exception
	{
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		pointAt(port);

		Result r = new Result();
		SessionManager.Instance().sendData(UIN, new byte[] { 1 }, "demo.echo", false, false, 0, 10000, null,
				(byte) 0, r);
		assertEquals(516, awaitEvent("open")[1]);
		assertEquals(516, r.await()[0]);
		assertEquals(SessionManager.NO_SESSION_STATE, SessionManager.Instance().getState());
	}
}
