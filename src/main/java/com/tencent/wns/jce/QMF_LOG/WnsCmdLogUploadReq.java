package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The server asks for the client log: time range, level, batch id and an attachment to send back.
 */
public final class WnsCmdLogUploadReq extends JceStruct {

    public long starttime = 0;
    public long endtime = 0;
    public int loglevel = 0;
    public long batchid = 0;
    public String attach_info = "";

    public WnsCmdLogUploadReq() {
    }

    public WnsCmdLogUploadReq(long starttime, long endtime, int loglevel, long batchid, String attach_info) {
        this.starttime = starttime;
        this.endtime = endtime;
        this.loglevel = loglevel;
        this.batchid = batchid;
        this.attach_info = attach_info;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.starttime, 0);
        _os.write(this.endtime, 1);
        _os.write(this.loglevel, 2);
        _os.write(this.batchid, 3);
        if (null != this.attach_info) {
            _os.write(this.attach_info, 4);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.starttime = _is.read(this.starttime, 0, false);
        this.endtime = _is.read(this.endtime, 1, false);
        this.loglevel = _is.read(this.loglevel, 2, false);
        this.batchid = _is.read(this.batchid, 3, false);
        this.attach_info = _is.readString(4, false);
    }
}
