/*
 * Reassembles downstream socket bytes into complete packets and hands each one to a WupBufferSink.
 * append copies incoming bytes after the unread tail, then parsePacket runs the parser for the
 * current mode until one reports it needs more data. The default mode reads length-prefixed WNS
 * packets, stripping an HTTP header first when one is present. A packet whose flag carries the new
 * TLV bit switches later parsing to TLV frames, and a frame flagged as last switches back. Each
 * consumed packet is shifted off the front of the buffer, and malformed input raises
 * WnsSocketExecption with code 517.
 */
package com.tencent.wns.session;

import com.tencent.base.data.Convert;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.util.BufferUtil;

public class WupBuffer
{
	/**
	 * 最大http包头
	 */
	private static final int MAX_HTTP_PACKAGE_HEADER_LENGTH = 2048;

	/**
	 * 根据Buffer解析包时使用的状态——无TLV
	 */
	private static final int NO_TLVMODE = 0;

	/**
	 * 根据Buffer解析包时使用的状态——旧TLV
	 */
	private static final int OLD_TLVMODE = 1;

	/**
	 * 根据Buffer解析包时使用的状态——新TLV
	 */
	private static final int NEW_TLVMODE = 2;

	/** 全局TAG */
	private static String TAG = "WupBuffer";

	/**
	 * buffer 里包含的数据长度
	 */
	int position = 0;

	/**
	 * buffer
	 */
	byte[] buffer = null;

	/**
	 * 长度为一个整数的长度（4字节）
	 */
	private static final int INTEGER_LENGTH = Integer.SIZE / 8;

	/**
	 * 长度为一个Short的长度（2字节）
	 */
	private static final int SHORT_LENGTH = Short.SIZE / 8;

	/** 
	 * application_version 所在位置
	 */
	private static final int WNS_CONTENT_VERSION_POS = INTEGER_LENGTH + 1 * INTEGER_LENGTH;//8

	/**
	 * 服务包flag所在位置
	 */
	private static final int WNS_CONTENT_FLAG_POS = WNS_CONTENT_VERSION_POS + SHORT_LENGTH;//10

	/**
	 * 获取rsp_req_key的长度位置
	 */
	private static final int WNS_CONTENT_B2_LENGTH_POS = 26;

	/**
	 * 最小Tcp数据包的包头长度
	 */
	private static final int MIN_TCP_PACKAGE_HEADER_LENGTH = INTEGER_LENGTH + INTEGER_LENGTH;//8

	/**
	 * 旧的状态机，解析包的状态
	 */
	private static final int TLV_MASK = 0x00000010;

	/**
	 * 新的状态机，解析包的状态
	 */
	private static final int TLV_NEW_MASK = 0x00080000;

	/** tlv 标志.lastPackage */
	private static final int TLV_FLAG_LAST_MASK = 0x00000001;

	/** tlv 标志.compress 包取压缩标志 */
	private static final int TLV_FLAG_COMPRESS_MASK = 0x00000002;

	/** tlv 标志.uncompress 包取非压缩标志 */
	private static final int TLV_FLAG_UNCOMPRESS_MASK = 0x00000000;
	
	/** TLV包取长度所占长度. */
	private static final int TLV_LEN_LENGTH = 4;

	/** tlv 标志所占长度.fLeg */
	private static final int TLV_FLAG_LENGTH = 1;

	/** 压缩tlv包取非压缩长度.uncompress所占长度 */
	private static final int TLV_UNCOMPRESS_LEN_LENGTH = 4;

	/** 当前使用的TLV模式 */
	private int mTlvMode = NO_TLVMODE;

	/**
	 * Receives whole packets, TLV payloads and sequence numbers of packets still arriving. When it
	 * is null, normal packets are consumed silently, but TLV frames fail to decode.
	 */
	private WupBufferSink mSink = null;

	/**
	 * 构造函数
	 * 
	 * @param sink
	 *            DownStreamSink
	 * @param initBufSize
	 *            初始化buff大小
	 */
	public WupBuffer(WupBufferSink sink, int initBufSize)
	{
		try
		{
			mSink = sink;
			// If allocation fails, buffer stays null and append then ignores all input.
			buffer = new byte[initBufSize];
		} catch (OutOfMemoryError e)
		{
			WnsLog.e(TAG, "WupBuffer init failed", e);
		}
	}

