/*
 * Builds the logoff request for one uin. The constructor captures the device UID and chooses the
 * anonymous or normal command, and getBusiData encodes that UID as both bytes and ASCII text.
 * Success and failure are forwarded to the callback and recorded as statistics under the command
 * name.
 */
package com.tencent.wns.data.protocol;

import com.tencent.base.data.Convert;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.Const;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.LANRITIX.WnsCmdLoginOff;
import com.tencent.wns.util.WupTool;

public class LogoffRequest extends Request {

    private static final String TAG = "LogoffRequest";
    byte[] logoffUid = null;

    public LogoffRequest(long uin) {
        super(uin);
        logoffUid = TicketDB.getDeviceUID(uin);
        setCommand(uin == Const.Login.AnonymousUin ? "wns.anony.logoff" : "wns.logoff");
    }

    @Override
    byte[] getBusiData() {
        // Encodes whatever logoffUid holds at send time, so a value passed to setLogoffUid
        // replaces the one read from TicketDB only if it is set before sending.
        WnsCmdLoginOff loginOff = new WnsCmdLoginOff(logoffUid, Convert.bytesToASCIIString(logoffUid));
        return WupTool.encodeWup(loginOff);

    }

    @Override
    void requestSuccess(QmfDownstream rsp) {
        // The success callback carries no payload, and rsp is passed to the statistic without a
        // null check.
        if (mCallback != null) {
            mCallback.onDataSendSuccess(getResponseUin(), 0, null, false);
        }
        statistic(getCommand(), rsp, "");
    }

    @Override
    void requestFailed(int errCode, String errMessage) {
        WnsLog.e(TAG, String.format("[Session No:%d] ", mSessionNO) + String.format("[S:%d] ", getSeqNo()) + "LogoffRequest Failed errCode = " + errCode);
        if (mCallback != null) {
            mCallback.onDataSendFailed(getResponseUin(), errCode, errMessage);
        }
        statistic(getCommand(), errCode, "");
    }

    public byte[] getLogoffUid() {
        return logoffUid;
    }

    public void setLogoffUid(byte[] logoffUid) {
        this.logoffUid = logoffUid;
    }


}
