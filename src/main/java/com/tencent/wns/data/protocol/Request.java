package com.tencent.wns.data.protocol;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.util.DeviceInfos;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every request: a unique seq number, the command, the header fields and timeouts, and the
 * hooks through which ResponseManager hands back the outcome. executeRequest packs it into a WNS
 * packet through UpStream.
 */
public abstract class Request
{
	private static final String TAG = "Request";

	/** Header version written upstream: 4 carries the seq after the ticket. */
	private static final char PACKET_VERSION = 4;

	private static final AtomicInteger SEQ_GENERATOR = new AtomicInteger(0);

	protected UpStream stream = new UpStream();

	protected OnDataSendListener mCallback = null;
	protected boolean mHasTlv = false;
	protected int mSessionNO = 0;

	protected A2Ticket a2ticket = null;
	protected B2Ticket b2ticket = null;

	protected String anonymousId = null;
	protected String appUid = null;

	protected int flag = 0;
	protected RetryInfo retryinfo = null;
	/** Request timeout in ms. */
	protected int timeOut = 60000;

	private QmfDownstream mDownstream = null;
	private long mResponseUin = 0;
	private int mProtocol = 0;
	private int mLoginType = 0;
	private String mOpenId = null;
	private int mTokenType = 0;
	private byte[] mToken = null;
	private java.util.Map<Integer, byte[]> mTokenExt = null;
	private boolean mNeedCompress = false;
	private boolean mNeedResponse = true;
	private byte mPriority = 0;

	private final long mInitTime;
	private long mAddedTimeOut = 0;
	private boolean mHasAddTimeOut = false;
	private volatile boolean mSent = false;
	private String mServerIP = "";
	private int mServerPort = 0;
	private int mTlvLength = 0;
	private int mRequestSize = 0;

	private long mSendBeginTime = 0;
	private long mSendEndTime = 0;
	private long mPushQueueTime = 0;
	private long mRecvBeginTime = 0;
	private long mRecvTime = 0;
	private long mRecvEndTime = 0;

	public Request(long uin)
	{
		mInitTime = System.currentTimeMillis();
		stream.setUin(uin);
		stream.setSeqNo(SEQ_GENERATOR.incrementAndGet());
		timeOut = (int) ConfigManager.getInstance().getSetting().getLong("RequestTimeout", 60000L);
	}

	public static String getQUA()
	{
		return Stream.getQUA();
	}

	public static int getAppID()
	{
		return Stream.getAppID();
	}

	abstract void requestSuccess(QmfDownstream rsp);

	void requestFailed(int errCode, String errMsg)
	{
		if (mCallback != null)
		{
			mCallback.onDataSendFailed(getResponseUin(), errCode, errMsg);
		}
	}

	abstract byte[] getBusiData();

