/*
 * Builds the periodic heartbeat sent to the server and handles its reply. getBusiData encodes the
 * push time plus the connection info (ipPrinciple, apnType, isBackground) and scene as a WUP
 * heartbeat body, while buildExtraData attaches a config request whose cookies depend on the
 * scene. On success, requestSuccess hands any business payload to BusinessPush, decodes a possibly
 * zipped config response and a reconnect flag from Extra, and reports to the callback. On failure,
 * requestFailed records a statistic and, for error 526, also forces AccessCollector to deliver and
 * flush.
 */
package com.tencent.wns.data.protocol;

import CYTARO.QmfDownstream;
import CYTARO.mobile_get_config_req;
import CYTARO.mobile_get_config_rsp;

import LANRITIX.SdkConnMgrInfo;
import LANRITIX.WnsCmdHeartBeatReq;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.Operator;
import com.tencent.wns.data.push.BusinessPush;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

public class HeartBeatReqeust extends Request 
{
	private static final String TAG = "HeartBeatReqeust";
	/**
	 * Only this value of the "reconnect" extra triggers heartbeatReconnect; 0, a missing key or
	 * any other value does not.
	 */
	private static final int NEEDRECONNECT = 1;

	/**
	 * Only read for the log line in getBusiData.
	 */
	byte[] UID = null;
	
	/**
	 * These defaults are always replaced by the constructor; the three bytes go into
	 * SdkConnMgrInfo in getBusiData.
	 */
	private byte ipPrinciple = 4;
	private byte apnType = Operator.Unknown.operatorCode();
	private byte isBackground = 0;
	private byte mScene;

	/**
	 * Only shown in toString; no request logic reads it.
	 */
	private boolean isShamHeartBeat = false;

	public HeartBeatReqeust(long uin, byte ipPrinciple, byte apnType, byte isBackground,	boolean isShamHeartBeat,byte scene) 
	{
		super(uin);
		// A uin of 999 selects the anonymous heartbeat command.
		setCommand(uin == 999 ? "wnscloud.anony.heartbeat" : "wnscloud.heartbeat");

		this.ipPrinciple = ipPrinciple;
		this.apnType = apnType;
		this.isBackground = isBackground;
		this.isShamHeartBeat = isShamHeartBeat;
		this.mScene = scene;

	}

	@Override
	void requestSuccess(QmfDownstream gampSP) 
	{
		// A null downstream returns before logging, statistics or any callback.
		if (null == gampSP)
		{
			return;
		}
		WnsLog.i(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "HeartBeatReqeust success");

		//it's push
		if (null != gampSP.BusiBuff && 0 <gampSP.BusiBuff.length)
		{
			// The push is only passed to BusinessPush when a callback is set, so a listener-less
			// heartbeat drops pushed business data.
			if (this.mCallback != null)
			{
				BusinessPush.Instance().handlePush(gampSP);
			}
		}
		// extra carries the config response and the reconnect flag
		if (null != gampSP.Extra && 0 < gampSP.Extra.length)
		{
			UniAttribute ext = new UniAttribute();
			ext.decode(gampSP.Extra);

			mobile_get_config_rsp confRsp = null;

			// With the length key, conf_info_rsp holds raw WUP bytes: a length of 0 means
			// uncompressed, any other value means zip-compressed. Without the key, the entry is
			// cast directly to mobile_get_config_rsp.
			if(ext.containsKey("conf_info_rsp_len"))
			{
				int confInfoZipLen = (Integer)ext.get("conf_info_rsp_len");
				byte[] confInfoBuf = (byte[]) ext.get("conf_info_rsp");
				if(confInfoZipLen != 0)
				{
					ICompression compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
					// If no zip compression is available, confRsp stays null and no config
					// callback is made.
					if(null!=compression)
					{
						byte[] retBuf = compression.decompress(confInfoBuf);
						confRsp = WupTool.decodeWup(mobile_get_config_rsp.class, retBuf);
					} 
				}
				else
				{
					confRsp =  WupTool.decodeWup(mobile_get_config_rsp.class, confInfoBuf);
				}
			}
			else
			{
				confRsp = (mobile_get_config_rsp)ext.get("conf_info_rsp");
			}

			// This config report with code 548 comes before the final code-0 report, so one
			// heartbeat can reach the listener twice.
			if(confRsp != null && mCallback != null)
			{
				mCallback.onDataSendSuccess(this.getResponseUin(), 548, confRsp, false);
			}

			// Stays 0 when the server sends no "reconnect" key, so no reconnect happens.
			int reconnectFlag = 0;
			if (ext.containsKey("reconnect")) {
				reconnectFlag = (Integer)ext.get("reconnect");
			}

			WnsLog.w(TAG, "get extra reconnect_flag = " + reconnectFlag);

			if (NEEDRECONNECT == reconnectFlag) 
			{
				SessionManager.Instance().heartbeatReconnect(this.getUIN()); 
			}
		}

		// Recorded on every non-null success, even when Extra is empty.
		statistic("wnscloud.internal.heartbeat", gampSP, "protocol = " + getProtocol());

		if ( null != mCallback)
		{
			mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
		}
	}

