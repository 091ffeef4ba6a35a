/*
 * Holds three byte settings and serialises them with Jce under tags 0, 1 and 2, in declaration
 * order. writeTo and readFrom must give each field the same tag so that bytes written on one side
 * decode into the same fields on the other. The fields are public and are also exposed through
 * getters and setters. display and displaySimple render the same three values as text.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SdkConnMgrInfo extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.SdkConnMgrInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.SdkConnMgrInfo";
    }

    public byte ip_principle = (byte) 0;

    public byte getIp_principle() {
        return this.ip_principle;
    }

    public void setIp_principle(byte ip_principle) {
        this.ip_principle = ip_principle;
    }

    public byte apn_type = (byte) 0;

    public byte getApn_type() {
        return this.apn_type;
    }

    public void setApn_type(byte apn_type) {
        this.apn_type = apn_type;
    }

    public byte is_bgd = (byte) 0;

    public byte getIs_bgd() {
        return this.is_bgd;
    }

    public void setIs_bgd(byte is_bgd) {
        this.is_bgd = is_bgd;
    }

    public SdkConnMgrInfo() {

    }

    /**
     * Arguments are assigned in tag order: ip_principle is tag 0, apn_type tag 1 and is_bgd tag 2.
     */
    public SdkConnMgrInfo(byte ip_principle, byte apn_type, byte is_bgd) {
        this.ip_principle = ip_principle;
        this.apn_type = apn_type;
        this.is_bgd = is_bgd;
    }

    /**
     * Returns false for null; otherwise all three bytes must match pairwise through
     * JceUtil.equals.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        SdkConnMgrInfo t = (SdkConnMgrInfo) o;
        return (JceUtil.equals(this.ip_principle, t.ip_principle))
                && (JceUtil.equals(this.apn_type, t.apn_type))
                && (JceUtil.equals(this.is_bgd, t.is_bgd));
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Object.clone copies the three byte fields by value, so changing a field on the copy does not
     * affect the original.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false;
        }
        return o;
    }


    /**
     * All three fields are primitives, so each one is written on every call; the tag numbers here
     * must match those in readFrom.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ip_principle, 0);
        _os.write(this.apn_type, 1);
        _os.write(this.is_bgd, 2);
    }

    /**
     * Each read passes the field's current value, its tag and a false required flag, so a stream
     * missing a tag leaves that field as it was, for example 0 on a new instance.
     */
    public void readFrom(JceInputStream _is) {
        this.ip_principle = (byte) _is.read(this.ip_principle, 0, false);
        this.apn_type = (byte) _is.read(this.apn_type, 1, false);
        this.is_bgd = (byte) _is.read(this.is_bgd, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ip_principle, "ip_principle");
        _ds.display(this.apn_type, "apn_type");
        _ds.display(this.is_bgd, "is_bgd");
    }

    /**
     * Only the last value passes false, so separators go between the three values and none follows
     * the last.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.ip_principle, true);
        _ds.displaySimple(this.apn_type, true);
        _ds.displaySimple(this.is_bgd, false);
    }

}
