package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * An uploaded log piece with the client and feedback details.
 */
public final class WnsCmdReportLog extends JceStruct {

    public ArrayList<LogInfo> loglist = null;
    public String qua = "";
    public int plat = 0;
    public short version = 0;
    public int size = 0;
    public byte[] UID = null;
    public String sUID = "";
    public String sFeedbackTitle = "";
    public String sFeedback = "";
    public String category = "";
    public int total_size = 0;
    public String attach_info = "";
    public long batchid = 0;

    public WnsCmdReportLog() {
    }

    public WnsCmdReportLog(ArrayList<LogInfo> loglist, String qua, int plat, short version, int size, byte[] UID, String sUID, String sFeedbackTitle, String sFeedback, String category, int total_size, String attach_info, long batchid) {
        this.loglist = loglist;
        this.qua = qua;
        this.plat = plat;
        this.version = version;
        this.size = size;
        this.UID = UID;
        this.sUID = sUID;
        this.sFeedbackTitle = sFeedbackTitle;
        this.sFeedback = sFeedback;
        this.category = category;
        this.total_size = total_size;
        this.attach_info = attach_info;
        this.batchid = batchid;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.loglist) {
            _os.write(this.loglist, 0);
        }
        if (null != this.qua) {
            _os.write(this.qua, 1);
        }
        _os.write(this.plat, 2);
        _os.write(this.version, 3);
        _os.write(this.size, 4);
        if (null != this.UID) {
            _os.write(this.UID, 5);
        }
        if (null != this.sUID) {
            _os.write(this.sUID, 6);
        }
        if (null != this.sFeedbackTitle) {
            _os.write(this.sFeedbackTitle, 7);
        }
        if (null != this.sFeedback) {
            _os.write(this.sFeedback, 8);
        }
        if (null != this.category) {
            _os.write(this.category, 9);
        }
        _os.write(this.total_size, 10);
        if (null != this.attach_info) {
            _os.write(this.attach_info, 11);
        }
        _os.write(this.batchid, 12);
    }

    public void readFrom(JceInputStream _is) {
        this.loglist = (ArrayList<LogInfo>) _is.read(cache_loglist, 0, false);
        this.qua = _is.readString(1, false);
        this.plat = _is.read(this.plat, 2, false);
        this.version = _is.read(this.version, 3, false);
        this.size = _is.read(this.size, 4, false);
        this.UID = (byte[]) _is.read(cache_UID, 5, false);
        this.sUID = _is.readString(6, false);
        this.sFeedbackTitle = _is.readString(7, false);
        this.sFeedback = _is.readString(8, false);
        this.category = _is.readString(9, false);
        this.total_size = _is.read(this.total_size, 10, false);
        this.attach_info = _is.readString(11, false);
        this.batchid = _is.read(this.batchid, 12, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static ArrayList<LogInfo> cache_loglist;
    static byte[] cache_UID;

    static {
        cache_loglist = new ArrayList<LogInfo>();
        cache_loglist.add(new LogInfo());
        cache_UID = new byte[1];
    }
}