	@Override
	void requestFailed(int errCode, String errMsg) 
	{
		WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "HeartBeatReqeust Failed errCode = " + errCode);
		// For 526 the statistic carries WupTool's last error instead of the protocol.
		if (errCode == 526)
		{
			statistic("wnscloud.internal.heartbeat", errCode, WupTool.getLastError());
			AccessCollector.getInstance().forceDeliver();

			AccessCollector.getInstance().flush();
		}
		else 
		{
			statistic("wnscloud.internal.heartbeat", errCode, "protocol = " + getProtocol());
		}


		if ( null != mCallback)
		{
			mCallback.onDataSendFailed(this.getResponseUin(), errCode, errMsg);
		}
	}


	@Override
	byte[] getBusiData() 
	{
		// The long push time is cast to int for the request.
		long pushTime = BusinessPush.Instance().getPushTime();
		WnsCmdHeartBeatReq req = new WnsCmdHeartBeatReq((int) pushTime, new SdkConnMgrInfo(ipPrinciple, apnType, isBackground),mScene);
		byte[] ret = WupTool.encodeWup(req);
		WnsLog.i(TAG,String.format("[Session No:%d] ", mSessionNO)+String.format("[S:%d] ", getSeqNo()) +"getBusiData UID = " + Convert.bytesToASCIIString(UID) + ",mScene="+mScene+",busi data len="+ret.length);
		return ret;
	}

	@Override
	protected void buildExtraData(UniAttribute uniAtr) {
		//添加config配置	
		String cookies = null;
		int cookiesScencFlag = ConfigManager.getInstance().getConfigCookiesSceneFlag();
		ConfigManager.getInstance().getConfigCookies();
		// Scene N from 1 to 5 tests flag bit value 1 << (N-1); for example scene 4 tests 8, and
		// when that bit is reported set no cookies are sent.
		switch(mScene)
		{
		case 1:
			cookies = Utils.Bit.has(cookiesScencFlag,1) ? null : ConfigManager.getInstance().getConfigCookies();
			break;
		case 2:
			cookies = Utils.Bit.has(cookiesScencFlag,2) ? null : ConfigManager.getInstance().getConfigCookies();
			break;
		case 3:
			cookies = Utils.Bit.has(cookiesScencFlag,4) ? null : ConfigManager.getInstance().getConfigCookies();
			break;
		case 4:
			cookies = Utils.Bit.has(cookiesScencFlag,8) ? null : ConfigManager.getInstance().getConfigCookies();
			break;
		case 5:
			cookies = Utils.Bit.has(cookiesScencFlag,16) ? null : ConfigManager.getInstance().getConfigCookies();
			break;
		// Any other scene, including 0 or negative values, always sends the cookies.
		default:
			cookies = ConfigManager.getInstance().getConfigCookies();
		;
		}
		// The config request goes into the extra attributes under "conf_info_req".
		mobile_get_config_req conf = new mobile_get_config_req(Request.getAppID(),mScene, cookies);
		uniAtr.put("conf_info_req",conf);
	}

	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append(" seqNO = " + getSeqNo());
		sb.append(" command = " + getCommand());
		sb.append(" isShamHeartBeat = " + isShamHeartBeat);

		return sb.toString();
	}

}
