package com.tencent.wns.session;

/**
 * Receives what WupBuffer cuts from the stream; returning false from OnRecvTlv makes the buffer
 * throw.
 */
public interface WupBufferSink
{
	// 解析出完整包，回调WNS层
	boolean OnRecvDownStream(byte[] buffer);

	/**
	 * 解析TLV
	 * 
	 * @param compress
	 *            是否是压缩
	 * @param last
	 *            是否是最后一包
	 * @param uncompressLen
	 *            解压缩后长度
	 * @param buffer
	 *            数据包
	 * 
	 * @return true表示解析成功
	 */
	boolean OnRecvTlv(boolean compress, boolean last, int uncompressLen, byte[] buffer);

	/**
	 * 包未收全时，通知该序列号的包正在接收
	 * 
	 * @param sequenceNo
	 *            包序列号
	 */
	boolean OnAddTimeOut(int sequenceNo);
}
