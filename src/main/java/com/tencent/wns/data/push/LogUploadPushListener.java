package com.tencent.wns.data.push;

import com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq;

/**
 * Receives the server's request to upload the log files of an account.
 */
public interface LogUploadPushListener
{
	void notifyListener(long uin, WnsCmdLogUploadReq request);
}
