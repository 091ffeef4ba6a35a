// Stand-in for the WNS access server (another program, not part of this SDK and not the real server):
// a small TCP server on 127.0.0.1 that reads the packets the client's own code writes (UpStream
// header, body through the client's cryptors, JCE QmfUpstream) and answers each command from the
// request, so that the service can be run and tested here.
package com.tencent.wns.stub;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.base.data.Convert;
import com.tencent.wns.jce.LANRITIX.TokenInfo;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetAnonyUidExtraRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetAnonymousUidBusiReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetAnonymousUidBusiRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetTestSpeedIpListRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetTokenRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetUidByBusiIdReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdGetUidByBusiIdRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginNoUinReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginNoUinRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginOff;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterReq;
import com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterRsp;
import com.tencent.wns.jce.LANRITIX.WnsCmdSpeed4TestReq;
import com.tencent.wns.jce.LANRITIX.WnsIpInfo;
import com.tencent.wns.jce.LANRITIX.WnsSpeedTestIpInfo;
import com.tencent.wns.jce.PUSHAPI.Push;
import com.tencent.wns.jce.PUSHAPI.PushRsp;
import com.tencent.wns.jce.PUSHAPI.STMsg;
import com.tencent.wns.jce.QMF_PROTOCAL.FreeProxyReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfBusiControl;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_req;
import com.tencent.wns.jce.QMF_PROTOCAL.mobile_get_config_rsp;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import LANRITIX.WnsCloudCmdGetB2Rsp;
import LANRITIX.WnsCloudCmdGetWidReq;
import LANRITIX.WnsCloudCmdGetWidRsp;
import LANRITIX.WnsCmdRegisterGidRsp;
import oicq.wlogin_sdk.wnstools.cryptor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.KeyAgreement;

/**
 * Accepts several clients, one thread each. Plain TCP packets and packets inside an HTTP POST
 * (the client's HTTP framing) are both read; an HTTP POST that carries no WNS packet (a report)
 * gets an empty 200.
 */
public class AccessServerStub
{
	/** The command whose business data is also pushed back to the sender as a wns.push. */
	public static final String CMD_STUB_PUSH = "wns.stub.push";

	/** The command an app names in oAuthRegister to have a gid registered: the gid is the uin asking. */
	public static final String CMD_STUB_REGISTER_GID = "wns.stub.registergid";

	/** WnsCode for a B2 ticket this server never issued (the client drops its B2, as for an expired one). */
	public static final int CODE_B2_INVALID = 1065;
	/** WnsCode for a cryptor the stand-in cannot open (an A2 ST key it never saw). */
	public static final int CODE_DECRYPT_FAILED = 1001;

	private static final byte[] WNS = { 0x77, 0x6E, 0x73, 0x00 };
	private static final int FLAG_PING = 0x100;
	private static final int FLAG_NEED_PUSH_ACK = 0x80;
	private static final int MAX_PACKET = 2 * 1024 * 1024;
	/** The carrier's free-flow agent head: 0x88, head length, total length, 12 bytes, then a FreeProxyReq. */
	private static final byte OC_AGENT = (byte) 0x88;
	private static final int OC_AGENT_FIXED = 21;
	private static final Pattern HTTP_REQUEST_LINE = Pattern.compile("[A-Z]+ \\S+ HTTP/1\\.\\d\r\n");

	private final ServerSocket serverSocket;
	private final SecureRandom random = new SecureRandom();
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** The client that last sent a request for each uin (one connection carries several accounts). */
	private final Map<Long, Client> clientsByUin = new ConcurrentHashMap<Long, Client>();

