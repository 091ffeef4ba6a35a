/*
 * Sends a business request on behalf of a given uid. sendRequest packs the uid, command, timeout,
 * payload and token into TransferArgs, wraps the caller's WnsTransferCallback in a
 * TransferCallback, and hands both to the inherited transfer method. The uid-less overload always
 * throws.
 */
package com.tencent.wns.ipcclient;

import com.tencent.wns.client.inte.IWnsCallback.WnsTransferCallback;
import com.tencent.wns.client.inte.InternalWnsService;
import com.tencent.wns.ipc.RemoteCallback.TransferCallback;
import com.tencent.wns.ipc.RemoteData.TransferArgs;
import com.tencent.wns.ipc.RemoteData.TransferResult;

public class InternalWnsClient extends WnsClient implements InternalWnsService
{
    public int sendRequest(String uid, String cmd, int timeout_ms, byte[] buff, byte[] token,
            final WnsTransferCallback callback)
    {
        TransferArgs args = new TransferArgs();
        args.setUid(uid);
        args.setCommand(cmd);
        args.setTimeout(timeout_ms);
        args.setBusiData(buff);
        args.setToken(token);

        // A null callback yields a null cb passed to transfer. Otherwise every TransferResult is
        // forwarded unchanged, including partial TLV chunks and out-of-memory fallbacks.
        TransferCallback cb = callback != null ? new TransferCallback()
        {
            @Override
            public void onTransferFinished(TransferArgs arg, TransferResult result)
            {
                callback.onTransferFinished(result);
            };
        } : null;

        // The return value is whatever transfer returns.
        return transfer(args, cb);
    }

    @Override
    public int sendRequest(String cmd, int timeout_ms, byte[] buff, WnsTransferCallback callback)
    {
        throw new UnsupportedOperationException(
                "please use sendRequest(String uid, String cmd, int timeout_ms, byte[] buff, WnsTransferCallback callback) instead");
    }
}
