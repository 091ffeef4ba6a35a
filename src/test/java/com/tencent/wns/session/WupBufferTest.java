package com.tencent.wns.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tencent.base.Global;
import com.tencent.base.data.Convert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Framing of the received byte stream into WNS packets and TLV chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class WupBufferTest
{
	private final List<byte[]> packets = new ArrayList<byte[]>();
	private final List<byte[]> chunks = new ArrayList<byte[]>();
	private final List<Integer> peekedSeqs = new ArrayList<Integer>();
	private WupBuffer buffer;

	@Before
	public void setUp()
	{
		Global.init(RuntimeEnvironment.getApplication());
		buffer = new WupBuffer(new WupBufferSink()
		{
			public boolean OnRecvDownStream(byte[] buf)
			{
				packets.add(buf);
				return true;
			}

			public boolean OnRecvTlv(boolean compress, boolean last, int uncompressLen, byte[] buf)
			{
				chunks.add(buf);
				return true;
			}

			public boolean OnAddTimeOut(int seq)
			{
				peekedSeqs.add(seq);
				return true;
			}
		}, 16);
	}

	/** A version-4 packet: header, no ticket, seq, then the body. */
	public static byte[] packet(int flag, int seq, byte[] body)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x77); out.write(0x6e); out.write(0x73); out.write(0);
		out.write(new byte[4], 0, 4);
		out.write(4);
		out.write(0);
		out.write(Convert.intToBytes(flag), 0, 4);
		out.write(Convert.intToBytes(65538), 0, 4);
		out.write(Convert.longToBytes(10001L), 0, 8);
		out.write(new byte[2], 0, 2);
		out.write(new byte[4], 0, 4);
		out.write(Convert.intToBytes(seq), 0, 4);
		out.write(body, 0, body.length);
		byte[] p = out.toByteArray();
		System.arraycopy(Convert.intToBytes(p.length), 0, p, 4, 4);
		return p;
	}

	@Test
	public void packetsAreCutFromSplitAndJoinedReads() throws Exception
	{
		byte[] first = packet(0, 7, "hello".getBytes());
		byte[] second = packet(0, 8, "world!".getBytes());

		// The first packet arrives in three reads: nothing is delivered before its last byte, and
		// once its seq is readable the sink hears of it.
		buffer.append(java.util.Arrays.copyOfRange(first, 0, 5));
		buffer.append(java.util.Arrays.copyOfRange(first, 5, 40));
		assertEquals(0, packets.size());
		assertEquals(Integer.valueOf(7), peekedSeqs.get(peekedSeqs.size() - 1));

		// Its tail comes in the same read as the whole second packet and the head of a third.
		byte[] third = packet(0, 9, new byte[0]);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		joined.write(first, 40, first.length - 40);
		joined.write(second, 0, second.length);
		joined.write(third, 0, 10);
		buffer.append(joined.toByteArray());
		assertEquals(2, packets.size());
		assertArrayEquals(first, packets.get(0));
		assertArrayEquals(second, packets.get(1));

		buffer.append(java.util.Arrays.copyOfRange(third, 10, third.length));
		assertEquals(3, packets.size());
		assertArrayEquals(third, packets.get(2));

		// A packet behind an HTTP response header is delivered without the header.
		byte[] http = ("HTTP/1.1 200 OK\r\nContent-Length:" + first.length + "\r\n\r\n").getBytes();
		ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
		wrapped.write(http, 0, http.length);
		wrapped.write(first, 0, first.length);
		buffer.append(wrapped.toByteArray());
		assertArrayEquals(first, packets.get(3));
	}

	@Test
	public void anHttpResponseWhoseBodyComesInALaterRead() throws Exception
	{
		byte[] body = packet(0, 5, "hi".getBytes());
		buffer.append(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
		buffer.append(body);
		assertEquals(1, packets.size());
	}

	@Test
	public void tlvChunksFollowAPacketWithTheNewTlvFlag() throws Exception
	{
		buffer.append(packet(0x80000 | 0x10, 3, new byte[] { 1 }));
		// tag, length of the whole chunk, flag (bit0 last), payload, one trailing byte
		byte[] chunk = { 0x01, 0, 0, 0, 10, 0x01, 'a', 'b', 'c', 0 };
		buffer.append(chunk);
		assertEquals(1, chunks.size());
		assertArrayEquals("abc".getBytes(), chunks.get(0));

		// After the last chunk plain packets are read again.
		buffer.append(packet(0, 4, new byte[] { 2 }));
		assertEquals(2, packets.size());
	}

	@Test
	public void aStreamWithoutTheWnsMagicIsABadPacket()
	{
		try
		{
			buffer.append("GET / HTTP/1.1\r\n\r\n".getBytes());
			fail();
		}
		catch (WnsSocketExecption e)
		{
			assertEquals(517, e.errCode);
		}
	}
}