	/** Issued B2 tickets: hex of the B2 -> ticket. */
	private final Map<String, Ticket> ticketsByB2 = new ConcurrentHashMap<String, Ticket>();
	/** The last ticket issued per uin / wid. */
	private final Map<Long, Ticket> ticketsByUin = new ConcurrentHashMap<Long, Ticket>();
	private final Map<Long, TokenInfo> tokens = new ConcurrentHashMap<Long, TokenInfo>();
	private final Map<Long, WnsCmdPushRegisterReq> pushRegistrations = new ConcurrentHashMap<Long, WnsCmdPushRegisterReq>();
	private final Map<Long, String> boundUids = new ConcurrentHashMap<Long, String>();
	private final List<WnsCmdSpeed4TestReq> speedReports = new CopyOnWriteArrayList<WnsCmdSpeed4TestReq>();
	private final List<PushRsp> pushAcks = new CopyOnWriteArrayList<PushRsp>();
	/** The PUSH_ATTACH of each push acked by GroupService.PushAck ("cmd:time", as sendPush sets it). */
	private final List<String> ackedPushes = new CopyOnWriteArrayList<String>();
	/** The device UID issued per uin / wid, when the client had none. */
	private final Map<Long, byte[]> deviceUids = new ConcurrentHashMap<Long, byte[]>();
	/** The uin of each wns.heartbeat / wns.anony.heartbeat received, in order. */
	private final List<Long> heartbeats = new CopyOnWriteArrayList<Long>();
	/** The uin of each wns.logoff / wns.anony.logoff received, in order. */
	private final List<Long> logoffs = new CopyOnWriteArrayList<Long>();
	private final List<FreeProxyReq> freeProxyReqs = new CopyOnWriteArrayList<FreeProxyReq>();

	private final Map<String, Map<String, String>> config = new HashMap<String, Map<String, String>>();
	private int configVersion = 0;

	private final AtomicLong nextWid = new AtomicLong(100000000L);
	private final AtomicLong lastPushTime = new AtomicLong(0);
	private final AtomicInteger acceptedClients = new AtomicInteger(0);
	private volatile boolean running = true;

	static final class Ticket
	{
		final long uin;
		final byte[] b2;
		final byte[] gtKey;

		Ticket(long uin, byte[] b2, byte[] gtKey)
		{
			this.uin = uin;
			this.b2 = b2;
			this.gtKey = gtKey;
		}
	}

	/** A reply made from one request. */
	static final class Reply
	{
		int wnsCode = 0;
		String wnsErrorMsg = "";
		int bizCode = 0;
		byte[] busi = new byte[0];
		UniAttribute extra = newAttribute();
		long uin;
		boolean compress = false;
		boolean send = true;
		/** The B2 ticket the request came with, if any. */
		Ticket ticket;
	}

