package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The reply (or push) envelope: WNS result, business result and data, and the Extra attributes.
 */
public final class QmfDownstream extends JceStruct {

    public int Seq = 0;
    public long Uin = 0;
    public String ServiceCmd = "";
    public int WnsCode = 0;
    public String WnsErrorMsg = "";
    public int BizCode = 0;
    public String BizErrorMsg = "";
    public byte[] BusiBuff = null;
    public byte[] Extra = null;
    public String Uid = "";

    public QmfDownstream() {
    }

    public QmfDownstream(int Seq, long Uin, String ServiceCmd, int WnsCode, String WnsErrorMsg, int BizCode, String BizErrorMsg, byte[] BusiBuff, byte[] Extra, String Uid) {
        this.Seq = Seq;
        this.Uin = Uin;
        this.ServiceCmd = ServiceCmd;
        this.WnsCode = WnsCode;
        this.WnsErrorMsg = WnsErrorMsg;
        this.BizCode = BizCode;
        this.BizErrorMsg = BizErrorMsg;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
        this.Uid = Uid;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.Seq, 0);
        _os.write(this.Uin, 1);
        if (null != this.ServiceCmd) {
            _os.write(this.ServiceCmd, 2);
        }
        _os.write(this.WnsCode, 3);
        if (null != this.WnsErrorMsg) {
            _os.write(this.WnsErrorMsg, 4);
        }
        _os.write(this.BizCode, 5);
        if (null != this.BizErrorMsg) {
            _os.write(this.BizErrorMsg, 6);
        }
        if (null != this.BusiBuff) {
            _os.write(this.BusiBuff, 7);
        }
        if (null != this.Extra) {
            _os.write(this.Extra, 8);
        }
        if (null != this.Uid) {
            _os.write(this.Uid, 9);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.Seq = _is.read(this.Seq, 0, true);
        this.Uin = _is.read(this.Uin, 1, false);
        this.ServiceCmd = _is.readString(2, false);
        this.WnsCode = _is.read(this.WnsCode, 3, false);
        this.WnsErrorMsg = _is.readString(4, false);
        this.BizCode = _is.read(this.BizCode, 5, false);
        this.BizErrorMsg = _is.readString(6, false);
        this.BusiBuff = (byte[]) _is.read(cache_BusiBuff, 7, false);
        this.Extra = (byte[]) _is.read(cache_Extra, 8, false);
        this.Uid = _is.readString(9, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_BusiBuff;
    static byte[] cache_Extra;

    static {
        cache_BusiBuff = new byte[1];
        cache_Extra = new byte[1];
    }
}
