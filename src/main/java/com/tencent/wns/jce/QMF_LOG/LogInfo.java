package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One log entry: time, uin, hints, level, text and binary data, and its offset in the file.
 */
public final class LogInfo extends JceStruct {

    public long time = 0;
    public int uin = 0;
    public int hint1 = 0;
    public int hint2 = 0;
    public int loglevel = 0;
    public String log_detail = "";
    public byte[] log_binary_detail = null;
    public int offset = 0;

    public LogInfo() {
    }

    public LogInfo(long time, int uin, int hint1, int hint2, int loglevel, String log_detail, byte[] log_binary_detail, int offset) {
        this.time = time;
        this.uin = uin;
        this.hint1 = hint1;
        this.hint2 = hint2;
        this.loglevel = loglevel;
        this.log_detail = log_detail;
        this.log_binary_detail = log_binary_detail;
        this.offset = offset;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.time, 0);
        _os.write(this.uin, 1);
        _os.write(this.hint1, 2);
        _os.write(this.hint2, 3);
        _os.write(this.loglevel, 4);
        if (null != this.log_detail) {
            _os.write(this.log_detail, 5);
        }
        if (null != this.log_binary_detail) {
            _os.write(this.log_binary_detail, 6);
        }
        _os.write(this.offset, 7);
    }

    public void readFrom(JceInputStream _is) {
        this.time = _is.read(this.time, 0, false);
        this.uin = _is.read(this.uin, 1, false);
        this.hint1 = _is.read(this.hint1, 2, false);
        this.hint2 = _is.read(this.hint2, 3, false);
        this.loglevel = _is.read(this.loglevel, 4, false);
        this.log_detail = _is.readString(5, false);
        this.log_binary_detail = (byte[]) _is.read(cache_log_binary_detail, 6, false);
        this.offset = _is.read(this.offset, 7, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_log_binary_detail;

    static {
        cache_log_binary_detail = new byte[1];
    }
}
