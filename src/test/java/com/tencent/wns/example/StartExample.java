package com.tencent.wns.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.base.Global;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.stub.AccessServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start of the program: Robolectric plays the Android host (bindService for WnsMain reaches the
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
		// the host: the service and its binder, as Android would bind it
		Application app = RuntimeEnvironment.getApplication();
		// The service's process has run the app's Application.onCreate, whose initAndStartWns starts with
		// Global.init; here both sides share one process, so that step comes first.
		Global.init(app);
		ComponentName wnsMain = new ComponentName(app, "com.tencent.wns.service.WnsMain");
		Intent intent = new Intent().setComponent(wnsMain);
		WnsMain service = Robolectric.buildService(WnsMain.class, intent).create().startCommand(0, 1).get();
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(wnsMain, binder);

		AccessServerStub server = new AccessServerStub(0).start();
		int port = server.getPort();
		try
		{
			// No run may reach the report server the code names: the service in this process reports to
			// the stand-in from the start (the stand-in's config says the same).
			Map<String, String> wnsSettings = new HashMap<String, String>();
			wnsSettings.put("ReportLogServer", "127.0.0.1:" + port);
			Map<String, Map<String, String>> config = new HashMap<String, Map<String, String>>();
			config.put("WNSSettting", wnsSettings);
			ConfigManager.getInstance().onConfigUpdate(new mobile_get_config_rsp("", 0, config));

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
	private IWnsResult.IWnsTransferResult await() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			IWnsResult.IWnsTransferResult r = replies.poll(50, TimeUnit.MILLISECONDS);
			if (r != null)
			{
				return r;
			}
		}
		throw new AssertionError("no reply within 60 s");
	}

	private static void print(String cmd, IWnsResult.IWnsTransferResult r) throws Exception
	{
		byte[] data = r.getBusiBuffer();
		System.out.println(cmd + ": code = " + r.getWnsCode() + ", reply = "
				+ (data == null ? "null" : new String(data, "UTF-8")));
	}
}
