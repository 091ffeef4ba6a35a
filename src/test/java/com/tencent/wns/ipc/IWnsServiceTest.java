package com.tencent.wns.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.ipc.RemoteData.TransferArgs;
import com.tencent.wns.ipc.RemoteData.TransferResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls through IWnsService.Stub/Proxy and IRemoteCallback.Stub/Proxy: every argument and answer is
 * marshalled through a Parcel, as between the app and the service process.
 */
@RunWith(RobolectricTestRunner.class)
public class IWnsServiceTest {

	/** A binder of another process: no local interface, so asInterface must build a Proxy. */
	private static IBinder remote(final IBinder local) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		};
	}

	/** Answers a transfer with its data in two TLV parts, as the service's transfer does. */
	private static class EchoService extends IWnsService.Stub {
		Bundle clientInfo;

		public boolean ping() { return true; }
		public int setClientInfo(Bundle info) { clientInfo = info; return 4321; }
		public void invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException {
			TransferArgs transferArgs = new TransferArgs(args);
			byte[] busi = transferArgs.getBusiData();
			for (int part = 0; part < 2; part++) {
				TransferResult result = new TransferResult();
				result.setInternalWnsCode(cmd == 5 ? 0 : 536);
				result.setInternalBizCode(transferArgs.getHttpType());
				result.setBizBuffer(new byte[] { busi[part] });
				result.setTlv(true);
				result.setHasNext(part == 0);
				callback.onRemoteCallback(result.toBundle());
			}
		}
		public Map getLoginedAccounts() {
			Map<Long, String> map = new HashMap<Long, String>();
			map.put(10001L, "alice");
			return map;
		}
		public A2Ticket getA2Ticket(String nameAccount) { return null; }
		public Map getA2TicketList(String[] nameAccounts) { return null; }
		public B2Ticket getB2Ticket(long uin) { return new B2Ticket(uin, new byte[] { 1, 2 }, new byte[] { 3 }, null); }
		public void setPushState(long uin, boolean enabled, int flag) {}
		public void setExtraInfos(String key, Bundle value) {}
		public void setExtraParams(String key, String value) {}
		public void setExtraParamsMemKV(String group, String key, String value) {}
		public void setGuestMode(long uin, boolean guestMode) {}
		public int getServerState() { return 2; }
		public Map getConfig() { return null; }
		public int setTimer(String id, long start, long end, boolean wifiOnly) { return 0; }
		public int removeTimer(String id) { return 0; }
		public boolean checkTimer(String id) { return id.endsWith("*"); }
		public boolean setXiaoMiId(long uin, String id) { return false; }
		public boolean setHuaweiId(long uin, String id) { return false; }
		public Map getServiceInfos(String key) { return null; }
		public void ackPush(long time, long uin) {}
		public Map getExtraInfo(String[] keys) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(keys[0], "127.0.0.1:8080");
			return map;
		}
		public long getWid() { return 77L; }
		public String getStatusInfo() { return "ok"; }
	}

	@Test
	public void callsCrossTheParcelBothWays() throws Exception {
		EchoService service = new EchoService();
		assertSame(service, IWnsService.Stub.asInterface(service));
		assertNull(IWnsService.Stub.asInterface(null));

		IWnsService proxy = IWnsService.Stub.asInterface(remote(service));
		assertNotSame(service, proxy);

		Bundle info = new Bundle();
		info.putString("ipc.client.proc_name", "app");
		assertTrue(proxy.ping());
		assertEquals(4321, proxy.setClientInfo(info));
		assertEquals("app", service.clientInfo.getString("ipc.client.proc_name"));
		assertEquals("alice", proxy.getLoginedAccounts().get(10001L));
		assertEquals("127.0.0.1:8080", proxy.getExtraInfo(new String[] { "get.curSvr" }).get("get.curSvr"));
		assertArrayEquals(new byte[] { 1, 2 }, proxy.getB2Ticket(10001L).getB2());
		assertNull(proxy.getA2Ticket("alice"));
		assertTrue(proxy.checkTimer("t*"));
		assertEquals(77L, proxy.getWid());

		// invoke: the args Bundle goes out, each TLV part comes back through the callback's Proxy.
		final TransferArgs args = new TransferArgs();
		args.setCommand("echo");
		args.setBusiData(new byte[] { 9, 8 });
		args.setHttpType(1);
		args.setSeqNo(3);
		final List<TransferResult> results = new ArrayList<TransferResult>();
		final IRemoteCallback.Stub callback = new IRemoteCallback.Stub() {
			@Override
			public void onRemoteCallback(Bundle result) {
				results.add(new TransferResult(result));
			}
		};
		proxy.invoke(5, args.toBundle(), new IRemoteCallback() {
			@Override
			public void onRemoteCallback(Bundle result) throws RemoteException {
				callback.onRemoteCallback(result);
			}
			@Override
			public IBinder asBinder() {
				return remote(callback);
			}
		});

		assertEquals(2, results.size());
		assertArrayEquals(new byte[] { 9 }, results.get(0).getBusiBuffer());
		assertArrayEquals(new byte[] { 8 }, results.get(1).getBusiBuffer());
		assertEquals(0, results.get(1).getWnsCode());
		assertEquals(1, results.get(1).getBizCode());
		assertTrue(results.get(0).isHasNext());
		assertFalse(results.get(1).isHasNext());
	}
}
