package com.tencent.wns.network;

import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.MsgProc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A TCP connection run by one thread: posted messages, connect, sends, reads and the socket-level
 * timeouts all happen on it, and every IConnectionCallback event is raised there.
 *
 * Timeouts reported through OnTimeOut: 527 when a packet could not be written within its send
 * timeout, 515 when nothing at all was received within a sent packet's receive timeout. A broken or
 * closed socket is reported with onError(514) and then OnDisconnect(); a failed connect with
 * OnConnect(false, 516).
 */
public class TcpConnection implements IConnection
{
	private static final String TAG = "TcpConnection";

	private static final int MAX_MESSAGE_COUNT = 1000;

	private static final int READ_BUFFER_SIZE = 16 * 1024;

	private static final long IDLE_SELECT_TIME = 1000;

	protected final IConnectionCallback mCallback;

	private Thread mThread = null;
	private volatile boolean mRunning = false;
	private Selector mSelector = null;
	private SocketChannel mChannel = null;

	private String mServerIP = null;
	private int mServerPort = 0;
	protected String mProxyIP = null;
	protected int mProxyPort = 0;

	private final ConcurrentLinkedQueue<Message> mMessages = new ConcurrentLinkedQueue<Message>();
	private final ConcurrentLinkedQueue<SendItem> mSendQueue = new ConcurrentLinkedQueue<SendItem>();
	/** Packets written whose receive timeout runs: seq -> deadline. Only the connection thread uses it. */
	private final Map<Integer, Long> mRecvDeadlines = new HashMap<Integer, Long>();
	private SendItem mSending = null;

	private static class Message
	{
		int uMsg;
		Object lParam;
		int wParam;
		MsgProc target;
	}

	private static class SendItem
	{
		ByteBuffer data;
		int seqNo;
		int sendTimeout;
		int recvTimeout;
		long queueTime;
	}

	public TcpConnection(IConnectionCallback callback)
	{
		mCallback = callback;
	}

