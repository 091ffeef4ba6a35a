package com.tencent.safemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.tencent.base.BaseApplication;
import com.tencent.wns.service.WnsMain;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.LocalReports;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Restart-loop protection: WnsMain restarted too often enters safe mode; the app's next starts show and report it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SafeModeManagerClientTest
{
	@Test
	public void serviceRestartLoopEntersAndReportsSafeMode() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// a device has an id and the app a version name (Robolectric leaves both unset); the tag is bound to them
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		AccessServerStub server = new AccessServerStub(0).start();
		try
		{
			LocalReports.pointAt(server.getPort());
			// the app turns safe mode on and takes the server's setting: 3 starts within a minute are a loop
			SafeModeManagerClient appSide = newProcess(app.getPackageName());
			appSide.setEnable(true);
			Map<String, Object> setting = new HashMap<String, Object>();
			setting.put(SafeModeManagerClient.CONFIG_RESTART_DURATION_THRESHOLD, "60000");
			setting.put(SafeModeManagerClient.CONFIG_RESTART_MAX_TIMES, "3");
			appSide.updateCfg(Collections.singletonMap(SafeModeManagerClient.CONFIG_SAFE_MODE_SETTING, setting));

			// the service process starts WnsMain three times
			newProcess(app.getPackageName() + ":service");
			for (int i = 0; i < 3; i++)
			{
				assertFalse(ShadowProcess.wasKilled(Process.myPid()));
				Robolectric.buildService(WnsMain.class).create().destroy();
			}
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
			assertFalse(SafeModeManagerClient.getInstance().shouldStartWns());

			// the app's next start enters safe mode and repairs
			SafeModeManagerClient next = newProcess(app.getPackageName());
			assertEquals(SafeModeConst.DisplayBit.ALL_OP, next.getDisplayBit());
			int bit = next.autoClearCache();
			assertEquals(SafeModeConst.DisplayBit.AUTO_REPAIR, bit & 1);
			next.autoClearNotify(bit);

			// the start after that passes its check and reports the repair
			final List<String> reports = new ArrayList<String>();
			SafeModeManagerClient after = newProcess(app.getPackageName());
			after.addListener(new SafeModeListener()
			{
				public void exit() {}
				public void notifyRestrict(int res) {}
				public void reportToMM(String op, String detail) { reports.add(op + "#" + detail); }
			});
			assertEquals(0, after.autoClearCache() & 1);
			for (long end = System.currentTimeMillis() + 10000; reports.isEmpty() && System.currentTimeMillis() < end;)
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Thread.sleep(20);
			}
			assertEquals(Collections.singletonList("wns.internal.safemode.repair#1|"), reports);
		}
		finally
		{
			server.stop();
		}
	}

	/** A process of the app named name: its own SafeModeManagerClient, reading what the others left in files. */
	private static SafeModeManagerClient newProcess(String name) throws Exception
	{
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null);
		info.uid = Process.myUid();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		Field instance = SafeModeManagerClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return SafeModeManagerClient.getInstance();
	}
}