	/** Binds 127.0.0.1:port (0 = any free port, see getPort()); call start() to accept clients. */
	public AccessServerStub(int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		setConfig("WNSSettting", "ReportLogServer", "127.0.0.1:" + getPort());
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public AccessServerStub start()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				acceptLoop();
			}
		}, "AccessServerStub-" + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop()
	{
		running = false;
		try
		{
			serverSocket.close();
		}
		catch (IOException e)
		{
			// closing anyway
		}
		for (Client c : clients)
		{
			c.close();
		}
	}

	/** Sets one config value; the config cookies change with it, so clients fetch it again. */
	public synchronized void setConfig(String section, String key, String value)
	{
		Map<String, String> map = config.get(section);
		if (map == null)
		{
			map = new HashMap<String, String>();
			config.put(section, map);
		}
		map.put(key, value);
		configVersion++;
	}

	/** Push acks received (wns.pushrsp bodies). */
	public List<PushRsp> getPushAcks()
	{
		return pushAcks;
	}

	/** The FreeProxyReq of each packet that came behind the free-flow agent head, in order. */
	public List<FreeProxyReq> getFreeProxyReqs()
	{
		return freeProxyReqs;
	}

	/** See ackedPushes. */
	public List<String> getAckedPushes()
	{
		return ackedPushes;
	}

	/** The last push registration of uin / wid, its Xiaomi and Huawei ids kept when a later one has none; null if none. */
	public WnsCmdPushRegisterReq getPushRegistration(long uin)
	{
		return pushRegistrations.get(uin);
	}

	/** See heartbeats. */
	public List<Long> getHeartbeats()
	{
		return heartbeats;
	}

	/** See logoffs. */
	public List<Long> getLogoffs()
	{
		return logoffs;
	}

	/** The wns.speed4test reports received, in order. */
	public List<WnsCmdSpeed4TestReq> getSpeedReports()
	{
		return speedReports;
	}

	/**
	 * Sends a wns.push with data to the connected client that last sent a request for this uin.
	 * False if no such client is connected.
	 */
	public boolean push(long uin, byte[] data)
	{
		return push(uin, "wns.push", "", data);
	}

	/**
	 * Sends a server push under cmd (wns.push, GroupPush.*, wns.logupload, ...) with uid and data as its
	 * BusiBuff (for wns.push wrapped in a Push message) to the connected client that last sent a request
	 * for this uin. False if no such client is connected.
	 */
	public boolean push(long uin, String cmd, String uid, byte[] data)
	{
		Client c = clientsByUin.get(uin);
		return c != null && clients.contains(c) && c.sendPush(uin, cmd, uid, data);
	}

	private void acceptLoop()
	{
		while (running)
		{
			try
			{
				Socket s = serverSocket.accept();
				final Client c = new Client(s);
				clients.add(c);
				log("client " + acceptedClients.incrementAndGet() + " connected from " + s.getRemoteSocketAddress());
				Thread t = new Thread(c, "AccessServerStub-client-" + s.getPort());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (running)
				{
					log("accept failed: " + e);
				}
			}
		}
	}

	final class Client implements Runnable
	{
		private final Socket socket;
		private OutputStream out;

		Client(Socket socket)
		{
			this.socket = socket;
		}

		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				while (running)
				{
					byte[] head = new byte[4];
					in.readFully(head);
					if (head[0] == 'P' && head[1] == 'O' && head[2] == 'S' && head[3] == 'T')
					{
						readHttp(in);
						continue;
					}
					byte[] reply = handlePacket(readPacket(head, in), false);
					if (reply != null)
					{
						write(reply, false);
					}
				}
			}
			catch (IOException e)
			{
				// the client went away or sent a bad packet
			}
			finally
			{
				close();
			}
		}

		/** The rest of a packet whose first 4 bytes are read; null if it is no WNS packet. */
		private byte[] readPacket(byte[] head, DataInputStream in) throws IOException
		{
			if (head[0] == OC_AGENT)
			{
				byte[] lengths = new byte[5];
				in.readFully(lengths);
				int total = Convert.bytesToInt(lengths, 1);
				if (total < OC_AGENT_FIXED + 8 || total > MAX_PACKET)
				{
					throw new IOException("bad agent packet length " + total);
				}
				byte[] packet = Arrays.copyOf(head, total);
				System.arraycopy(lengths, 0, packet, 4, 5);
				in.readFully(packet, 9, total - 9);
				return stripAgentHead(packet);
			}
			if (!Convert.compare(head, WNS))
			{
				throw new IOException("not a WNS packet");
			}
			byte[] lenBytes = new byte[4];
			in.readFully(lenBytes);
			int len = Convert.bytesToInt(lenBytes);
			if (len < 8 || len > MAX_PACKET)
			{
				throw new IOException("bad packet length " + len);
			}
			byte[] packet = new byte[len];
			System.arraycopy(head, 0, packet, 0, 4);
			System.arraycopy(lenBytes, 0, packet, 4, 4);
			in.readFully(packet, 8, len - 8);
			return packet;
		}

		/** "POST ... Content-Length: n" then n bytes: a WNS packet, or a report that is just taken. */
		private void readHttp(DataInputStream in) throws IOException
		{
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			int matched = 0;
			while (matched < 4)
			{
				int b = in.read();
				if (b < 0)
				{
					throw new IOException("HTTP header cut");
				}
				header.write(b);
				matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
			}
			int length = 0;
			for (String line : header.toString("ISO-8859-1").split("\r\n"))
			{
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
				{
					length = Integer.parseInt(line.substring(colon + 1).trim());
				}
			}
			byte[] body = new byte[length];
			in.readFully(body);
			if (length > 0 && body[0] == OC_AGENT)
			{
				body = stripAgentHead(body);
			}
			byte[] reply = null;
			if (body.length >= 8 && Convert.compare(new byte[] { body[0], body[1], body[2], body[3] }, WNS))
			{
				reply = handlePacket(body, true);
			}
			write(reply == null ? new byte[0] : reply, true);
		}

		/** The WNS packet behind the agent head, read by the head's two lengths; its FreeProxyReq is kept. */
		private byte[] stripAgentHead(byte[] packet) throws IOException
		{
			int headLen = packet.length < 9 ? 0 : Convert.bytesToInt(packet, 1);
			if (headLen < OC_AGENT_FIXED || headLen > packet.length - 8 || Convert.bytesToInt(packet, 5) != packet.length
					|| !Convert.compare(Arrays.copyOfRange(packet, headLen, headLen + 4), WNS)
					|| Convert.bytesToInt(packet, headLen + 4) != packet.length - headLen)
			{
				throw new IOException("bad agent head");
			}
			FreeProxyReq req = decode(FreeProxyReq.class, Arrays.copyOfRange(packet, OC_AGENT_FIXED, headLen));
			if (req != null)
			{
				freeProxyReqs.add(req);
				log("agent head: cmd=" + req.cmd + " uid=" + req.uid + " isp=" + req.isp);
			}
			return Arrays.copyOfRange(packet, headLen, packet.length);
		}

		synchronized void write(byte[] packet, boolean http) throws IOException
		{
			if (http)
			{
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + packet.length + "\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
			}
			out.write(packet);
			out.flush();
		}

		/** The reply packet, or null when the request wants none. */
		private byte[] handlePacket(byte[] packet, boolean http) throws IOException
		{
			int version = packet[8] & 0xFF;
			byte enc = packet[9];
			int flag = Convert.bytesToInt(packet, 10);
			int appId = Convert.bytesToInt(packet, 14);
			byte[] uinBytes = new byte[8];
			System.arraycopy(packet, 18, uinBytes, 0, 8);
			long headUin = Convert.bytesToLong(uinBytes);
			int ticketLen = Convert.bytesToUshort(new byte[] { packet[26], packet[27] });
			byte[] ticket = new byte[ticketLen];
			System.arraycopy(packet, 28, ticket, 0, ticketLen);
			int pos = 28 + ticketLen;
			int headSeq = 0;
			if (version == 2)
			{
				pos += 4;
			}
			else if (version == 3 || version == 4)
			{
				headSeq = Convert.bytesToInt(packet, pos + 4);
				pos += 8;
			}

			if ((flag & FLAG_PING) != 0)
			{
				log("ping from " + socket.getInetAddress().getHostAddress());
				return pingReply(appId);
			}

			Cryptor cryptor;
			Ticket b2 = null;
			if (enc == Cryptor.ENC.NONE)
			{
				cryptor = new NoneCryptor();
			}
			else if (enc == Cryptor.ENC.EMPTY)
			{
				cryptor = new EmptyCryptor();
			}
			else if (enc == Cryptor.ENC.B2)
			{
				b2 = ticketsByB2.get(Convert.bytesToHexStr(ticket));
				if (b2 == null)
				{
					return errorReply(headSeq, headUin, appId, CODE_B2_INVALID, "B2 ticket not issued by this server");
				}
				cryptor = new WNSCryptor(Cryptor.ENC.B2, b2.gtKey);
			}
			else
			{
				return errorReply(headSeq, headUin, appId, CODE_DECRYPT_FAILED, "enc type " + enc + " not supported");
			}

			byte[] body = new byte[packet.length - pos];
			System.arraycopy(packet, pos, body, 0, body.length);
			byte[] plain = cryptor.decrypt(body);
			QmfUpstream up = plain == null ? null : decode(QmfUpstream.class, plain);
			if (up == null)
			{
				return errorReply(headSeq, headUin, appId, CODE_DECRYPT_FAILED, "body cannot be decrypted or decoded");
			}
			clientsByUin.put(headUin, this);
			byte[] busi = up.BusiBuff == null ? new byte[0] : up.BusiBuff;
			if (up.BusiControl != null && up.BusiControl.compFlag == 1)
			{
				busi = inflate(busi);
			}
			log("[S:" + up.Seq + "] " + up.ServiceCmd + " uin=" + headUin + " enc=" + enc + " busi=" + busi.length);

			Reply reply = new Reply();
			reply.uin = headUin;
			reply.ticket = b2;
			answer(this, up, headUin, busi, reply);
			if (!reply.send)
			{
				return null;
			}
			byte[] replyBusi = reply.busi;
			if (reply.compress)
			{
				replyBusi = deflate(reply.busi);
				reply.extra.put("busiCompCtl", new QmfBusiControl(1, reply.busi.length, 0, false));
			}
			QmfDownstream down = new QmfDownstream(up.Seq, reply.uin, up.ServiceCmd, reply.wnsCode,
					reply.wnsErrorMsg, reply.bizCode, "", replyBusi, reply.extra.encode(), up.Uid);
			byte[] replyPacket = pack(down, cryptor, b2 == null ? null : b2.b2, headUin, appId, 0, up.Seq);
			if (CMD_STUB_PUSH.equals(up.ServiceCmd) && !http)
			{
				write(replyPacket, http);
				sendPush(headUin, "wns.push", "", busi);
				return null;
			}
			return replyPacket;
		}

		/** The header of the fixed ping packet with flag 0x100; bytes 18..21 carry the client's IP. */
		private byte[] pingReply(int appId)
		{
			byte[] ip = socket.getInetAddress().getAddress();
			byte[] uinField = new byte[8];
			System.arraycopy(ip, 0, uinField, 0, Math.min(4, ip.length));
			return header(2, Cryptor.ENC.NONE, FLAG_PING, appId, uinField, null, 0, 4 + 4 + 1 + 1 + 4 + 4 + 8 + 2 + 4);
		}

		private byte[] errorReply(int seq, long headUin, int appId, int code, String msg)
		{
			log("[S:" + seq + "] error " + code + ": " + msg);
			QmfDownstream down = new QmfDownstream(seq, headUin, "", code, msg, 0, "", new byte[0],
					newAttribute().encode(), "");
			return pack(down, new NoneCryptor(), null, headUin, appId, 0, seq);
		}

		/** A push of data to uin under cmd (see push); the client is asked for an ack (flag 0x80). */
		boolean sendPush(long uin, String cmd, String uid, byte[] data)
		{
			long addTime = Math.max(System.currentTimeMillis() / 1000, lastPushTime.get() + 1);
			lastPushTime.set(addTime);
			byte[] busi = data;
			if ("wns.push".equals(cmd))
			{
				ArrayList<STMsg> msgs = new ArrayList<STMsg>();
				msgs.add(new STMsg("", addTime, (byte) 0, data));
				busi = encode(new Push(msgs, addTime, ""));
			}
			UniAttribute extra = newAttribute();
			extra.put("PUSH_ATTACH", cmd + ":" + addTime);
			QmfDownstream down = new QmfDownstream(0, uin, cmd, 0, "", 0, "", busi, extra.encode(), uid);
			Ticket t = ticketsByUin.get(uin);
			byte[] packet = t != null
					? pack(down, new WNSCryptor(Cryptor.ENC.B2, t.gtKey), t.b2, uin, 0, FLAG_NEED_PUSH_ACK, 0)
					: pack(down, new EmptyCryptor(), null, uin, 0, FLAG_NEED_PUSH_ACK, 0);
			try
			{
				write(packet, false);
				log("push " + cmd + " " + data.length + " bytes to uin=" + uin);
				return true;
			}
			catch (IOException e)
			{
				log("push failed: " + e);
				return false;
			}
		}

		void close()
		{
			clients.remove(this);
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// closing anyway
			}
		}

		String localIp()
		{
			return socket.getLocalAddress().getHostAddress();
		}

		String remoteIp()
		{
			return socket.getInetAddress().getHostAddress();
		}
	}

	/** Fills reply from the request: one branch per command the client sends. */
	private void answer(Client client, QmfUpstream up, long uin, byte[] busi, Reply reply)
	{
		String cmd = up.ServiceCmd == null ? "" : up.ServiceCmd;
		if ("wns.handshake".equals(cmd))
		{
			WnsCmdHandShakeReq req = decode(WnsCmdHandShakeReq.class, busi);
			reply.busi = encode(new WnsCmdHandShakeRsp(req == null ? 0 : req.type, new ArrayList<WnsIpInfo>(),
					(byte) 0, client.remoteIp() + "/0", (byte) 0));
		}
		else if ("wns.login".equals(cmd) || "wns.getb2".equals(cmd))
		{
			WnsCmdLoginReq req = decode(WnsCmdLoginReq.class, busi);
			Ticket t = issueTicket(uin);
			byte[] deviceUid = deviceUid(uin, req == null ? null : req.UID);
			reply.busi = encode(new WnsCmdLoginRsp(t.gtKey, t.b2, deviceUid, new String(deviceUid, StandardCharsets.ISO_8859_1)));
		}
		else if ("wns.loginnouin".equals(cmd))
		{
			// OAuth secret channel: a B2 for the header uin, the login reply sealed with the ECDH key
			WnsCmdLoginNoUinReq req = decode(WnsCmdLoginNoUinReq.class, busi);
			byte[][] key = agreeKey(req == null ? null : req.public_clientkey);
			Ticket t = issueTicket(uin);
			reply.extra.put(cmd, new WnsCmdLoginNoUinRsp(uin, key[0]));
			reply.busi = seal(encode(new WnsCmdLoginRsp(t.gtKey, t.b2, null, "")), key[1]);
		}
		else if ("wns.getanonymousuid".equals(cmd))
		{
			// a new anonymous id and a B2 for it; sealed with the ECDH key unless the client had none
			WnsCmdGetAnonymousUidBusiReq req = decode(WnsCmdGetAnonymousUidBusiReq.class, busi);
			Ticket t = issueTicket(uin);
			reply.busi = encode(new WnsCmdGetAnonymousUidBusiRsp(Convert.bytesToHexStr(randomBytes(8)),
					new WnsCmdLoginRsp(t.gtKey, t.b2, null, ""), req == null ? null : req.extra));
			if (req != null && req.keyfail == 0)
			{
				byte[][] key = agreeKey(req.public_clientkey);
				reply.extra.put(cmd, new WnsCmdGetAnonyUidExtraRsp(key[0]));
				reply.busi = seal(reply.busi, key[1]);
			}
		}
		else if ("wns.getuid".equals(cmd))
		{
			// the OAuth code's account: uid = the header uin, a B2 for it, fresh tokens, the request's extra back
			WnsCmdGetUidByBusiIdReq req = decode(WnsCmdGetUidByBusiIdReq.class, busi);
			Ticket t = issueTicket(uin);
			reply.busi = encode(new WnsCmdGetUidByBusiIdRsp(0, req == null ? "" : req.code, String.valueOf(uin),
					Convert.bytesToHexStr(randomBytes(16)), 30 * 24 * 3600L, new WnsCmdLoginRsp(t.gtKey, t.b2, null, ""),
					null, req == null ? null : req.extra, Convert.bytesToHexStr(randomBytes(16)), 7200L));
		}
		else if (CMD_STUB_REGISTER_GID.equals(cmd))
		{
			reply.busi = encode(new WnsCmdRegisterGidRsp(1, String.valueOf(uin)));
		}
		else if ("wnscloud.getwid".equals(cmd))
		{
			WnsCloudCmdGetWidReq req = decode(WnsCloudCmdGetWidReq.class, busi);
			long wid = req != null && req.wid != 0 ? req.wid : nextWid.incrementAndGet();
			Ticket t = issueTicket(wid);
			// No server key: the client takes the B2 in the clear (as it does when it sent no key).
			reply.busi = encode(new WnsCloudCmdGetWidRsp(wid, null, encode(new WnsCloudCmdGetB2Rsp(t.gtKey, t.b2))));
			reply.uin = wid;
		}
		else if ("wns.heartbeat".equals(cmd) || "wns.anony.heartbeat".equals(cmd))
		{
			heartbeats.add(uin);
			UniAttribute extra = newAttribute();
			extra.decode(up.Extra);
			mobile_get_config_req confReq = extra.containsKey("conf_info_req")
					? (mobile_get_config_req) extra.get("conf_info_req") : null;
			if (confReq != null && !cookies().equals(confReq.cookies))
			{
				reply.extra.put("conf_info_rsp", encode(configRsp()));
				reply.extra.put("conf_info_rsp_len", 0);
			}
		}
		else if ("wns.ping".equals(cmd) || "wns.logcontrol".equals(cmd))
		{
			// nothing to carry back
		}
		else if ("wns.push.register".equals(cmd) || "wns.anony.register".equals(cmd)
				|| "wnscloud.push.register".equals(cmd) || "wnscloud.anony.register".equals(cmd))
		{
			// the 002 client sends its device UID, the 003 client its push uid (none at first): answered with it, or one issued
			WnsCmdPushRegisterReq req = decode(WnsCmdPushRegisterReq.class, busi);
			WnsCmdPushRegisterReq last = pushRegistrations.get(uin);
			if (req != null)
			{
				if (last != null && (req.mi_regid == null || req.mi_regid.isEmpty()))
				{
					req.mi_regid = last.mi_regid;
				}
				if (last != null && (req.huawei_token == null || req.huawei_token.isEmpty()))
				{
					req.huawei_token = last.huawei_token;
				}
				pushRegistrations.put(uin, req);
			}
			byte[] deviceUid = deviceUid(uin, req == null ? null : req.UID);
			reply.busi = encode(new WnsCmdPushRegisterRsp(deviceUid, new String(deviceUid, StandardCharsets.ISO_8859_1)));
		}
		else if ("wns.getconfig".equals(cmd))
		{
			reply.busi = encode(configRsp());
		}
		else if ("wns.gettoken".equals(cmd))
		{
			int type = up.Token != null && up.Token.Type != 0 ? up.Token.Type : 193;
			TokenInfo token = new TokenInfo(type, Convert.bytesToHexStr(randomBytes(16)).getBytes(StandardCharsets.UTF_8), 7200L);
			tokens.put(uin, token);
			ArrayList<TokenInfo> list = new ArrayList<TokenInfo>();
			list.add(token);
			reply.busi = encode(new WnsCmdGetTokenRsp(list));
		}
		else if ("wns.logoff".equals(cmd) || "wns.anony.logoff".equals(cmd))
		{
			decode(WnsCmdLoginOff.class, busi);
			// the ticket the logoff came with (a newer one of the uin stays)
			Ticket t = reply.ticket != null ? reply.ticket : ticketsByUin.get(uin);
			if (t != null)
			{
				ticketsByUin.remove(uin, t);
				ticketsByB2.remove(Convert.bytesToHexStr(t.b2));
			}
			tokens.remove(uin);
			pushRegistrations.remove(uin);
			logoffs.add(uin);
		}
		else if ("wnscloud.bind".equals(cmd))
		{
			boundUids.put(uin, up.Uid == null ? "" : up.Uid);
		}
		else if ("wnscloud.unbind".equals(cmd))
		{
			boundUids.remove(uin);
		}
		else if ("wns.gettestip".equals(cmd))
		{
			ArrayList<WnsSpeedTestIpInfo> list = new ArrayList<WnsSpeedTestIpInfo>();
			list.add(new WnsSpeedTestIpInfo(Convert.bytesToInt(Convert.strToIPv4(client.localIp())), "",
					(short) getPort()));
			reply.busi = encode(new WnsCmdGetTestSpeedIpListRsp(list));
		}
		else if ("wns.speed4test".equals(cmd))
		{
			WnsCmdSpeed4TestReq req = decode(WnsCmdSpeed4TestReq.class, busi);
			if (req != null)
			{
				speedReports.add(req);
			}
		}
		else if ("GroupService.PushAck".equals(cmd))
		{
			// the body is the PUSH_ATTACH of the push acked
			String attach = new String(busi, StandardCharsets.UTF_8);
			ackedPushes.add(attach);
			log("push ack from uin=" + uin + " attach=" + attach);
			reply.send = false;
		}
		else if ("wns.pushrsp".equals(cmd))
		{
			PushRsp ack = decode(PushRsp.class, busi);
			if (ack != null)
			{
				pushAcks.add(ack);
			}
			log("push ack from uin=" + uin + (ack == null ? "" : " ptime=" + ack.ptime));
			reply.send = false;
		}
		else if (HTTP_REQUEST_LINE.matcher(new String(busi, StandardCharsets.ISO_8859_1)).lookingAt())
		{
			// an HTTP request through the channel: a raw HTTP response whose body is the request as sent
			byte[] head = ("HTTP/1.1 200 OK\r\nContent-Length: " + busi.length + "\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1);
			reply.busi = new byte[head.length + busi.length];
			System.arraycopy(head, 0, reply.busi, 0, head.length);
			System.arraycopy(busi, 0, reply.busi, head.length, busi.length);
			reply.bizCode = 200;
		}
		else
		{
			// a business request: its data comes back as the reply's data
			reply.busi = busi;
			reply.compress = up.BusiControl != null && up.BusiControl.compFlag == 1
					&& up.BusiControl.rspCompFlag != 0;
		}
	}

	/** The device UID the client sent, else the one issued to uin before, else a new one (hex text, as the client sends it back as ASCII). */
	private byte[] deviceUid(long uin, byte[] sent)
	{
		if (sent != null && sent.length > 0)
		{
			return sent;
		}
		byte[] uid = deviceUids.get(uin);
		if (uid == null)
		{
			uid = Convert.bytesToHexStr(randomBytes(8)).getBytes(StandardCharsets.ISO_8859_1);
			deviceUids.put(uin, uid);
		}
		return uid;
	}

	private Ticket issueTicket(long uin)
	{
		Ticket t = new Ticket(uin, randomBytes(32), randomBytes(16));
		ticketsByB2.put(Convert.bytesToHexStr(t.b2), t);
		ticketsByUin.put(uin, t);
		return t;
	}

	/** ECDH as the client's OpenSSLNative does it: {our public key (X.509), the shared secret}; nulls if it fails. */
	private static byte[][] agreeKey(byte[] clientKey)
	{
		try
		{
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
			g.initialize(256);
			KeyPair pair = g.generateKeyPair();
			KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
			agreement.init(pair.getPrivate());
			agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(clientKey)), true);
			return new byte[][] { pair.getPublic().getEncoded(), agreement.generateSecret() };
		}
		catch (Exception e)
		{
			log("key agreement failed: " + e);
			return new byte[2][];
		}
	}

	/** data encrypted as the client's cryptor decrypts it; empty without a key (the client reports it unreadable). */
	private static byte[] seal(byte[] data, byte[] key)
	{
		return key == null ? new byte[0] : cryptor.encrypt(data, 0, data.length, key);
	}

	private synchronized String cookies()
	{
		return "stub-config-" + configVersion;
	}

	private synchronized mobile_get_config_rsp configRsp()
	{
		Map<String, Map<String, String>> copy = new HashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> e : config.entrySet())
		{
			copy.put(e.getKey(), new HashMap<String, String>(e.getValue()));
		}
		return new mobile_get_config_rsp(cookies(), 0, copy);
	}

	private byte[] randomBytes(int n)
	{
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** header fields, ticket and extra (version 2: 4 zero bytes; 3/4: 4 zero bytes and the seq). */
	private static byte[] header(int version, byte enc, int flag, int appId, byte[] uinField, byte[] ticket,
			int seq, int totalLen)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(WNS, 0, 4);
		b.write(Convert.intToBytes(totalLen), 0, 4);
		b.write(version);
		b.write(enc);
		b.write(Convert.intToBytes(flag), 0, 4);
		b.write(Convert.intToBytes(appId), 0, 4);
		b.write(uinField, 0, 8);
		int tl = ticket == null ? 0 : ticket.length;
		b.write(Convert.shortToBytes((short) tl), 0, 2);
		if (tl > 0)
		{
			b.write(ticket, 0, tl);
		}
		b.write(new byte[4], 0, 4);
		if (version >= 3)
		{
			b.write(Convert.intToBytes(seq), 0, 4);
		}
		return b.toByteArray();
	}

	/** A version-4 packet carrying down, encrypted with cryptor. */
	private static byte[] pack(QmfDownstream down, Cryptor cryptor, byte[] ticket, long uin, int appId, int flag,
			int seq)
	{
		byte[] body = cryptor.encrypt(encode(down));
		int tl = ticket == null ? 0 : ticket.length;
		int headLen = 4 + 4 + 1 + 1 + 4 + 4 + 8 + 2 + tl + 8;
		byte[] head = header(4, cryptor.getEncType(), flag, appId, Convert.longToBytes(uin), ticket, seq,
				headLen + body.length);
		byte[] packet = new byte[head.length + body.length];
		System.arraycopy(head, 0, packet, 0, head.length);
		System.arraycopy(body, 0, packet, head.length, body.length);
		return packet;
	}

	static UniAttribute newAttribute()
	{
		UniAttribute a = new UniAttribute();
		a.setEncodeName("UTF-8");
		return a;
	}

	static byte[] encode(JceStruct s)
	{
		JceOutputStream os = new JceOutputStream();
		os.setServerEncoding("UTF-8");
		s.writeTo(os);
		return os.toByteArray();
	}

	static <T extends JceStruct> T decode(Class<T> c, byte[] data)
	{
		if (data == null || data.length == 0)
		{
			return null;
		}
		try
		{
			T t = c.getDeclaredConstructor().newInstance();
			JceInputStream is = new JceInputStream(data);
			is.setServerEncoding("UTF-8");
			t.readFrom(is);
			return t;
		}
		catch (Exception e)
		{
			log("cannot decode " + c.getSimpleName() + ": " + e);
			return null;
		}
	}

	/** zlib, as the client's CompressionFactory ZIP. */
	static byte[] deflate(byte[] data)
	{
		Deflater d = new Deflater();
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
		{
			out.write(buf, 0, d.deflate(buf));
		}
		d.end();
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) throws IOException
	{
		Inflater inf = new Inflater();
		inf.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try
		{
			while (!inf.finished())
			{
				int n = inf.inflate(buf);
				if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
				{
					throw new IOException("truncated zlib data");
				}
				out.write(buf, 0, n);
			}
		}
		catch (DataFormatException e)
		{
			throw new IOException(e);
		}
		finally
		{
			inf.end();
		}
		return out.toByteArray();
	}

	static void log(String msg)
	{
		System.out.println("[AccessServerStub] " + msg);
	}

	/** java -cp ... com.tencent.wns.stub.AccessServerStub PORT  (0 = any free port) */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		AccessServerStub server = new AccessServerStub(port).start();
		log("listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
