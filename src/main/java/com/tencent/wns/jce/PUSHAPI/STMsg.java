package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One pushed message: tag, time added, flag bits (0x0001: never filtered as a duplicate) and data.
 */
public final class STMsg extends JceStruct {

    public String MsgTag = "";
    public long AddTime = 0;
    public byte Flag = 0;
    public byte[] Data = null;

    public STMsg() {
    }

    public STMsg(String MsgTag, long AddTime, byte Flag, byte[] Data) {
        this.MsgTag = MsgTag;
        this.AddTime = AddTime;
        this.Flag = Flag;
        this.Data = Data;
    }

    public long getAddTime() {
        return AddTime;
    }

    public void setAddTime(long AddTime) {
        this.AddTime = AddTime;
    }

    public byte getFlag() {
        return Flag;
    }

    public byte[] getData() {
        return Data;
    }

    public void setData(byte[] Data) {
        this.Data = Data;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.MsgTag) {
            _os.write(this.MsgTag, 0);
        }
        _os.write(this.AddTime, 1);
        _os.write(this.Flag, 2);
        if (null != this.Data) {
            _os.write(this.Data, 3);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.MsgTag = _is.readString(0, false);
        this.AddTime = _is.read(this.AddTime, 1, false);
        this.Flag = _is.read(this.Flag, 2, false);
        this.Data = (byte[]) _is.read(cache_Data, 3, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_Data;

    static {
        cache_Data = new byte[1];
    }
}