	/**
	 * Packs the request: business data and Extra into a QmfUpstream, encrypted with getCryptor(),
	 * behind the WNS header. Returns null when any step fails.
	 */
	public byte[] executeRequest(long sessionId, boolean sessionIdChanged)
	{
		if (!requestSessionIdSupported())
		{
			sessionId = 0;
			sessionIdChanged = true;
		}
		try
		{
			UniAttribute extra = new UniAttribute();
			extra.setEncodeName("UTF-8");
			buildExtraData(extra);

			byte[] busi = getBusiData();
			byte[] wup = stream.createUpStream(busi, mNeedCompress, extra, retryinfo,
					DeviceInfos.getInstance().getSimpleDeviceInfos(false), sessionId, sessionIdChanged,
					getTokenInfo(), appUid, anonymousId);
			if (wup == null)
			{
				return null;
			}

			Cryptor cryptor = getCryptor();
			byte[] body = cryptor.encrypt(wup);
			if (body == null)
			{
				WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "encrypt failed, enc = " + cryptor.getEncType());
				return null;
			}

			byte[] ticket = null;
			if (cryptor.getEncType() == Cryptor.ENC.B2 && b2ticket != null)
			{
				ticket = b2ticket.getB2();
			}
			else if (cryptor.getEncType() == Cryptor.ENC.ST && a2ticket != null)
			{
				ticket = a2ticket.getA2();
			}

			stream.setStream(body);
			stream.setCryptor(cryptor.getEncType());
			stream.setTicket(ticket);
			stream.setVersion(PACKET_VERSION);
			stream.setFlag(flag);
			byte[] packet = stream.toByteArray();
			mRequestSize = packet == null ? 0 : packet.length;
			return packet;
		}
		catch (Exception e)
		{
			WnsLog.e(TAG, String.format("[S:%d] ", getSeqNo()) + "executeRequest failed", e);
			return null;
		}
	}

	/**
	 * B2 GT key (enc 1) when a B2 ticket is stored, else the A2 ST key (enc 3), else the empty
	 * cryptor (enc 2).
	 */
	protected Cryptor getCryptor()
	{
		b2ticket = TicketDB.getLocalB2Ticket(getUIN());
		if (b2ticket != null && b2ticket.getB2() != null && b2ticket.getB2Gt() != null)
		{
			return new WNSCryptor(Cryptor.ENC.B2, b2ticket.getB2Gt());
		}
		a2ticket = TicketDB.getLocalA2Ticket(getUIN());
		if (a2ticket != null && a2ticket.getStKey() != null)
		{
			return new WNSCryptor(Cryptor.ENC.ST, a2ticket.getStKey());
		}
		return new EmptyCryptor();
	}

	protected void buildExtraData(UniAttribute extra)
	{
	}

	protected boolean requestSessionIdSupported()
	{
		return true;
	}

	/**
	 * A new object on every call: UpStream blanks its key when the session id is unchanged.
	 */
	public QmfTokenInfo getTokenInfo()
	{
		return new QmfTokenInfo(mTokenType, mToken == null ? new byte[0] : mToken,
				mTokenExt == null ? new HashMap<Integer, byte[]>() : mTokenExt);
	}

	/**
	 * Sends the given token (type, key and extras) instead of none.
	 */
	public void setTokenInfo(QmfTokenInfo tokenInfo)
	{
		if (tokenInfo != null)
		{
			mTokenType = tokenInfo.Type;
			mToken = tokenInfo.Key;
			mTokenExt = tokenInfo.ext_key;
		}
	}

	public void setTokenType(int tokenType)
	{
		mTokenType = tokenType;
	}

	public int getTokenType()
	{
		return mTokenType;
	}

	void requestTlvSuccess(boolean isLast, byte[] data)
	{
		if (mCallback != null)
		{
			mCallback.onDataSendProgress(getResponseUin(), !isLast, data);
		}
	}

	/**
	 * Fails the request with a client-side code.
	 */
	public void notifyError(int errCode, String errMsg)
	{
		WnsLog.w(TAG, String.format("[S:%d] ", getSeqNo()) + String.format("[C:%s] ", getCommand())
				+ "notifyError errCode = " + errCode + ", " + errMsg);
		requestFailed(errCode, errMsg);
	}

	public void onRequestComplete(int errCode)
	{
		WnsLog.i(TAG, String.format("[S:%d] ", getSeqNo()) + String.format("[C:%s] ", getCommand())
				+ "complete errCode = " + errCode + ", " + getRequestTimeLine());
	}

	public void onRequestComplete(QmfDownstream rsp)
	{
		onRequestComplete(rsp == null ? 601 : rsp.WnsCode);
	}

	public void statistic(String cmd, QmfDownstream rsp, String detail)
	{
		statistic(cmd, rsp == null ? 601 : rsp.WnsCode, detail);
	}

	public void statistic(String cmd, int errCode, String detail)
	{
		AccessCollector collector = AccessCollector.getInstance();
		Statistic data = collector.create();
		data.setValue(Statistic.ToUIN, getUIN());
		data.setValue(Statistic.CommandId, cmd);
		data.setValue(Statistic.ResultCode_i, errCode);
		data.setValue(Statistic.TimeCost, System.currentTimeMillis() - mInitTime);
		data.setValue(Statistic.RequestSize, mRequestSize);
		data.setValue(Statistic.ResponseSize, mTlvLength);
		data.setValue(Statistic.ServerIP, mServerIP);
		data.setValue(Statistic.Port, mServerPort);
		data.setValue(Statistic.Detail, detail);
		data.setValue(Statistic.Sequence, getSeqNo());
		collector.collect(data);
	}

	public String getRequestTimeLine()
	{
		return "timeline[init=" + mInitTime + ",queue=" + mPushQueueTime + ",sendBegin=" + mSendBeginTime
				+ ",sendEnd=" + mSendEndTime + ",recvBegin=" + mRecvBeginTime + ",recv=" + mRecvTime
				+ ",recvEnd=" + mRecvEndTime + ",server=" + mServerIP + ":" + mServerPort + "]";
	}

	public int getSeqNo()
	{
		return stream.getSeqNo();
	}

	public void setCommand(String command)
	{
		stream.setCommand(command);
	}

	public String getCommand()
	{
		return stream.getCommand();
	}

	public void setCallback(OnDataSendListener callback)
	{
		mCallback = callback;
	}

	public OnDataSendListener getCallback()
	{
		return mCallback;
	}

	public long getUIN()
	{
		return stream.getUin();
	}

	public void setUIN(long uin)
	{
		stream.setUin(uin);
	}

	public long getResponseUin()
	{
		return mResponseUin;
	}

	public void setResponseUin(long uin)
	{
		mResponseUin = uin;
	}

	public QmfDownstream getStream()
	{
		return mDownstream;
	}

	public void setStream(QmfDownstream downstream)
	{
		mDownstream = downstream;
	}

	public int getProtocol()
	{
		return mProtocol;
	}

	public void setProtocol(int protocol)
	{
		mProtocol = protocol;
	}

	public int getLoginType()
	{
		return mLoginType;
	}

	public void setLoginType(int loginType)
	{
		mLoginType = loginType;
	}

	public String getOpenId()
	{
		return mOpenId;
	}

	public void setOpenId(String openId)
	{
		mOpenId = openId;
	}

	public void setNeedCompress(boolean needCompress)
	{
		mNeedCompress = needCompress;
	}

	public void setNeedResponse(boolean needResponse)
	{
		mNeedResponse = needResponse;
	}

	public boolean isNeedResponse()
	{
		return mNeedResponse;
	}

	public void setReqeustTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	public int getReqeustTimeOut()
	{
		return timeOut;
	}

	public void setPriority(byte priority)
	{
		mPriority = priority;
	}

	public byte getPriority()
	{
		return mPriority;
	}

	public void setHasTlv(boolean hasTlv)
	{
		mHasTlv = hasTlv;
	}

	public boolean getHasTlv()
	{
		return mHasTlv;
	}

	public void addTlvLengthAndStatistic(int length)
	{
		mTlvLength += length;
	}

	public void resetTlvInfo()
	{
		mTlvLength = 0;
	}

	public void setRecvBeginTime(long time)
	{
		mRecvBeginTime = time;
	}

	public void setRecvTime(long time)
	{
		mRecvTime = time;
	}

	public void setRecvEndTime(long time)
	{
		mRecvEndTime = time;
	}

	public void setSendBeginTime(long time)
	{
		mSendBeginTime = time;
	}

	public void setSendEndTime(long time)
	{
		mSendEndTime = time;
	}

	public void setPushQueueTime(long time)
	{
		mPushQueueTime = time;
	}

	public boolean hasAddTimeOut()
	{
		return mHasAddTimeOut;
	}

	public void setHasAddTimeout(boolean hasAddTimeOut)
	{
		mHasAddTimeOut = hasAddTimeOut;
	}

	public void addTimeOut(long time)
	{
		mAddedTimeOut += time;
	}

	public long getInitTime()
	{
		return mInitTime;
	}

	/**
	 * True once the request timeout (plus any time added while its reply was arriving) has passed
	 * since the request was made.
	 */
	public boolean isRequestTimeout()
	{
		return mInitTime + timeOut + mAddedTimeOut < System.currentTimeMillis();
	}

	public boolean isSent()
	{
		return mSent;
	}

	public void sent(boolean sent)
	{
		mSent = sent;
	}

	public void setSessionNo(int sessionNo)
	{
		mSessionNO = sessionNo;
	}

	public void setServerIP(String serverIP)
	{
		mServerIP = serverIP;
	}

	public void setServerPort(int serverPort)
	{
		mServerPort = serverPort;
	}

	public int getSendTimeout()
	{
		return (int) ConfigManager.getInstance().getSetting().getLong("SendTimeout", 20000L);
	}

	/**
	 * 0 (none) for a request that awaits no response.
	 */
	public int getRecvTimeout()
	{
		if (!mNeedResponse)
		{
			return 0;
		}
		return (int) ConfigManager.getInstance().getSetting().getLong("RecvTimeout", 20000L);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[seq=" + getSeqNo() + ",cmd=" + getCommand() + ",uin=" + getUIN() + "]";
	}
}
