/*
 * Turns the decoded reply attached to a request into that request's success or failure callback,
 * and passes TLV chunks through separately. Both methods synchronise on the instance, so replies
 * are delivered one at a time. For a whole reply, a zero WnsCode leads to optional decompression
 * of the business body, driven by busiCompCtl in Extra. A non-zero code fails the request with the
 * server's code and message, and any exception fails it with 601.
 */
package com.tencent.wns.data.protocol;

import com.tencent.wns.jce.QMF_PROTOCAL.QmfBusiControl;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

public class ResponseManager
{
    private static final String TAG = "ResponseManager";
    public synchronized void handleTlvResponse(Request req, boolean isLast, byte[] tlvData)
    {
        // Completion is recorded on the last chunk, before that chunk is passed on, using the
        // stream stored by RequestManager.handleResponse.
        if(true == isLast && req != null)
        {
            req.onRequestComplete(req.getStream());
        }
        if (req != null)
        {
           
        	req.requestTlvSuccess(isLast, tlvData);
        }

    }

	public synchronized void handleResponse(Request req) {

		if (null == req)
		{
			return;
		}
		QmfDownstream stream = req.getStream();
		if (null == stream)
		{
			return;
		}
		try
		{
			// TLV replies are completed on their last chunk in handleTlvResponse, so they skip
			// completion here.
			if(!req.getHasTlv())
			{
				req.onRequestComplete(stream);
			}
			if (0 == stream.WnsCode)
			{
				byte[] uncompressBuf = null;
				// 从Extra中解析业务压缩控制信息
				UniAttribute attr = new UniAttribute();
				attr.decode(stream.Extra);
				QmfBusiControl busiCtrl = (QmfBusiControl) attr
						.get("busiCompCtl");
				// compFlag 1 means ZIP and 2 means GZIP. Any other non-zero flag finds no
				// decompressor, and the request then fails with 555, as a body that does not
				// decompress does.
				if (null != busiCtrl && 0 != busiCtrl.compFlag)
				{
					ICompression cmp = null;
					if (1 == busiCtrl.compFlag)
					{
						cmp = CompressionFactory
								.createCompression(CompressionFactory.METHOD.ZIP);
					}
					else if (2 == busiCtrl.compFlag)
					{
						cmp = CompressionFactory
								.createCompression(CompressionFactory.METHOD.GZIP);
					}
					if (null == cmp)
					{
						WnsLog.e(TAG, "decompress fail , busiCtrl.compFlag = "
								+ busiCtrl.compFlag);
						req.requestFailed(555, com.tencent.wns.data.Error.getErrorMessage(555));
						return;
					}
					uncompressBuf = cmp.decompress(stream.BusiBuff);
					if (null == uncompressBuf)
					{
						req.requestFailed(555, com.tencent.wns.data.Error.getErrorMessage(555));
						return;
					}
					// The decompressed body replaces BusiBuff in place before success is reported.
					stream.BusiBuff = uncompressBuf;
				}
				req.requestSuccess(stream);
			}
			else
			{
				req.requestFailed(stream.WnsCode, stream.WnsErrorMsg);
			}
		}
		catch (Exception e)
		{
			WnsLog.e(TAG, String.format("[S:%d] ", req.getSeqNo())
					+ "requestComplete fail", e);
			req.requestFailed(601, com.tencent.wns.data.Error.getErrorMessage(601));
		}
	}
}
