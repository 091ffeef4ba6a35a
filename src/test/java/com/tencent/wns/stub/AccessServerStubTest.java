package com.tencent.wns.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;
import com.tencent.wns.data.protocol.HandShakeRequest;
import com.tencent.wns.data.protocol.PingRequest;
import com.tencent.wns.data.protocol.TransferRequest;
import com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.Parser;
import com.tencent.wns.util.WupTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Packets built by the client's own requests (UpStream) go to the stand-in server; its replies
 * are read with the client's own Parser.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessServerStubTest
{
	private AccessServerStub server;
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	@Before
	public void setUp() throws Exception
	{
		Global.init(RuntimeEnvironment.getApplication());
		server = new AccessServerStub(0).start();
		socket = new Socket("127.0.0.1", server.getPort());
		socket.setSoTimeout(5000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	@After
	public void tearDown() throws Exception
	{
		socket.close();
		server.stop();
	}

	private Parser exchange(byte[] packet) throws Exception
	{
		out.write(packet);
		out.flush();
		return new Parser(readPacket());
	}

	private byte[] readPacket() throws Exception
	{
		byte[] head = new byte[8];
		in.readFully(head);
		byte[] packet = new byte[Convert.bytesToInt(head, 4)];
		System.arraycopy(head, 0, packet, 0, 8);
		in.readFully(packet, 8, packet.length - 8);
		return packet;
	}

	@Test
	public void handshakeGetsAnEmptyRedirectList() throws Exception
	{
		HandShakeRequest req = new HandShakeRequest(0, true, null, (byte) 0, (byte) 0, (byte) 0);
		Parser parser = exchange(req.executeRequest(0, true));
		QmfDownstream rsp = parser.parse();

		assertEquals(req.getSeqNo(), rsp.Seq);
		assertEquals("wns.handshake", rsp.ServiceCmd);
		assertEquals(0, rsp.WnsCode);
		WnsCmdHandShakeRsp hs = WupTool.decodeWup(WnsCmdHandShakeRsp.class, rsp.BusiBuff);
		assertEquals(1, hs.type);
		assertTrue(hs.redirect.isEmpty());
	}

	@Test
	public void businessDataIsEchoedAndPushedBack() throws Exception
	{
		byte[] data = "hello".getBytes("UTF-8");
		TransferRequest echo = new TransferRequest(1234L, data, "demo.echo", false, false, 2, 60000, null, null);
		QmfDownstream rsp = exchange(echo.executeRequest(0, true)).parse();
		assertEquals(echo.getSeqNo(), rsp.Seq);
		assertEquals("demo.echo", rsp.ServiceCmd);
		assertEquals(1234L, rsp.Uin);
		assertArrayEquals(data, rsp.BusiBuff);

		TransferRequest toPush = new TransferRequest(1234L, data, AccessServerStub.CMD_STUB_PUSH, false, false, 2,
				60000, null, null);
		assertEquals(toPush.getSeqNo(), exchange(toPush.executeRequest(0, true)).parse().Seq);
		Parser pushParser = new Parser(readPacket());
		QmfDownstream push = pushParser.parse();
		assertEquals("wns.push", push.ServiceCmd);
		assertTrue(pushParser.isNeedPushAck());
		assertArrayEquals(data, WupTool.decodeWup(Push.class, push.BusiBuff).vecMsg.get(0).Data);
	}

	@Test
	public void pingIsAnsweredWithThePingFlag() throws Exception
	{
		Parser parser = exchange(new PingRequest(0).executeRequest(0, true));
		assertNull(parser.parse());
		assertTrue(parser.isPing());
	}
}