	/**
	 * 移除消息包头
	 * 
	 * @param successBytes
	 *            成功的Bytes
	 */
	private void removeToBegin(int successBytes)
	{
		if (null == buffer)
		{
			return;
		}

		int writePos = 0;
		int readPos = successBytes;

		// Example: position 10 and successBytes 4 move bytes 4..9 to 0..5 and leave position at 6.
		int count = position - successBytes;
		position = 0;
		for (int i = 0; i < count; i++)
		{
			buffer[writePos++] = buffer[readPos++];
		}
		position = writePos;
	}

	/**
	 * 添加到消息包头
	 * 
	 * @param buf
	 *            包内容
	 */
	public void append(byte[] buf) throws WnsSocketExecption
	{
		if (null == buffer)
		{
			return;
		}

		int len = buf.length;

		// When the chunk doesn't fit, the array is replaced by one sized exactly to the held bytes
		// plus the chunk, so the next chunk that doesn't fit triggers another copy.
		if (buffer.length - position < len)
		{
			try
			{
				byte[] buffer_temp = new byte[position + len];
				System.arraycopy(buffer, 0, buffer_temp, 0, position);
				System.arraycopy(buf, 0, buffer_temp, position, len);
				buffer = buffer_temp;

				position += len;
			} catch (OutOfMemoryError e)
			{
				WnsLog.e(TAG, "append new byte fail", e);
			}

		} else
		{
			System.arraycopy(buf, 0, buffer, position, len);

			position += len;
		}

		// Parsing runs on every append, so a chunk that holds several packets delivers all of them
		// in one call.
		parsePacket();

	}

	private void parsePacket() throws WnsSocketExecption
	{
		boolean parseResult = false;

		// The mode is read again on each pass because a parser may switch it, which lets one
		// buffer hold a normal packet followed by TLV frames.
		do
		{
			if (mTlvMode == OLD_TLVMODE)
			{
				parseResult = parseTlvPacket();
			} else if (mTlvMode == NEW_TLVMODE)
			{
				parseResult = parseNewTlvPacket();
			} else
			{
				parseResult = parseNormalPacket();
			}
		} while (parseResult == true);
	}

	/**
	 * 获取包长度
	 * 
	 * @return 包长度，数据不足时返回-1
	 */
	private long getPacketLen() throws WnsSocketExecption
	{
		long packageLen = -1;

		// The length sits in the second 4-byte word, so fewer than 8 bytes can't give it; -1 tells
		// the caller to wait for more data.
		if (position < MIN_TCP_PACKAGE_HEADER_LENGTH)
		{
			if (position != 0)
			{
				WnsLog.i(TAG, "getPacketLen [position = " + position + "] < TCP_PACKAGE_HEADER_LENGTH("
						+ MIN_TCP_PACKAGE_HEADER_LENGTH + ")");
			}
			return packageLen;
		}
		// HTTP包头
		if (BufferUtil.isHttpHead(buffer))
		{
			int headEnd = BufferUtil.findHttpHeaderEndFromByte(buffer);

			// 如果找不到http header，继续收取内容
			if (headEnd <= 0)
			{
				// An unfinished HTTP header is waited for up to 2048 bytes; past that, the first
				// 2048 bytes are logged and the stream is rejected.
				if (position > MAX_HTTP_PACKAGE_HEADER_LENGTH)
				{
					String string = Convert.bytesToASCIIString(buffer, MAX_HTTP_PACKAGE_HEADER_LENGTH);
					WnsLog.i(TAG, "HTTP CONTENT : " + string);
					throw new WnsSocketExecption("wrong packet，cannot find http header end", 517);
				}

				return packageLen;
			} else
			{
				// 清除http 包头
				removeToBegin(headEnd - 1);
				// the body may come in a later read
				if (position < MIN_TCP_PACKAGE_HEADER_LENGTH)
				{
					// With the header gone, the body may still be shorter than 8 bytes; a later
					// append then parses it as a plain WNS packet.
					return packageLen;
				}
			}
		}

		// 非法包，报文头不是WNS
		if (!BufferUtil.isWNSHead(buffer))
		{
			String string = Convert.bytesToHexStr(buffer, MAX_HTTP_PACKAGE_HEADER_LENGTH);
			WnsLog.i(TAG, "no wns head: " + string);
			throw new WnsSocketExecption("wrong packet，no wns head", 517);
		}

		// 包长度
		packageLen = Convert.bytesToUint(buffer, INTEGER_LENGTH);
		return packageLen;
	}
	
