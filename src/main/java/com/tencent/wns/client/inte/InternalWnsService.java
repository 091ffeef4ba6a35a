package com.tencent.wns.client.inte;

/**
 * The WNS client API for the maker's own apps (WnsClientFactory.getInternalWnsService()): requests
 * go out under a given uid and its login token.
 */
public interface InternalWnsService extends WnsService
{
	public int sendRequest(String uid, String cmd, int timeout_ms, byte[] buff, byte[] token,
			IWnsCallback.WnsTransferCallback callback);
}
