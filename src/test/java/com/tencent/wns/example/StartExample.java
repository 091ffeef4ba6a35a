package com.tencent.wns.example;

import static com.tencent.wns.stub.HostedService.waitFor;

import android.app.Application;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.HostedService.Cond;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start of the program: Robolectric plays the Android host (HostedService.host: bindService for WnsMain reaches the
 * real service's binder), this class plays an app that sends two requests through the WNS client
 * to the stand-in access server on a free local port.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
	private final LinkedBlockingQueue<IWnsResult.IWnsTransferResult> replies = new LinkedBlockingQueue<IWnsResult.IWnsTransferResult>();

	private final IWnsCallback.WnsTransferCallback callback = new IWnsCallback.WnsTransferCallback()
	{
		public void onTransferFinished(IWnsResult.IWnsTransferResult result)
		{
			replies.add(result);
		}
	};

	@Test
	public void start() throws Exception
	{
		// the host: the service and its binder, as Android would bind it. The service's process has run the
		// app's Application.onCreate, whose initAndStartWns starts with Global.init; here both sides share one
		// process, so the host takes that step first.
		Application app = RuntimeEnvironment.getApplication();
		HostedService.host(app);

		// the stand-in access server. No run may reach the report server the code names: the service in this
		// process reports to the stand-in from the start (the stand-in's config says the same).
		AccessServerStub server = HostedService.startServer();
		int port = server.getPort();
		try
		{
			// the app
			WnsAppInfo appInfo = new WnsAppInfo();
			appInfo.setAppId(1000001);
			appInfo.setAppVersion("1.0.0");
			appInfo.setChannelId("example");
			appInfo.setDebugIp("127.0.0.1");
			appInfo.setPort(port);
			WnsService wns = WnsClientFactory.getThirdPartyWnsService();
			wns.initAndStartWns(app, appInfo);
			wns.setDebugIp("127.0.0.1", port);

			wns.sendRequest("demo.echo", 30000, "hello".getBytes("UTF-8"), callback);
			print("demo.echo", await());
			wns.sendRequest("demo.echo.second", 30000, "second request".getBytes("UTF-8"), callback);
			print("demo.echo.second", await());

			wns.sendRequest("", 30000, new byte[] { 1 }, callback);
			System.out.println("empty command refused, code = " + await().getWnsCode());
		}
		finally
		{
			server.stop();
		}
	}

	/** The next reply; the main looper runs meanwhile, as on a phone. */
	private IWnsResult.IWnsTransferResult await() throws Exception
	{
		waitFor(new Cond() { public boolean ok() { return !replies.isEmpty(); } });
		return replies.poll();
	}

	private static void print(String cmd, IWnsResult.IWnsTransferResult r) throws Exception
	{
		byte[] data = r.getBusiBuffer();
		System.out.println(cmd + ": code = " + r.getWnsCode() + ", reply = "
				+ (data == null ? "null" : new String(data, "UTF-8")));
	}
}
