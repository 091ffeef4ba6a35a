package com.tencent.wns.client;

import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteData;
import com.tencent.wns.stub.HostedService.Cond;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The 002 facade's log report, file upload and timer jobs, from new WnsClient(client) to WnsMain. */
@RunWith(RobolectricTestRunner.class)
public class WnsClientReportTest extends HostedClient
{
	@Before
	@Override
	public void start() throws Exception
	{
		// the log tracer's file writer is static and outlives each test's Application: open it anew in this one's files
		Field writer = WnsTracer.class.getDeclaredField("writer");
		writer.setAccessible(true);
		synchronized (WnsTracer.class)
		{
			if (writer.get(null) != null)
			{
				((Writer) writer.get(null)).close();
			}
			writer.set(null, null);
		}
		super.start();
	}

	@Test
	public void reportLogByUinAndByOpenId() throws Exception
	{
		final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
		RemoteCallback.ReportLogCallback cb = new RemoteCallback.ReportLogCallback()
		{
			public void onReportLogFinished(RemoteData.ReportLogArgs a, RemoteData.TransferResult r)
			{
				codes.add(r.getWnsCode());
			}
		};
		long now = System.currentTimeMillis();
		// the category travels in info for the uin forms, in category for the openId form with an extern map
		wns.reportLog(10001L, "title", "content", now, "cat", cb);
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		assertEquals(0, (int) codes.poll());
		HashMap<String, String> extern = new HashMap<String, String>();
		extern.put("k", "v");
		wns.reportLog("open-id", "title", "content", now, 60 * 60 * 1000L, "cat", extern, cb);
		waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
		assertEquals(0, (int) codes.poll());
	}

	@Test
	public void uploadFilePostsPiecesToTheSubmitUrl() throws Exception
	{
		final List<Integer> pieces = new CopyOnWriteArrayList<Integer>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/submit", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				InputStream in = exchange.getRequestBody();
				int n = 0;
				while (in.read() >= 0)
				{
					n++;
				}
				pieces.add("POST".equals(exchange.getRequestMethod()) ? n : -1);
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		http.start();
		try
		{
			// more than one 512 KiB piece
			File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs.zip");
			byte[] data = new byte[600 * 1024];
			new Random(1).nextBytes(data);
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			out.putNextEntry(new ZipEntry("log.txt"));
			out.write(data);
			out.close();

			final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
			wns.uploadFile(10001L, "title", "content", zip.getPath(),
					"http://127.0.0.1:" + http.getAddress().getPort() + "/submit", new RemoteCallback.ReportLogCallback()
					{
						public void onReportLogFinished(RemoteData.ReportLogArgs a, RemoteData.TransferResult r)
						{
							codes.add(r.getWnsCode());
						}
					});
			waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
			assertEquals(0, (int) codes.poll());
			assertEquals(2, pieces.size());
			assertTrue(pieces.get(0) > 512 * 1024 && pieces.get(1) > 0 && pieces.get(1) < pieces.get(0));
		}
		finally
		{
			http.stop(0);
		}
	}

	@Test
	public void timersByPrefix() throws Exception
	{
		long now = System.currentTimeMillis();
		wns.setTimer("net.a", now, now + 60000, false);
		wns.setTimer("net.b", now, now + 60000, false);
		wns.setTimer("other", now, now + 60000, false);
		waitFor(new Cond() { public boolean ok() { return wns.checkTimerByPrefix("net.") && wns.checkTimer("other"); } });
		wns.removeTimerByPrefix("net.");
		waitFor(new Cond() { public boolean ok() { return !wns.checkTimerByPrefix("net."); } });
		assertFalse(wns.checkTimer("net.a") || wns.checkTimer("net.b"));
		assertTrue(wns.checkTimer("other"));
		wns.removeTimer("other");
	}
}
