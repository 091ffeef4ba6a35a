package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The request envelope: header fields, the business data (BusiBuff) and the Extra attributes,
 * at tags 0 to 15 in constructor order.
 */
public final class QmfUpstream extends JceStruct {

    public int Seq = 0;
    public int Appid = 0;
    public long Uin = 0;
    public String Qua = "";
    public String ServiceCmd = "";
    public String DeviceInfo = "";
    public QmfTokenInfo Token = null;
    public QmfClientIpInfo IpInfo = null;
    public byte[] BusiBuff = null;
    public byte[] Extra = null;
    public int Flag = 0;
    public long SessionID = 0;
    public RetryInfo Retry = null;
    public QmfBusiControl BusiControl = null;
    public String Uid = "";
    public String AnonymousId = "";

    public QmfUpstream() {
    }

    public QmfUpstream(int Seq, int Appid, long Uin, String Qua, String ServiceCmd, String DeviceInfo, QmfTokenInfo Token, QmfClientIpInfo IpInfo, byte[] BusiBuff, byte[] Extra, int Flag, long SessionID, RetryInfo Retry, QmfBusiControl BusiControl, String Uid, String AnonymousId) {
        this.Seq = Seq;
        this.Appid = Appid;
        this.Uin = Uin;
        this.Qua = Qua;
        this.ServiceCmd = ServiceCmd;
        this.DeviceInfo = DeviceInfo;
        this.Token = Token;
        this.IpInfo = IpInfo;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
        this.Flag = Flag;
        this.SessionID = SessionID;
        this.Retry = Retry;
        this.BusiControl = BusiControl;
        this.Uid = Uid;
        this.AnonymousId = AnonymousId;
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(Seq, "Seq");
        _ds.display(Appid, "Appid");
        _ds.display(Uin, "Uin");
        _ds.display(Qua, "Qua");
        _ds.display(ServiceCmd, "ServiceCmd");
        _ds.display(DeviceInfo, "DeviceInfo");
        _ds.display(Token, "Token");
        _ds.display(IpInfo, "IpInfo");
        _ds.display(BusiBuff, "BusiBuff");
        _ds.display(Extra, "Extra");
        _ds.display(Flag, "Flag");
        _ds.display(SessionID, "SessionID");
        _ds.display(Retry, "Retry");
        _ds.display(BusiControl, "BusiControl");
        _ds.display(Uid, "Uid");
        _ds.display(AnonymousId, "AnonymousId");
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.Seq, 0);
        _os.write(this.Appid, 1);
        _os.write(this.Uin, 2);
        if (null != this.Qua) {
            _os.write(this.Qua, 3);
        }
        if (null != this.ServiceCmd) {
            _os.write(this.ServiceCmd, 4);
        }
        if (null != this.DeviceInfo) {
            _os.write(this.DeviceInfo, 5);
        }
        if (null != this.Token) {
            _os.write(this.Token, 6);
        }
        if (null != this.IpInfo) {
            _os.write(this.IpInfo, 7);
        }
        if (null != this.BusiBuff) {
            _os.write(this.BusiBuff, 8);
        }
        if (null != this.Extra) {
            _os.write(this.Extra, 9);
        }
        _os.write(this.Flag, 10);
        _os.write(this.SessionID, 11);
        if (null != this.Retry) {
            _os.write(this.Retry, 12);
        }
        if (null != this.BusiControl) {
            _os.write(this.BusiControl, 13);
        }
        if (null != this.Uid) {
            _os.write(this.Uid, 14);
        }
        if (null != this.AnonymousId) {
            _os.write(this.AnonymousId, 15);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.Seq = _is.read(this.Seq, 0, true);
        this.Appid = _is.read(this.Appid, 1, false);
        this.Uin = _is.read(this.Uin, 2, false);
        this.Qua = _is.readString(3, false);
        this.ServiceCmd = _is.readString(4, false);
        this.DeviceInfo = _is.readString(5, false);
        this.Token = (QmfTokenInfo) _is.read(cache_Token, 6, false);
        this.IpInfo = (QmfClientIpInfo) _is.read(cache_IpInfo, 7, false);
        this.BusiBuff = (byte[]) _is.read(cache_BusiBuff, 8, false);
        this.Extra = (byte[]) _is.read(cache_Extra, 9, false);
        this.Flag = _is.read(this.Flag, 10, false);
        this.SessionID = _is.read(this.SessionID, 11, false);
        this.Retry = (RetryInfo) _is.read(cache_Retry, 12, false);
        this.BusiControl = (QmfBusiControl) _is.read(cache_BusiControl, 13, false);
        this.Uid = _is.readString(14, false);
        this.AnonymousId = _is.readString(15, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static QmfTokenInfo cache_Token;
    static QmfClientIpInfo cache_IpInfo;
    static byte[] cache_BusiBuff;
    static byte[] cache_Extra;
    static RetryInfo cache_Retry;
    static QmfBusiControl cache_BusiControl;

    static {
        cache_Token = new QmfTokenInfo();
        cache_IpInfo = new QmfClientIpInfo();
        cache_BusiBuff = new byte[1];
        cache_Extra = new byte[1];
        cache_Retry = new RetryInfo();
        cache_BusiControl = new QmfBusiControl();
    }
}
