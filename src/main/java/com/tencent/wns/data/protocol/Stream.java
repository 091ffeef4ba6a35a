/*
 * Holds the header fields of one packet (version, cryptor, flag, uin, ticket and the already-built
 * payload) that UpStream writes into the wire frame. AppID and QUA are static, so every stream in
 * the process shares them. Setters store the given values and references as they are, without
 * checks.
 */
package com.tencent.wns.data.protocol;

public class Stream {
	private static String TAG = "Stream";

	protected int seqNo = 0;
	
	
	public static int AppID = 65538;
	protected char version = 0;
	protected byte cryptor = 2;
	/**
	 * UpStream adds bit 0x80000 here whenever it writes the extra proxy head in front of the WNS
	 * head.
	 */
	protected int flag = 0;// 加密和压缩标志
	protected long uin = 0;// 用户帐号
	/**
	 * UpStream writes this as a two-byte length followed by the bytes; a null ticket is written as
	 * length zero with no bytes.
	 */
	protected byte[] ticket = null;
	/**
	 * If this is null, UpStream.toByteArray returns null instead of a frame.
	 */
	protected byte[] stream = null;
	public static final String BUSI_COMP_CONTROL = "busiCompCtl";
	protected static String QUA = "V1_AND_QZ_3.5.3_610_YYB_D";// 版本号
	protected String command = "";// 指令

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	
	public char getVersion() {
		return version;
	}

	public void setVersion(char version) {
		this.version = version;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public static int getAppID() {
		return AppID;
	}

	/**
	 * Static, so the new value goes into every frame built after this call, whichever stream
	 * builds it.
	 */
	public static void setAppID(int appID) {
		AppID = appID;
	}

	public long getUin() {
		return uin;
	}

	public void setUin(long uin) {
		this.uin = uin;
	}

	public static String getQUA() {
		return QUA;
	}

	public static void setQUA(String qUA) {
		QUA = qUA;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public byte[] getStream() {
		return stream;
	}

	public void setStream(byte[] stream) {
		this.stream = stream;
	}

	public byte[] getTicket() {
		return ticket;
	}

	public void setTicket(byte[] ticket) {
		this.ticket = ticket;
	}

	public byte getCryptor() {
		return cryptor;
	}

	public void setCryptor(byte cryptor) {
		this.cryptor = cryptor;
	}

	/**
	 * UpStream writes these four bytes first in the WNS head, followed by a four-byte length that
	 * it patches in once the whole frame is built.
	 */
	public static final byte[] WNS = { 0x77, 0x6E, 0x73, 0x00 };// wns

	public static final byte OcAgentVersion = (byte) 0x88;
}
