package com.tencent.wns.service;

import static com.tencent.wns.stub.HostedService.tickAlarm;
import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.tencent.base.Global;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.ipc.IPushClient;
import com.tencent.wns.ipcclient.WnsClient;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.HostedService.Cond;
import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.IWnsService;
import com.tencent.wns.ipc.RemoteData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import com.tencent.safemode.SafeModeManagerClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class WnsMainTest {

	private ServiceController<WnsMain> controller;
	private IWnsService service;

	@Before
	public void setUp() {
		Global.init(RuntimeEnvironment.getApplication());
		service = start();
	}

	private IWnsService start() {
		controller = Robolectric.buildService(WnsMain.class,
				new Intent().putExtra("start_source", 0).putExtra("onStartCommandReturn", 1))
				.create().startCommand(0, 1);
		return IWnsService.Stub.asInterface(controller.get().onBind(new Intent()));
	}

	@Test
	public void hostsServiceAndAnswersClient() throws Exception {
		assertTrue(service.ping());

		final List<Integer> events = new ArrayList<Integer>();
		Messenger notifier = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		});
		Bundle info = new Bundle();
		info.putParcelable("ipc.client.info", new Client(1000, 1, "1.0", "b", "Q", 0));
		info.putParcelable("ipc.client.notifier", notifier);
		assertEquals(Process.myPid(), service.setClientInfo(info));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.contains(10));
		assertEquals(0, WnsBinder.Instance.getStartSource());
	}

	@Test
	public void unknownInvokeIsAnswered() throws Exception {
		final List<Bundle> answers = new ArrayList<Bundle>();
		service.invoke(99, new Bundle(), new IRemoteCallback.Stub() {
			@Override
			public void onRemoteCallback(Bundle result) {
				answers.add(result);
			}
		});
		assertEquals(1, answers.size());
		assertEquals(522, new RemoteData.TransferResult(answers.get(0)).getWnsCode());
	}

	@Test
	public void appTimersAndSettings() throws Exception {
		long now = System.currentTimeMillis();
		assertEquals(0, service.setTimer("t.a", now - 1000, now + 60000, false));
		assertEquals(-1, service.setTimer("t.b", now, now - 1, false));
		assertTrue(service.checkTimer("t.*"));
		assertEquals(0, service.removeTimer("t.a"));
		assertFalse(service.checkTimer("t.a"));

		service.setExtraParams("idle.timespan", "false");
		assertTrue(WnsGlobal.isForeground());
		service.setExtraParams("idle.timespan", "true");
		assertTrue(WnsGlobal.isBackgroundOrPowerSaving());
	}

	@Test
	public void accountsOnlineTicketsAndLogout() throws Exception {
		final List<Bundle> answers = new ArrayList<Bundle>();
		IRemoteCallback cb = new IRemoteCallback.Stub() {
			@Override
			public void onRemoteCallback(Bundle result) {
				answers.add(result);
			}
		};
		for (String name : new String[] { "10001", "10002" }) {
			RemoteData.LoginArgs login = new RemoteData.LoginArgs();
			login.setNameAccount(name);
			login.setLoginType(4);
			login.setPushEnabled(true);
			service.invoke(4, login.toBundle(), cb);
		}
		// no access server here: the answer carries the B2 login's failure, the accounts stay online
		assertTrue(new RemoteData.LoginResult(answers.get(0)).getResultCode() != 0);
		assertEquals(2, service.getLoginedAccounts().size());

		// tickets and cached pushes live in SQLite; ackPush drops the acknowledged ones
		com.tencent.wns.account.TicketDB.saveB2Ticket(10001L,
				new com.tencent.wns.data.B2Ticket(10001L, new byte[] { 1 }, new byte[] { 2 }), 4);
		assertEquals(1, service.getB2Ticket(10001L).getB2()[0]);
		com.tencent.wns.data.PushData push = com.tencent.wns.data.PushData.create();
		push.setData(new byte[] { 7 });
		com.tencent.wns.account.TicketDB.getStorage().addPushData(10001L, push, (byte) 0);
		service.ackPush(push.getTime(), 10001L);
		assertEquals(0, com.tencent.wns.account.TicketDB.getStorage().getAllPushData(10001L).length);

		// all but 10002
		RemoteData.LogoutArgs logout = new RemoteData.LogoutArgs(10002L, "10002", false, true);
		service.invoke(6, logout.toBundle(), cb);
		assertEquals(1, service.getLoginedAccounts().size());
		assertTrue(service.getLoginedAccounts().containsKey(10002L));
	}

	@Test
	public void accountSavedAgainUnderItsUinKeepsOneRow() throws Exception {
		com.tencent.wns.data.AccountInfo info = new com.tencent.wns.data.AccountInfo();
		info.setNameAccount("old-name");
		info.setUin(10004L);
		com.tencent.wns.account.TicketDB.getStorage().updateUserInfo(info);
		// the stored row matches by uin only: it is updated, not doubled
		info.setNameAccount("new-name");
		com.tencent.wns.account.TicketDB.getStorage().updateUserInfo(info);
		assertEquals("new-name", com.tencent.wns.account.TicketDB.getStorage().getUserInfo("10004").getNameAccount());
	}

	@Test
	public void ticketsAndAccountsSurviveARestart() throws Exception {
		final List<Bundle> answers = new ArrayList<Bundle>();
		RemoteData.LoginArgs login = new RemoteData.LoginArgs();
		login.setNameAccount("10003");
		login.setLoginType(4);
		service.invoke(4, login.toBundle(), new IRemoteCallback.Stub() {
			@Override
			public void onRemoteCallback(Bundle result) {
				answers.add(result);
			}
		});
		assertTrue(new RemoteData.LoginResult(answers.get(0)).getResultCode() != 0);
		com.tencent.wns.account.TicketDB.saveB2Ticket(10003L,
				new com.tencent.wns.data.B2Ticket(10003L, new byte[] { 3 }, new byte[] { 4 }), 4);

		controller.destroy();
		IWnsService restarted = start();
		assertTrue(restarted.getLoginedAccounts().containsKey(10003L));
		assertEquals(3, restarted.getB2Ticket(10003L).getB2()[0]);
		assertEquals(3, com.tencent.wns.account.TicketDB.getStorage().getB2Ticket("10003", 4).getB2()[0]);

		restarted.invoke(6, new RemoteData.LogoutArgs(10003L, "10003", false, false).toBundle(), null);
		assertFalse(restarted.getLoginedAccounts().containsKey(10003L));
	}

	@Test
	public void pushDataTakesAddTimeAfterUpgradeFromVersion16() throws Exception {
		// a version 16 database whose push_data has neither add_time nor src
		com.tencent.wns.account.storage.DBHelper helper = new com.tencent.wns.account.storage.DBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = SQLiteDatabase.create(null);
		helper.onCreate(db);
		db.execSQL("DROP TABLE push_data");
		db.execSQL("CREATE TABLE push_data(_id INTEGER PRIMARY KEY autoincrement, time INTEGER, data BLOB, uin INTEGER)");
		helper.onUpgrade(db, 16, com.tencent.wns.account.storage.DBHelper.DATABASE_VERSION);
		// a push stored as DBStorage.addPushData stores it
		ContentValues push = new ContentValues();
		push.put("time", 1L);
		push.put("add_time", 2L);
		push.put("uin", 10005L);
		push.put("src", 0);
		assertTrue(db.insert("push_data", null, push) != -1);
		db.close();
	}

	@Test
	public void restartLoopEntersSafeMode() throws Exception {
		SafeModeManagerClient.setContext(RuntimeEnvironment.getApplication());
		SafeModeManagerClient safeMode = SafeModeManagerClient.getInstance();
		safeMode.setEnable(true);
		Map<String, Object> setting = new HashMap<String, Object>();
		setting.put(SafeModeManagerClient.CONFIG_RESTART_DURATION_THRESHOLD, "60000");
		setting.put(SafeModeManagerClient.CONFIG_RESTART_MAX_TIMES, "3");
		Map<String, Map<String, Object>> config = new HashMap<String, Map<String, Object>>();
		config.put(SafeModeManagerClient.CONFIG_SAFE_MODE_SETTING, setting);
		safeMode.updateCfg(config);

		// three starts within a minute: the third one enters safe mode (bit 7)
		for (int i = 0; i < 2; i++) {
			controller.destroy();
			start();
			assertEquals(-1, safeMode.getDisplayBit());
		}
		controller.destroy();
		start();
		assertEquals(7, safeMode.getDisplayBit());
		safeMode.setEnable(false);
	}

	@Test
	public void alarmSendsHeartbeatToTheServer() throws Exception {
		AccessServerStub server = HostedService.startServer();
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName(app, WnsMain.class.getName()), controller.get().onBind(new Intent()));
			WnsClient client = new WnsClient();
			WnsAppInfo info = HostedService.appInfo(server.getPort());
			client.initAndStartWns(app, info);
			final BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
			client.sendRequest("demo.echo", 30000, new byte[] { 1 }, new IWnsCallback.WnsTransferCallback() {
				public void onTransferFinished(IWnsResult.IWnsTransferResult result) { codes.add(result.getWnsCode()); }
			});
			waitFor(new Cond() { public boolean ok() { return !codes.isEmpty(); } });
			assertEquals(Integer.valueOf(0), codes.poll());

			// once the start-up heartbeats are answered, the alarm's tick sends one more that the stand-in answers
			final BlockingQueue<Integer> heartbeats = new LinkedBlockingQueue<Integer>();
			WnsNotify.setMessenger(new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 8) { // Const.Event.WNS_HEARTBEAT
						heartbeats.add(msg.arg1);
					}
				}
			}));
			do {
				heartbeats.clear();
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idle();
			} while (!heartbeats.isEmpty());
			tickAlarm();
			waitFor(new Cond() { public boolean ok() { return !heartbeats.isEmpty(); } });
			assertEquals(Integer.valueOf(0), heartbeats.poll());
		} finally {
			server.stop();
		}
	}

	@Test
	public void appTimerFiresOnTheAlarmAsPushType3() throws Exception {
		long now = System.currentTimeMillis();
		assertEquals(0, service.setTimer("t.fire", now - 1000, now + 60000, false));
		tickAlarm();
		Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (timer != null && !IPushClient.PUSH_ACTION.equals(timer.getAction())) {
			timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(3, timer.getIntExtra("push.type", 0));
		assertEquals("t.fire", timer.getStringExtra("push.data"));
		assertFalse(timer.getBooleanExtra("push.expired", true));
	}
}
