package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.FreeProxyReq;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfBusiControl;

import com.qq.jce.wup.UniAttribute;
import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.WnsCmdMap;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfClientIpInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UpStream extends Stream {
	private static String TAG = "UpStream";

	private int SUPPORT_COMPRESS = 1;

	public UpStream() {
	}

	private int mWnsHeadOffset = 0;

	byte[] toByteArray() {
		ByteArrayOutputStream baos;
		try {
			if (null == stream) {
				WnsLog.i(TAG, "null == upstream || null == crt");
				return null;
			}
			baos = new ByteArrayOutputStream();
			if (SessionManager.Instance().needOCAgentProtocolHead()) {
				baos.write(OcAgentVersion);
				baos.write(new byte[] { 0x00, 0x00, 0x00, 0x00 });
				baos.write(new byte[] { 0x00, 0x00, 0x00, 0x00 });
				baos.write(new byte[] { 0x00, 0x00, 0x00, 0x00 });
				baos.write(new byte[] { 0x00, 0x00 });
				baos.write(new byte[] { 0x00, 0x00, 0x00, 0x00 });
				baos.write(new byte[] { 0x00, 0x00 });
				writeProxyData(baos);
				mWnsHeadOffset = baos.size();
			}
			baos.write(UpStream.WNS);
			baos.write(new byte[] { 0x00, 0x00, 0x00, 0x00 });
			baos.write((byte) version);
			baos.write(cryptor);

			if (mWnsHeadOffset > 0) {
				flag = Utils.Bit.add(flag, 0x80000);
			}

			baos.write(Convert.intToBytes(flag));
			baos.write(Convert.intToBytes(AppID));
			baos.write(Convert.longToBytes(uin));
			if (ticket != null) {
				baos.write(Convert.shortToBytes((short) ticket.length));
				baos.write(ticket);
			} else {
				baos.write(Convert.shortToBytes((short) 0));
			}

			writeExtraData(version, baos);

			if (stream != null) {
				baos.write(stream);
			}
			byte[] entireMsg = baos.toByteArray();
			byte[] length = Convert.intToBytes(entireMsg.length
					- mWnsHeadOffset);
			entireMsg[mWnsHeadOffset + 4] = length[0];
			entireMsg[mWnsHeadOffset + 5] = length[1];
			entireMsg[mWnsHeadOffset + 6] = length[2];
			entireMsg[mWnsHeadOffset + 7] = length[3];

			if (mWnsHeadOffset > 0) {
				byte[] ocHeadLen = Convert.intToBytes(mWnsHeadOffset);
				entireMsg[1] = ocHeadLen[0];
				entireMsg[2] = ocHeadLen[1];
				entireMsg[3] = ocHeadLen[2];
				entireMsg[4] = ocHeadLen[3];

				byte[] totalLen = Convert.intToBytes(entireMsg.length);
				entireMsg[5] = totalLen[0];
				entireMsg[6] = totalLen[1];
				entireMsg[7] = totalLen[2];
				entireMsg[8] = totalLen[3];
			}

			return entireMsg;
		} catch (IOException e) {
			WnsLog.e(TAG, "pack : pack failed", e);
			return null;
		}
	}

	private void writeProxyData(ByteArrayOutputStream baos) throws IOException {
		FreeProxyReq req = new FreeProxyReq();
		req.appid = Request.getAppID();
		req.cmd = command;
		req.isp = 0;
		req.buf = null;
		req.uid = "" + uin;
		req.wid =  uin ;

		CustomizeServer server = SessionManager.Instance()
				.getCustomServer();
		if (server != null) {
			req.isp = server.getOperator().operatorCode();
			req.buf = server.getBizBuf();
		}
		baos.write(WupTool.encodeWup(req));
	}

	private void writeExtraData(char version, ByteArrayOutputStream baos)
			throws IOException {
		switch (version) {
		case '\u0002':
			baos.write(Convert.intToBytes(0x00));
			break;
		case '\u0003':
		case '\u0004':
			baos.write(Convert.intToBytes(0x00));
			baos.write(Convert.intToBytes(getSeqNo()));
			break;
		default:
			return;
		}
	}

	public byte[] createUpStream(byte[] busiData, boolean needCompress,
			UniAttribute extra, RetryInfo retryinfo, String deviceInfo,
			long sessionId, boolean sessionIdChanged, QmfTokenInfo tokenInfo, String uID,
			String anoyomID) {
		if (null == busiData) {
			WnsLog.e(TAG, "NO BUSI DATA BYE!");
			return null;
		}
		ICompression Compression = null;
		byte[] compressData = null;
		QmfBusiControl busiCtrl = createBusiControl(needCompress,
				busiData.length, SUPPORT_COMPRESS, false);
		extra.setEncodeName("UTF-8");
		String QUA = Request.getQUA();
		if (!sessionIdChanged) {
			QUA = "";
			deviceInfo = "";
			tokenInfo.setKey(new byte[] { 0 });
		} else {
			WnsLog.w(TAG, "sessionIdChanged=" + sessionIdChanged + ", sessionId="
					+ sessionId + ",deviceInfo=" + deviceInfo);
		}
		String cmd = command;
		if (WnsCmdMap.instance().enableShortCommand()) {
			cmd = WnsCmdMap.instance().getShortCommand(command);
		}
		if (needCompress) {
			Compression = CompressionFactory
					.createCompression(CompressionFactory.METHOD.ZIP);
			if (null == Compression) {
				WnsLog.e(TAG, "NO COMPRESS METHOD!");
				return null;
			}
			compressData = Compression.compress(busiData); // 压缩
			if (null == compressData) {
				WnsLog.e(TAG, "I AM SO SORRY,MAY BE NO MEMORY!");
				return null;
			}
			
			QmfUpstream qmfUpstream = new QmfUpstream(seqNo,
					Request.getAppID(),
					uin, QUA, cmd, deviceInfo,
					tokenInfo, new QmfClientIpInfo((byte) 0, (short) 0, 0, null), compressData, extra.encode(),
					0, sessionId, retryinfo, busiCtrl, uID, anoyomID);
			try {
				return WupTool.encodeWup(qmfUpstream);
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				qmfUpstream.display(sb, 1);
				WnsLog.e(TAG, "encode wup fail = " + sb.toString(), e);
				return null;
			}
		}
		
		QmfUpstream qmfUpstream = new QmfUpstream(seqNo, Request.getAppID(),
				uin, QUA, cmd, deviceInfo, tokenInfo, new QmfClientIpInfo((byte) 0, (short) 0, 0, null),
				busiData, extra.encode(), 0, sessionId, retryinfo, busiCtrl, uID,
				anoyomID);

		try {
			return WupTool.encodeWup(qmfUpstream);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			qmfUpstream.display(sb, 1);
			WnsLog.e(TAG, "encode wup fail = " + sb.toString(), e);
			return null;
		}
	}

	private QmfBusiControl createBusiControl(boolean needCompress,
			int originLen, int supportCompress, boolean noexit) {
		QmfBusiControl BusiControl = new QmfBusiControl();
		BusiControl.compFlag = needCompress == true ? 1 : 0;
		BusiControl.lenBeforeComp = originLen;
		BusiControl.rspCompFlag = supportCompress;
		BusiControl.noexit = noexit;
		return BusiControl;
	}
}
