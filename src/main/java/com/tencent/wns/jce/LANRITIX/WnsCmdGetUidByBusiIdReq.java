/*
 * A Jce request with an int at tag 0, a string at tag 1 and a byte array at tag 2, each also
 * reachable through a getter and setter. Encoding always writes the int and skips a null string or
 * array. Decoding reads the int with its current value as the default, reads the string by tag,
 * and reads the array against a lazily created one-byte static prototype. display and
 * displaySimple render the same three fields in tag order.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsCmdGetUidByBusiIdReq extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.WnsCmdGetUidByBusiIdReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsCmdGetUidByBusiIdReq";
    }

    public int type = 0;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String code = "";

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public byte[] extra = null;

    public byte[] getExtra() {
        return this.extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public WnsCmdGetUidByBusiIdReq() {

    }

    public WnsCmdGetUidByBusiIdReq(int type, String code, byte[] extra) {
        this.type = type;
        this.code = code;
        this.extra = extra;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Returns false for null; otherwise type, code and extra must all match through
        // JceUtil.equals.
        WnsCmdGetUidByBusiIdReq t = (WnsCmdGetUidByBusiIdReq) o;
        return (JceUtil.equals(this.type, t.type))
                && (JceUtil.equals(this.code, t.code))
                && (JceUtil.equals(this.extra, t.extra));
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
     * Object.clone is shallow, so the copy shares the extra array with the original, and a change
     * to its bytes shows in both.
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
     * The tag order 0, 1, 2 here must match readFrom so that each value lands in the same field on
     * decode.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        if (null != code) {
            _os.write(this.code, 1);
        }
        if (null != extra) {
            _os.write(this.extra, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.type = (int) _is.read(this.type, 0, false);
        this.code = _is.readString(1, false);
        // This one-byte array is built on the first decode and reused afterwards; it only marks
        // tag 2 as a byte array for the reader.
        if (null == cache_extra) {
            cache_extra = new byte[1];
            ((byte[]) cache_extra)[0] = (byte) 0;
        }
        this.extra = (byte[]) (_is.read(cache_extra, 2, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.type, "type");
        _ds.display(this.code, "code");
        _ds.display(this.extra, "extra");
    }

    /**
     * Passing true after type and code puts separators between the values; false after extra
     * leaves no separator after it.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.type, true);
        _ds.displaySimple(this.code, true);
        _ds.displaySimple(this.extra, false);
    }

    static byte[] cache_extra;

}
