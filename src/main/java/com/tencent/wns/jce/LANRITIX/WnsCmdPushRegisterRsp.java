/*
 * Holds the reply to a push registration, the user id both as bytes and as a string, and converts
 * it to and from the Jce tagged format. writeTo and readFrom both use tags 1 and 2 and leave tag 0
 * unused, so any peer decoding this reply must use the same numbering. display, displaySimple,
 * equals and clone cover the same two fields.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 注册Push推送的应答
 */
public final class WnsCmdPushRegisterRsp extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.WnsCmdPushRegisterRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsCmdPushRegisterRsp";
    }

    // uin
    public byte[] UID = null;

    public byte[] getUID() {
        return UID;
    }

    public void setUID(byte[] UID) {
        this.UID = UID;
    }

    // uin(string)
    public String sUID = "";

    public String getSUID() {
        return sUID;
    }

    public void setSUID(String sUID) {
        this.sUID = sUID;
    }

    public WnsCmdPushRegisterRsp() {
    }

    public WnsCmdPushRegisterRsp(byte[] UID, String sUID) {
        this.UID = UID;
        this.sUID = sUID;
    }

    /**
     * A null argument gives false. Otherwise both fields must match under JceUtil.equals.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        WnsCmdPushRegisterRsp t = (WnsCmdPushRegisterRsp) o;
        return (JceUtil.equals(this.UID, t.UID) && JceUtil.equals(this.sUID, t.sUID));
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
     * Object.clone makes a shallow copy, so UID is the same array in both objects.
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
     * A null field is skipped. Tags start at 1 to match readFrom.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.UID) {
            _os.write(this.UID, 1);
        }

        if (null != this.sUID) {
            _os.write(this.sUID, 2);
        }

    }

    /**
     * Template for reading UID as a byte array. It is created on the first readFrom call and then
     * shared by all instances.
     */
    static byte[] cache_UID;

    public void readFrom(JceInputStream _is) {
        if (null == cache_UID) {
            cache_UID = new byte[1];
            byte init = (byte) 0;
            cache_UID[0] = init;
        }
        // Both reads are optional, so a stream that lacks tag 1 or tag 2 still decodes.
        this.UID = (byte[]) _is.read(cache_UID, 1, false);

        this.sUID = _is.readString(2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");

        _ds.display(this.sUID, "sUID");
    }

    /**
     * The flag is false only for the last field, sUID. A new trailing field takes false, and sUID
     * then switches to true.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.UID, true);
        _ds.displaySimple(this.sUID, false);
    }

}