	@Override
	public synchronized boolean start()
	{
		if (mRunning)
		{
			return true;
		}
		try
		{
			mSelector = Selector.open();
		}
		catch (IOException e)
		{
			WnsLog.e(TAG, "start failed", e);
			return false;
		}
		mRunning = true;
		mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				loop();
			}
		}, getClass().getSimpleName());
		mThread.start();
		return true;
	}

	@Override
	public synchronized boolean stop()
	{
		mRunning = false;
		Selector selector = mSelector;
		if (selector != null)
		{
			selector.wakeup();
		}
		return true;
	}

	@Override
	public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeOut, int mss)
	{
		closeChannel();
		mServerIP = serverIP;
		mServerPort = serverPort;
		mProxyIP = proxyIP;
		mProxyPort = proxyPort;

		boolean hasProxy = proxyIP != null && proxyIP.length() > 0 && proxyPort > 0;
		String ip = hasProxy ? proxyIP : serverIP;
		int port = hasProxy ? proxyPort : serverPort;
		WnsLog.i(TAG, "connect " + ip + ":" + port + ", timeout = " + timeOut);
		SocketChannel channel = null;
		try
		{
			channel = SocketChannel.open();
			channel.socket().setTcpNoDelay(true);
			channel.socket().connect(new InetSocketAddress(ip, port), timeOut);
			channel.configureBlocking(false);
			channel.register(mSelector, SelectionKey.OP_READ);
			mChannel = channel;
		}
		catch (Exception e)
		{
			WnsLog.e(TAG, "connect " + ip + ":" + port + " failed", e);
			closeChannel();
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException ce)
				{
					WnsLog.e(TAG, "close failed", ce);
				}
			}
			mCallback.OnConnect(false, 516);
			return false;
		}
		mCallback.OnConnect(true, 0);
		return true;
	}

	@Override
	public boolean disconnect()
	{
		if (mChannel == null)
		{
			return false;
		}
		closeChannel();
		mCallback.OnDisconnect();
		dropSendQueue();
		return true;
	}

	@Override
	public boolean SendData(byte[] buf, int seqNo, int sendTimeout, int recvTimeout)
	{
		if (buf == null)
		{
			return false;
		}
		SendItem item = new SendItem();
		item.data = ByteBuffer.wrap(pack(buf));
		item.seqNo = seqNo;
		item.sendTimeout = sendTimeout;
		item.recvTimeout = recvTimeout;
		item.queueTime = System.currentTimeMillis();
		mSendQueue.add(item);
		wakeUp();
		return true;
	}

	/**
	 * The bytes that go on the wire for one packet.
	 */
	protected byte[] pack(byte[] buf)
	{
		return buf;
	}

	@Override
	public boolean PostMessage(int uMsg, Object lParam, int wParam, MsgProc msgProc)
	{
		if (!mRunning || mMessages.size() >= MAX_MESSAGE_COUNT)
		{
			return false;
		}
		Message msg = new Message();
		msg.uMsg = uMsg;
		msg.lParam = lParam;
		msg.wParam = wParam;
		msg.target = msgProc;
		mMessages.add(msg);
		wakeUp();
		return true;
	}

	@Override
	public boolean isSendDone(int seqNo)
	{
		SendItem sending = mSending;
		if (sending != null && sending.seqNo == seqNo)
		{
			return false;
		}
		for (SendItem item : mSendQueue)
		{
			if (item.seqNo == seqNo)
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public void wakeUp()
	{
		Selector selector = mSelector;
		if (selector != null)
		{
			selector.wakeup();
		}
	}

	@Override
	public String getServerIP()
	{
		return mServerIP;
	}

	@Override
	public int getServerPort()
	{
		return mServerPort;
	}

	@Override
	public int getConnectionType()
	{
		return 1;
	}

	private void loop()
	{
		mCallback.onStart();
		ByteBuffer readBuf = ByteBuffer.allocate(READ_BUFFER_SIZE);
		while (mRunning)
		{
			try
			{
				Message msg;
				while (mRunning && (msg = mMessages.poll()) != null)
				{
					msg.target.OnMsgProc(msg.uMsg, msg.lParam, msg.wParam);
				}
				if (!mRunning)
				{
					break;
				}

				if (mChannel != null)
				{
					writePending();
				}

				if (mChannel != null)
				{
					SelectionKey key = mChannel.keyFor(mSelector);
					if (key != null && key.isValid())
					{
						key.interestOps(mSending != null || !mSendQueue.isEmpty()
								? SelectionKey.OP_READ | SelectionKey.OP_WRITE : SelectionKey.OP_READ);
					}
				}

				if (mMessages.isEmpty())
				{
					mSelector.select(IDLE_SELECT_TIME);
				}
				else
				{
					mSelector.selectNow();
				}
				mSelector.selectedKeys().clear();

				if (mChannel != null)
				{
					readAvailable(readBuf);
				}
				checkTimeouts();
			}
			catch (Throwable e)
			{
				WnsLog.e(TAG, "connection loop error", e);
				if (mChannel != null)
				{
					onBroken();
				}
			}
		}
		closeChannel();
		try
		{
			mSelector.close();
		}
		catch (IOException e)
		{
			WnsLog.e(TAG, "selector close", e);
		}
		mMessages.clear();
		mSendQueue.clear();
		mRecvDeadlines.clear();
		mSending = null;
	}

	private void writePending() throws IOException
	{
		while (mChannel != null)
		{
			if (mSending == null)
			{
				mSending = mSendQueue.peek();
				if (mSending == null)
				{
					return;
				}
				mCallback.onSendBegin(mSending.seqNo);
			}
			try
			{
				mChannel.write(mSending.data);
			}
			catch (IOException e)
			{
				WnsLog.e(TAG, "write failed", e);
				onBroken();
				return;
			}
			if (mSending.data.hasRemaining())
			{
				return;
			}
			SendItem done = mSendQueue.poll();
			mSending = null;
			if (done.recvTimeout > 0)
			{
				mRecvDeadlines.put(done.seqNo, System.currentTimeMillis() + done.recvTimeout);
			}
			mCallback.onSendEnd(done.seqNo);
		}
	}

	private void readAvailable(ByteBuffer readBuf)
	{
		while (mChannel != null)
		{
			int n;
			readBuf.clear();
			try
			{
				n = mChannel.read(readBuf);
			}
			catch (IOException e)
			{
				WnsLog.e(TAG, "read failed", e);
				onBroken();
				return;
			}
			if (n < 0)
			{
				WnsLog.w(TAG, "connection closed by server");
				onBroken();
				return;
			}
			if (n == 0)
			{
				return;
			}
			// Data is flowing, so no packet sent so far counts as a read timeout.
			mRecvDeadlines.clear();
			byte[] chunk = new byte[n];
			readBuf.flip();
			readBuf.get(chunk);
			mCallback.OnRecv(chunk);
		}
	}

	private void checkTimeouts()
	{
		long now = System.currentTimeMillis();
		SendItem head = mSendQueue.peek();
		if (head != null && mChannel != null && head.sendTimeout > 0 && now - head.queueTime > head.sendTimeout)
		{
			boolean partial = mSending == head && head.data.position() > 0;
			if (mSending == head)
			{
				mSending = null;
			}
			mSendQueue.remove(head);
			mCallback.OnTimeOut(head.seqNo, 527);
			if (partial && mChannel != null)
			{
				onBroken();
			}
		}
		Iterator<Map.Entry<Integer, Long>> it = mRecvDeadlines.entrySet().iterator();
		LinkedList<Integer> expired = new LinkedList<Integer>();
		while (it.hasNext())
		{
			Map.Entry<Integer, Long> e = it.next();
			if (e.getValue() < now)
			{
				expired.add(e.getKey());
				it.remove();
			}
		}
		for (Integer seq : expired)
		{
			mCallback.OnTimeOut(seq, 515);
		}
	}

	private void onBroken()
	{
		closeChannel();
		mCallback.onError(514);
		mCallback.OnDisconnect();
		dropSendQueue();
	}

	private void dropSendQueue()
	{
		mSendQueue.clear();
		mSending = null;
		mRecvDeadlines.clear();
	}

	private void closeChannel()
	{
		SocketChannel channel = mChannel;
		mChannel = null;
		if (channel != null)
		{
			try
			{
				channel.close();
			}
			catch (IOException e)
			{
				WnsLog.e(TAG, "close failed", e);
			}
		}
	}
}
