package com.tencent.wns.data.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.Global;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfBusiControl;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.session.WupBufferTest;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.crypt.EmptyCryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Matching of replies to requests by seq and command, and request timeouts.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest
{
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private RequestManager manager;

	private final OnDataSendListener listener = new OnDataSendListener()
	{
		public void onDataSendSuccess(long uin, int code, Object data, boolean tlv)
		{
			results.add(data);
		}

		public void onDataSendFailed(long uin, int errorCode, String message)
		{
			results.add(errorCode);
		}

		public void onDataSendProgress(long uin, boolean more, byte[] data)
		{
			results.add(data);
		}
	};

	@Before
	public void setUp()
	{
		Global.init(RuntimeEnvironment.getApplication());
		manager = new RequestManager(new RequestManagerSink()
		{
			public boolean isSendDone(int seqNo)
			{
				return true;
			}

			public boolean reSend(Request request)
			{
				return false;
			}

			public int getSessionNo()
			{
				return 1;
			}

			public void onSessionError(int error)
			{
			}
		});
	}

	private TransferRequest send(String cmd, int timeout)
	{
		TransferRequest req = new TransferRequest(10001L, "ping?".getBytes(), cmd, false, false, 0, timeout, null, listener);
		byte[] packet = manager.handleRequest(req);
		assertNotNull(packet);
		return req;
	}

	/** A plain (enc 0) version-4 reply packet. */
	private static byte[] reply(int seq, String cmd, byte[] busi)
	{
		return reply(seq, cmd, busi, new UniAttribute().encode());
	}

	private static byte[] reply(int seq, String cmd, byte[] busi, byte[] extra)
	{
		byte[] body = WupTool.encodeWup(new QmfDownstream(seq, 10001L, cmd, 0, "", 0, "", busi, extra, ""));
		return WupBufferTest.packet(0, seq, body);
	}

	@Test
	public void aReplyReachesTheRequestOnlyWithItsSeqAndCommand() throws Exception
	{
		TransferRequest req = send("demo.echo", 60000);

		// Another seq leaves the request waiting.
		manager.OnRecv(reply(req.getSeqNo() + 1000, "demo.echo", "x".getBytes()));
		assertEquals(1, manager.getWeight());

		manager.OnRecv(reply(req.getSeqNo(), "DEMO.ECHO", "pong".getBytes()));
		QmfDownstream rsp = (QmfDownstream) results.poll(5, TimeUnit.SECONDS);
		assertArrayEquals("pong".getBytes(), rsp.BusiBuff);
		assertEquals(0, manager.getWeight());

		// Its seq with another command is taken as a push: the request is consumed, never answered.
		TransferRequest other = send("demo.echo", 60000);
		manager.OnRecv(reply(other.getSeqNo(), "demo.other", "x".getBytes()));
		assertEquals(0, manager.getWeight());
		assertEquals(null, results.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void aTlvChunkReachesTheRequestDecrypted() throws Exception
	{
		TransferRequest req = send("demo.big", 60000);
		byte[] body = WupTool.encodeWup(new QmfDownstream(req.getSeqNo(), 10001L, "demo.big", 0, "", 0, "", "head".getBytes(), new UniAttribute().encode(), ""));
		// a TLV pack (flag 0x10) sealed with the all-zero key (enc 2), then its one chunk
		byte[] head = WupBufferTest.packet(0x10, req.getSeqNo(), new EmptyCryptor().encrypt(body));
		head[9] = 2;
		manager.OnRecv(head);
		assertNotNull(results.poll(5, TimeUnit.SECONDS));
		manager.onTlvRecv(false, true, 0, new EmptyCryptor().encrypt("chunk".getBytes()));
		assertArrayEquals("chunk".getBytes(), (byte[]) results.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void aReplyThatDoesNotDecompressOrDecodeFailsTheRequest() throws Exception
	{
		// flag 1 on a body that is not zlib, and a flag that has no decompressor
		for (int flag : new int[] { 1, 7 })
		{
			UniAttribute extra = new UniAttribute();
			extra.put("busiCompCtl", new QmfBusiControl(flag, 4, 0, false));
			TransferRequest req = send("demo.zip", 60000);
			manager.OnRecv(reply(req.getSeqNo(), "demo.zip", "pong".getBytes(), extra.encode()));
			assertEquals(555, results.poll(5, TimeUnit.SECONDS));
		}
		// an Extra whose map claims a negative size
		TransferRequest req = send("demo.extra", 60000);
		manager.OnRecv(reply(req.getSeqNo(), "demo.extra", "pong".getBytes(), new byte[] { 0x08, 0x00, (byte) 0xff }));
		assertEquals(601, results.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void aRequestPastItsTimeoutFailsWith515() throws Exception
	{
		send("demo.slow", 1);
		send("demo.fast", 60000);
		Thread.sleep(5);
		assertEquals(1, manager.checkRequestsTimeout());
		assertEquals(515, results.poll(1, TimeUnit.SECONDS));
		assertEquals(1, manager.getWeight());
		assertTrue(results.isEmpty());
	}
}