	/**
	 * 尝试解消息包,普通WNS包
	 * 
	 * @return 如果需要继续尝试处理剩余的Buffer，则返回true，否则返回false
	 */
	private boolean parseNormalPacket() throws WnsSocketExecption
	{
		// The configured cap bounds lengths read from the wire, so a corrupt header is rejected
		// before any large allocation.
		int maxPacketSize = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");
		long packageLen = 0;
		int offset = 0;

		// 获取包长度
		packageLen = getPacketLen();

		// 没有获取到长度信息，退出
		if (packageLen == -1)
		{
			return false;
		}

		// wrong packet
		if (packageLen < MIN_TCP_PACKAGE_HEADER_LENGTH || (packageLen > maxPacketSize))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("[wrong packetlen = ").append(packageLen).append("]");
			throw new WnsSocketExecption(sb.toString(), 517);
		}

		// 长度不足，退出
		if (packageLen > position)
		{
			// While a packet is incomplete but at least 26 bytes have arrived, its sequence number
			// is peeked so the sink can track it as still arriving.
			if (position >= WNS_CONTENT_B2_LENGTH_POS)
			{
				int app_version = buffer[WNS_CONTENT_VERSION_POS];

				// Only application_version 4 or later, read from byte 8, is peeked.
				if (app_version < 4)
					return false;

				// The 2-byte field at offset 26 gives a key length, and two 4-byte words follow
				// the key, the second being the sequence. With a key length of 10, 46 bytes are
				// needed and the sequence is read at offset 42.
				int rsp_req_key_len = Convert.bytesToShort(buffer, WNS_CONTENT_B2_LENGTH_POS);

				if (rsp_req_key_len < 0)
					return false;

				// application_version >= 4, peek sequence no
				if (position >= WNS_CONTENT_B2_LENGTH_POS + SHORT_LENGTH + rsp_req_key_len 
						+ INTEGER_LENGTH + INTEGER_LENGTH)
				{
					WnsLog.i(TAG, "[package size = " + packageLen + " position = " + position + "]");
					int sequence = Convert.bytesToInt(buffer,
							WNS_CONTENT_B2_LENGTH_POS + SHORT_LENGTH + rsp_req_key_len
									+ INTEGER_LENGTH);

					if (mSink != null)
						mSink.OnAddTimeOut(sequence);
				}
			}

			return false;
		}

		// 分析服务包flag
		int flag = Convert.bytesToInt(buffer, WNS_CONTENT_FLAG_POS);
		// The flag word at offset 10 decides how the bytes after this packet are parsed; this
		// packet itself is always delivered whole.
		if ((flag & TLV_NEW_MASK) == TLV_NEW_MASK)
		{
			mTlvMode = NEW_TLVMODE;
		} else
		{
			mTlvMode = NO_TLVMODE;
		}

		WnsLog.i(TAG, "parseNormalPacket [packetLen = " + packageLen + "]");

		byte[] recv_buf = new byte[(int) packageLen];
		System.arraycopy(buffer, offset, recv_buf, 0, (int) packageLen);

		if (mSink != null)
			mSink.OnRecvDownStream(recv_buf);

		// Returning true after removing the packet makes parsePacket try the remaining bytes.
		removeToBegin((int) packageLen);

