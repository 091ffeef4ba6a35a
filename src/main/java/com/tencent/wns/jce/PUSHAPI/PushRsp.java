package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The push ack: device UID, the push time and mark received, power-saving mode (1/0), UID as text.
 */
public final class PushRsp extends JceStruct {

    public byte[] UID = null;
    public long ptime = 0;
    public String Mark = "";
    public byte is_power_saving = 0;
    public String sUID = "";

    public PushRsp() {
    }

    public PushRsp(byte[] UID, long ptime, String Mark, byte is_power_saving, String sUID) {
        this.UID = UID;
        this.ptime = ptime;
        this.Mark = Mark;
        this.is_power_saving = is_power_saving;
        this.sUID = sUID;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.UID) {
            _os.write(this.UID, 0);
        }
        _os.write(this.ptime, 1);
        if (null != this.Mark) {
            _os.write(this.Mark, 2);
        }
        _os.write(this.is_power_saving, 3);
        if (null != this.sUID) {
            _os.write(this.sUID, 4);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.UID = (byte[]) _is.read(cache_UID, 0, false);
        this.ptime = _is.read(this.ptime, 1, false);
        this.Mark = _is.readString(2, false);
        this.is_power_saving = _is.read(this.is_power_saving, 3, false);
        this.sUID = _is.readString(4, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_UID;

    static {
        cache_UID = new byte[1];
    }
}
