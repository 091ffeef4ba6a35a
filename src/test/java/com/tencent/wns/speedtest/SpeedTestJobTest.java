package com.tencent.wns.speedtest;

import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.jce.LANRITIX.WnsCmdSpeed4TestReq;
import com.tencent.wns.jce.LANRITIX.WnsReportTestIpInfo;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.LocalReports;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service starts its speed tests by itself: the 003 facade's start against the stand-in leads to
 * wns.gettestip, the probes and their wns.speed4test report, and the third-party URLs of the server's
 * config are fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobTest
{
	@Test
	public void theServiceRunsItsSpeedTests() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		HostedService.host(app);
		// the test list carries the port as a signed short: the stand-in listens below 32768
		AccessServerStub server = null;
		for (int port = 20000 + (int) (System.nanoTime() % 10000); server == null; port++)
		{
			try
			{
				server = new AccessServerStub(port).start();
			}
			catch (BindException e)
			{
				// taken, try the next one
			}
		}
		LocalReports.pointAt(server.getPort());
		final Set<String> fetched = ConcurrentHashMap.newKeySet();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			fetched.add(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		server.setConfig("WNSSettting", "ThirdPartySpeedTestExpire", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		server.setConfig("WNSSettting", "ThirdPartySpeedTestUrlNum", "2");
		server.setConfig("WNSSettting", "ThirdPartySpeedTestUrlUrl0", base + "/first");
		server.setConfig("WNSSettting", "ThirdPartySpeedTestUrlUrl1", base + "/second");
		try
		{
			WnsAppInfo info = HostedService.appInfo(server.getPort());
			WnsClientFactory.getThirdPartyWnsService().initAndStartWns(app, info);

			final List<WnsCmdSpeed4TestReq> reports = server.getSpeedReports();
			waitFor(() -> !reports.isEmpty() && fetched.size() == 2);
			// its test list named itself; the probe reached it over TCP (1)
			WnsReportTestIpInfo probe = reports.get(0).test_ip_info.get(0);
			assertEquals(server.getPort(), probe.port);
			assertEquals(1, probe.retCmd);
			assertEquals(Set.of("/first", "/second"), fetched);
		}
		finally
		{
			http.stop(0);
			server.stop();
		}
	}
}
