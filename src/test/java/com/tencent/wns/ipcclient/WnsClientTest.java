package com.tencent.wns.ipcclient;

import static com.tencent.wns.stub.HostedService.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.tencent.wns.client.WnsObserver;
import com.tencent.wns.client.data.PushData;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.ipc.IPushClient;
import com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterReq;
import com.tencent.wns.service.WnsBinder;
import com.tencent.wns.stub.AccessServerStub;
import com.tencent.wns.stub.HostedService;
import com.tencent.wns.stub.HostedService.Cond;
import com.tencent.wns.stub.LocalReports;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 003 WnsService facade (WnsClient over WnsServiceHost) bound to the real WnsMain, whose binder
 * is reached through IWnsService's Proxy (every call crosses a Parcel), with the stand-in access
 * server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WnsClientTest {

	private static final String UNANSWERED = "wns.pushrsp";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName serviceName = new ComponentName(app, "com.tencent.wns.service.WnsMain");
	private final BlockingQueue<IWnsResult.IWnsBaseResult> results = new LinkedBlockingQueue<IWnsResult.IWnsBaseResult>();
	private final IWnsCallback.WnsTransferCallback transferCallback = new IWnsCallback.WnsTransferCallback() {
		public void onTransferFinished(IWnsResult.IWnsTransferResult result) { results.add(result); }
	};
	/** One stand-in for the whole class: the tickets it issued stay valid for the service's later tests. */
	private static AccessServerStub server;
	private WnsClient client;

	@Before
	public void hostServiceAndServer() throws Exception {
		final IBinder binder = HostedService.host(app);
		// As Android would: the app sees the service's binder from another process, so bindService is routed
		// anew to one through which every call goes through IWnsService's Proxy and crosses a Parcel.
		shadowOf(app).setComponentNameAndServiceForBindService(serviceName, new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		});
		if (server == null) {
			server = new AccessServerStub(0).start();
		}
		LocalReports.pointAt(server.getPort());
		client = new WnsClient();
	}

	private void start() {
		WnsAppInfo info = HostedService.appInfo(server.getPort());
		client.initAndStartWns(app, info);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next result; the main looper runs meanwhile, as on a phone. */
	private IWnsResult.IWnsBaseResult next() throws Exception {
		waitFor(new Cond() { public boolean ok() { return !results.isEmpty(); } });
		return results.poll();
	}

	@Test
	public void startBindsAndGetsTheServicePid() {
		start();
		assertEquals(Process.myPid(), client.getWnsServicePid());
		assertTrue(client.isServiceAlive());
	}

	@Test
	public void queriesReturnTheServiceAnswer() throws Exception {
		start();
		client.sendRequest("demo.echo", 30000, new byte[] { 1 }, transferCallback);
		assertEquals(0, next().getWnsCode());
		assertTrue(client.getWid() != 0);
		assertEquals(WnsBinder.Instance.getWid(), client.getWid());
		assertEquals(WnsBinder.Instance.getServerState(), client.getServerState());
		assertEquals(WnsBinder.Instance.getStatusInfo(), client.getStatus());
		assertEquals("127.0.0.1:" + server.getPort(), client.getSvrAddress());
	}

	@Test
	public void invokeCodesReachTheirHandlersAndAnswerThroughTheCallback() throws Exception {
		start();
		// 5: transfer for the wid account, echoed by the stand-in
		client.sendRequest("demo.echo", 30000, new byte[] { 5, 6 }, transferCallback);
		IWnsResult.IWnsTransferResult transfer = (IWnsResult.IWnsTransferResult) next();
		assertEquals(0, transfer.getWnsCode());
		assertArrayEquals(new byte[] { 5, 6 }, transfer.getBusiBuffer());
		// 12: bindUid
		client.bind("u1", new IWnsCallback.WnsBindCallback() {
			public void onBindFinished(IWnsResult.IWnsBaseResult result) { results.add(result); }
		});
		assertEquals(0, next().getWnsCode());
		// 11: SetPush
		client.setThirdPartyPush(WnsService.PushTokenType.Xiaomi, "mi-token", new IWnsCallback.WnsRegPushCallback() {
			public void onRegPushFinished(IWnsResult.IWnsBaseResult result) { results.add(result); }
		});
		assertEquals(0, next().getWnsCode());
	}

	@Test
	public void anUnansweredCallFailsWith528() throws Exception {
		start();
		// the stand-in sends nothing back for this command (a push ack)
		client.sendRequest(UNANSWERED, 1000, new byte[] { 1 }, transferCallback);
		// The client waits the request's timeout plus 90 s, then fails the call itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90000 + 1000));
		assertEquals(528, next().getWnsCode());
	}

	@Test
	public void logoutFailsPendingCallsWith583() throws Exception {
		start();
		client.sendRequest(UNANSWERED, 30000, new byte[] { 1 }, transferCallback);
		final int logoffs = server.getLogoffs().size();
		client.reset();
		assertEquals(583, next().getWnsCode());
		// the logout itself goes on after the 583: the next test (same service and stand-in) waits for it
		waitFor(new Cond() { public boolean ok() { return server.getLogoffs().size() > logoffs; } });
	}

	@Test
	public void stopLogsOutAndLeavesTheServiceStopped() throws Exception {
		// as on Android: unbinding does not call onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		start();
		final int logoffs = server.getLogoffs().size();
		// the request thread is still busy with an earlier call when the app stops the service
		final CountDownLatch busy = new CountDownLatch(1);
		client.ASYNC(new Runnable() {
			public void run() { try { busy.await(); } catch (InterruptedException e) {} }
		});
		client.stopWnsService();
		busy.countDown();
		waitFor(new Cond() { public boolean ok() { return server.getLogoffs().size() > logoffs; } });
		// nothing queued binds the service again after the stop
		assertEquals(-1, client.getWnsServicePid());
	}

	@Test
	public void serviceEventsReachTheObserver() throws Exception {
		final BlockingQueue<Long> connected = new LinkedBlockingQueue<Long>();
		client.addObserver(new WnsObserver() {
			public void onServiceConnected(long tickMs) { connected.add(tickMs); }
			public void onInternalError(int internalErrCode, String address) {}
			public void onOtherEvent(Message msg) {}
			public void onServerLoginSucc(long uin, int errCode) {}
			public void onServerLoginFailed(long nativeRetCode, int serverRetCode, String errmsg) {}
			public void onServerStateUpdate(int state, int reason) {}
			public void onWnsHeartbeat(int nativeErrCode, long status) {}
			public void onConfigUpdate(Map<String, Map<String, Object>> modified_frameworks) {}
			public void onSuicideTime(int type) {}
			public void onlineStateUpdate() {}
			public void onExpVersionLimit(int errCode, String msg, String url) {}
			public void onAuthFailed(String errmsg, int nativeInvalidType) {}
		});
		long before = System.currentTimeMillis();
		// event 10 (service connected), sent by setClientInfo through the client's Messenger
		start();
		assertTrue(connected.poll(5, TimeUnit.SECONDS) >= before);
	}

	@Test
	public void thirdPartyPushIdsAreRecordedForTheWid() throws Exception {
		start();
		IWnsCallback.WnsRegPushCallback cb = new IWnsCallback.WnsRegPushCallback() {
			public void onRegPushFinished(IWnsResult.IWnsBaseResult result) { results.add(result); }
		};
		client.setThirdPartyPush(WnsService.PushTokenType.Huawei, "hw-token", cb);
		assertEquals(0, next().getWnsCode());
		client.setThirdPartyPush(WnsService.PushTokenType.Xiaomi, "mi-id", cb);
		assertEquals(0, next().getWnsCode());
		WnsCmdPushRegisterReq registered = server.getPushRegistration(client.getWid());
		assertEquals("hw-token mi-id", registered.huawei_token + " " + registered.mi_regid);
	}

	@Test
	public void pushForTheWidReachesTheApp() throws Exception {
		start();
		client.setThirdPartyPush(WnsService.PushTokenType.Xiaomi, "mi-token", new IWnsCallback.WnsRegPushCallback() {
			public void onRegPushFinished(IWnsResult.IWnsBaseResult result) { results.add(result); }
		});
		assertEquals(0, next().getWnsCode());
		assertTrue(server.push(client.getWid(), new byte[] { 9, 8 }));
		long end = System.currentTimeMillis() + 10000;
		Intent push = null;
		while (push == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			push = shadowOf(app).getNextStartedService();
			if (push != null && !IPushClient.PUSH_ACTION.equals(push.getAction())) {
				push = null;
			}
		}
		assertArrayEquals(new byte[] { 9, 8 }, PushData.fromIntent(push)[0].getData());
	}
}
