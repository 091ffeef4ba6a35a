/*
 * Holds the reply to a login command as four optional fields and converts it to and from the Jce
 * tagged binary format. writeTo emits each non-null field under tags 0 to 3. readFrom reads the
 * same tags back in the same order, so the two methods must change together. readFrom relies on
 * three static byte-array templates that it builds on first use and that every instance shares.
 * display and displaySimple render the same four fields as text, and equals and clone work field
 * by field.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 登陆包返回协议
 */
public final class WnsCmdLoginRsp extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.WnsCmdLoginRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsCmdLoginRsp";
    }

    // gtkey(b2)
    public byte[] GTKEY_B2 = null;

    /**
     * 返回的b2
     */
    public byte[] getGTKEY_B2() {
        return GTKEY_B2;
    }

    public void setGTKEY_B2(byte[] GTKEY_B2) {
        this.GTKEY_B2 = GTKEY_B2;
    }

    // b2
    public byte[] B2 = null;

    /**
     * b2返回
     */
    public byte[] getB2() {
        return B2;
    }

    public void setB2(byte[] B2) {
        this.B2 = B2;
    }

    // uin(byte)
    public byte[] UID = null;

    /**
     * 取uin
     */
    public byte[] getUID() {
        return UID;
    }

    public void setUID(byte[] UID) {
        this.UID = UID;
    }

    // uin(string)
    public String sUID = "";

    /**
     * 取uin
     */
    public String getSUID() {
        return sUID;
    }

    public void setSUID(String sUID) {
        this.sUID = sUID;
    }

    // 空构造函数
    public WnsCmdLoginRsp() {
    }

    // 带参构造函数
    public WnsCmdLoginRsp(byte[] GTKEY_B2, byte[] B2, byte[] UID, String sUID) {
        this.GTKEY_B2 = GTKEY_B2;
        this.B2 = B2;
        this.UID = UID;
        this.sUID = sUID;
    }

    /**
     * A null argument gives false. Otherwise the result is true only when JceUtil.equals agrees on
     * all four fields.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        WnsCmdLoginRsp t = (WnsCmdLoginRsp) o;
        return (JceUtil.equals(this.GTKEY_B2, t.GTKEY_B2) && JceUtil.equals(this.B2, t.B2) && JceUtil.equals(this.UID, t.UID) && JceUtil.equals(this.sUID, t.sUID));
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
     * Object.clone makes a shallow copy, so the copy and the original share the same byte arrays.
     */
    public Object clone(){
          Object o=null;
          try{
               o=super.clone();
          }catch(CloneNotSupportedException ex){
               assert false;
          }
          return o;
    }


    /**
     * Null fields are left out of the stream. sUID starts as an empty string, so it is written
     * unless it is set to null. Tags 0 to 3 here must match the tags used in readFrom.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.GTKEY_B2) {
            _os.write(this.GTKEY_B2, 0);
        }
        if (null != this.B2) {
            _os.write(this.B2, 1);

        }
        if (null != this.UID) {
            _os.write(this.UID, 2);
        }

        if (null != this.sUID) {
            _os.write(this.sUID, 3);
        }

    }

    /**
     * These are type templates for the byte-array reads. Each is created once as a one-byte array
     * and then reused by every readFrom call on any instance.
     */
    static byte[] cache_GTKEY_B2;

    static byte[] cache_B2;

    static byte[] cache_UID;

    /**
     * Every field is read as optional, so a stream that lacks one of the tags still decodes
     * instead of failing.
     */
    public void readFrom(JceInputStream _is) {
        if (null == cache_GTKEY_B2) {
            cache_GTKEY_B2 = new byte[1];
            byte init = (byte) 0;
            cache_GTKEY_B2[0] = init;
        }
        // The template tells the stream to decode tag 0 as a byte array, and the decoded array
        // becomes the field.
        this.GTKEY_B2 = (byte[]) _is.read(cache_GTKEY_B2, 0, false);
        if (null == cache_B2) {
            cache_B2 = new byte[1];
            byte init = (byte) 0;
            cache_B2[0] = init;
        }
        this.B2 = (byte[]) _is.read(cache_B2, 1, false);

        if (null == cache_UID) {
            cache_UID = new byte[1];
            byte init = (byte) 0;
            cache_UID[0] = init;
        }
        this.UID = (byte[]) _is.read(cache_UID, 2, false);

        this.sUID = _is.readString(3, false);
    }

    /**
     * Writes each field with its name at the given indent level, in tag order.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.GTKEY_B2, "GTKEY_B2");

        _ds.display(this.B2, "B2");

        _ds.display(this.UID, "UID");

        _ds.display(this.sUID, "sUID");
    }

    /**
     * The flag is false only for sUID. A field appended after it must take false, and sUID must
     * then switch to true.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.GTKEY_B2, true);
        _ds.displaySimple(this.B2, true);
        _ds.displaySimple(this.UID, true);
        _ds.displaySimple(this.sUID, false);
    }
}