		return true;
	}

	/**
	 * 尝试解消息包,新的TLV状态机,包头含tlv tag(1字节)、长度、flag
	 * 
	 * @return 如果需要继续尝试处理剩余的Buffer，则返回true，否则返回false
	 */
	private boolean parseNewTlvPacket() throws WnsSocketExecption
	{
		int maxPacketSize = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");

		// 现有长度不足tag+长度+flag,再解析包头无意义
		if (position < 1 + TLV_LEN_LENGTH + TLV_FLAG_LENGTH)
		{
			return false;
		}

		// 获取packet中的包合计长度(含tlv 位置,flag 字节)
		int packetlen = Convert.bytesToInt(buffer, 1);
		// A frame needs at least 7 bytes: the 6 header bytes plus one trailing byte that is never
		// copied into the payload.
		if (packetlen < 1 + TLV_LEN_LENGTH + TLV_FLAG_LENGTH + 1 || packetlen > maxPacketSize)
		{
			throw new WnsSocketExecption("parseNewTlvPacket() [wrong packetlen = " + packetlen + "]", 517);
		}

		// 包未收全
		if (packetlen > position)
		{
			return false;
		}

		// 读取flag字节(位于tag和长度之后)
		byte flag = buffer[1 + TLV_LEN_LENGTH];

		boolean islast = false;
		boolean iscompress = false;
		// The payload starts after the 6 header bytes, or 4 bytes later when the compress bit adds
		// an uncompressed-length field at offset 6.
		int keyPos = 1 + TLV_LEN_LENGTH + TLV_FLAG_LENGTH;

		// 查看flag白否是lastPakcage
		if ((flag & TLV_FLAG_LAST_MASK) == TLV_FLAG_LAST_MASK)
		{
			// 如果是最后一包,不一定还在parsetlv模式中
			mTlvMode = NO_TLVMODE;
			// A last frame resets the mode, so the bytes after it are read as a normal WNS packet.
			islast = true;
		}
		// 查看是否解压缩包
		if ((flag & TLV_FLAG_COMPRESS_MASK) == TLV_FLAG_COMPRESS_MASK)
		{
			iscompress = true;
		} else if ((flag & TLV_FLAG_UNCOMPRESS_MASK) == TLV_FLAG_UNCOMPRESS_MASK)
		{
			iscompress = false;
		}

		int uncompressLen = 0;

		// 说明需要解析uncompress字节
		if (iscompress == true)
		{
			keyPos += TLV_UNCOMPRESS_LEN_LENGTH;
			uncompressLen = Convert.bytesToInt(buffer, 1 + TLV_LEN_LENGTH + TLV_FLAG_LENGTH);
		}

		// 防止解出的长度过大
		if (uncompressLen > maxPacketSize)
		{
			// wrong packet
			StringBuilder sb = new StringBuilder();
			sb.append("parseNewTlvPacket() wrong unCompressLen = ").append(uncompressLen);
			throw new WnsSocketExecption(sb.toString(), 517);
		}

		// 计算包中包取长度(整个TLV包的长度Packetlen，减去flag和长度域后，主要为wup包长度)
		int compressLen = packetlen - keyPos - 1;
		if (compressLen < 0)
		{
			throw new WnsSocketExecption("parseNewTlvPacket() [wrong packetlen = " + packetlen + "]", 517);
		}
		WnsLog.i(TAG, "parseNewTlvPacket [packetLen = " + packetlen + ",compressLen = " + compressLen + ", unCompressLen = "
				+ uncompressLen + ",isCompressed = " + iscompress + ",isLast = " + islast + "]");

		byte[] recvWupBuf = new byte[compressLen];

		System.arraycopy(buffer, keyPos, recvWupBuf, 0, compressLen);

		// result stays false when there is no sink, and a false result throws before removeToBegin
		// runs, so the frame's bytes stay at the front of the buffer.
		boolean result = false;
		// 如果设置了监听，则回调
		if (mSink != null)
		{
			result = mSink.OnRecvTlv(iscompress, islast, uncompressLen, recvWupBuf);
		}

		// 解失败，抛出异常
		if (result == false)
		{
			WnsLog.i(TAG, "tlv new packet decode error: " + Convert.bytesToHexStr(buffer, packetlen));
			throw new WnsSocketExecption("tlv new packet decode error", 517);
		}
		// 解析成功，移除消息包头
		else
		{
			this.removeToBegin(packetlen);
		}

		return true;
	}

	/**
	 * 尝试解消息包,旧的TLV状态机，包头是不含tlv tag，只含长度、flag
	 * 
	 * @return 如果需要继续尝试处理剩余的Buffer，则返回true，否则返回false
	 */
	private boolean parseTlvPacket() throws WnsSocketExecption
	{
		int maxPacketSize = (int) ConfigManager.getInstance().getSetting().getLong("MaxPacketSize");

		// 现有长度,再解析包头无意义
		if (position < TLV_LEN_LENGTH + TLV_FLAG_LENGTH)
		{
			return false;
		}

		// 1.获取packet中的包合计长度
		int packetlen = Convert.bytesToInt(buffer);
		if (packetlen < TLV_LEN_LENGTH + TLV_FLAG_LENGTH || packetlen > maxPacketSize)
		{
			throw new WnsSocketExecption("parseTlvPacket() [wrong packetlen = " + packetlen + "]", 517);
		}

		// 包未收全，大于positon现有长度
		if (packetlen > position)
		{
			return false;
		}

		// 2.读取flag字节(位于长度之后)
		byte flag = buffer[TLV_LEN_LENGTH];
		boolean islast = false;
		boolean iscompress = false;
		int keyPos = TLV_LEN_LENGTH + TLV_FLAG_LENGTH;

		// 查看flag白否是lastPakcage
		if ((flag & TLV_FLAG_LAST_MASK) == TLV_FLAG_LAST_MASK)
		{
			// 如果是最后一包,不一定还在parsetlv模式中
			mTlvMode = NO_TLVMODE;
			islast = true;

		}
		// 查看是否解压缩包
		if ((flag & TLV_FLAG_COMPRESS_MASK) == TLV_FLAG_COMPRESS_MASK)
		{
			iscompress = true;
		} else if ((flag & TLV_FLAG_UNCOMPRESS_MASK) == TLV_FLAG_UNCOMPRESS_MASK)
		{
			iscompress = false;
		}

		int uncompressLen = 0;

		// 说明需要解析uncompress字节
		if (iscompress == true)
		{
			keyPos += TLV_UNCOMPRESS_LEN_LENGTH;
			uncompressLen = Convert.bytesToInt(buffer, TLV_LEN_LENGTH + TLV_FLAG_LENGTH);
		}

		// 3.防止解出的长度过大
		if (uncompressLen > maxPacketSize)
		{
			// wrong packet
			StringBuilder sb = new StringBuilder();
			sb.append("parseTlvPacket() wrong unCompressLen = ").append(uncompressLen);
			throw new WnsSocketExecption(sb.toString(), 517);
		}

		// Unlike the new format, the payload runs to the end of the frame: packetlen 20 without
		// compression gives keyPos 5 and 15 payload bytes.
		int compressLen = packetlen - keyPos;
		if (compressLen < 0)
		{
			throw new WnsSocketExecption("parseTlvPacket() [wrong packetlen = " + packetlen + "]", 517);
		}
		WnsLog.i(TAG, "parseTlvPacket [packetLen = " + packetlen + ",compressLen = " + compressLen + ", unCompressLen = "
				+ uncompressLen + ",isCompressed = " + iscompress + ",isLast = " + islast + "]");

		byte[] recvWupBuf = new byte[compressLen];

		System.arraycopy(buffer, keyPos, recvWupBuf, 0, compressLen);

		// 4.如果设置了监听，则回调
		boolean result = false;
		if (mSink != null)
		{
			result = mSink.OnRecvTlv(iscompress, islast, uncompressLen, recvWupBuf);
		}

		// 解失败，抛出异常
		if (result == false)
		{
			WnsLog.i(TAG, "tlv packet decode error: " + Convert.bytesToHexStr(buffer, packetlen));
			throw new WnsSocketExecption("tlv packet decode error", 517);
		}
		// 解析成功，移除消息包头
		else
		{
			this.removeToBegin(packetlen);
		}

		return true;
	}

	/**
	 * 重置处理缓冲区
	 */
	public void reset()
	{
		// Bytes already in the array stay in place and are overwritten by later appends; only the
		// fill count and the mode are cleared.
		position = 0;
		mTlvMode = NO_TLVMODE;
	}

}
