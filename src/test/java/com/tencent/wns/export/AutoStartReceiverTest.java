package com.tencent.wns.export;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tencent.base.BaseApplication;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.LocalReports;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keep-alive job: each broadcast that the manifest's AutoStartReceiver handles starts EmptyService, which starts WnsMain with the broadcast's scene. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AutoStartReceiverTest
{
	@Test
	public void broadcastsStartWnsMainWithTheirScene() throws Exception
	{
		AccessServerStub server = new AccessServerStub(0).start();
		try
		{
			LocalReports.pointAt(server.getPort());
			Application app = RuntimeEnvironment.getApplication();
			// Robolectric registers a manifest receiver with its actions only (no data scheme): the package broadcasts go without package: data
			Intent[] broadcasts = {
					new Intent(Intent.ACTION_BOOT_COMPLETED),
					new Intent(ConnectivityManager.CONNECTIVITY_ACTION),
					new Intent(Intent.ACTION_PACKAGE_ADDED),
					new Intent(Intent.ACTION_PACKAGE_REMOVED),
					new Intent(Intent.ACTION_PACKAGE_REPLACED),
					new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION),
					new Intent(Intent.ACTION_USER_PRESENT) };
			WnsMain wns = null;
			for (int i = 0; i < broadcasts.length; i++)
			{
				// sent through the app's context, as Android delivers it: the manifest's receiver entry handles it
				app.sendBroadcast(broadcasts[i]);
				shadowOf(Looper.getMainLooper()).idle();
				Intent empty = shadowOf(app).getNextStartedService();
				assertEquals(EmptyService.class.getName(), empty.getComponent().getClassName());

				// a broadcast that woke the process finds no EmptyService running: Android creates one
				Robolectric.buildService(EmptyService.class, empty).create().startCommand(0, 1);
				Intent main = shadowOf(app).getNextStartedService();
				assertEquals(WnsMain.class.getName(), main.getComponent().getClassName());
				if (wns == null)
				{
					wns = Robolectric.buildService(WnsMain.class, main).create().get();
				}
				wns.onStartCommand(main, 0, i + 1);
				assertEquals(4 + i, WnsBinder.Instance.getStartSource());
			}
		}
		finally
		{
			server.stop();
		}
	}
}
