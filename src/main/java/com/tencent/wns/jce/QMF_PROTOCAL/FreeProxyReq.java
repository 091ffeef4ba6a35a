package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The free-flow proxy head that goes before a packet: app, command, operator, biz data and user.
 */
public final class FreeProxyReq extends JceStruct {

    public int appid = 0;
    public String cmd = "";
    public byte isp = 0;
    public byte[] buf = null;
    public String uid = "";
    public long wid = 0;

    public FreeProxyReq() {
    }

    public FreeProxyReq(int appid, String cmd, byte isp, byte[] buf, String uid, long wid) {
        this.appid = appid;
        this.cmd = cmd;
        this.isp = isp;
        this.buf = buf;
        this.uid = uid;
        this.wid = wid;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.appid, 0);
        if (null != this.cmd) {
            _os.write(this.cmd, 1);
        }
        _os.write(this.isp, 2);
        if (null != this.buf) {
            _os.write(this.buf, 3);
        }
        if (null != this.uid) {
            _os.write(this.uid, 4);
        }
        _os.write(this.wid, 5);
    }

    public void readFrom(JceInputStream _is) {
        this.appid = _is.read(this.appid, 0, false);
        this.cmd = _is.readString(1, false);
        this.isp = _is.read(this.isp, 2, false);
        this.buf = (byte[]) _is.read(cache_buf, 3, false);
        this.uid = _is.readString(4, false);
        this.wid = _is.read(this.wid, 5, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_buf;

    static {
        cache_buf = new byte[1];
    }
}
