/*
 * A Jce request with a single byte field at tag 0, exposed directly and through a getter and
 * setter, with field equality, a clone and text renderings. Unlike the other structures alongside
 * it, its readFrom treats tag 0 as required.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdGetTestSpeedIpListReq extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.WnsCmdGetTestSpeedIpListReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsCmdGetTestSpeedIpListReq";
    }

    public byte apn = (byte) 0;

    public byte getApn() {
        return this.apn;
    }

    public void setApn(byte apn) {
        this.apn = apn;
    }

    public WnsCmdGetTestSpeedIpListReq() {

    }

    public WnsCmdGetTestSpeedIpListReq(byte apn) {
        this.apn = apn;
    }

    /**
     * Returns false for null; otherwise the two objects are equal when apn matches through
     * JceUtil.equals.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        WnsCmdGetTestSpeedIpListReq t = (WnsCmdGetTestSpeedIpListReq) o;
        return (JceUtil.equals(this.apn, t.apn));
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
     * The only field is a byte, so the shallow copy from Object.clone is complete.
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

    public void writeTo(JceOutputStream _os) {
        _os.write(this.apn, 0);
    }

    /**
     * The true flag marks tag 0 as required, so an encoding without it fails instead of keeping
     * the current apn.
     */
    public void readFrom(JceInputStream _is) {
        this.apn = (byte) _is.read(this.apn, 0, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.apn, "apn");
    }

    /**
     * With a single field, false is passed and no separator follows the value.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.apn, false);
    }

}
