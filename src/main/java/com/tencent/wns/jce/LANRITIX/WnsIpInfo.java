/*
 * Describes one address to speed-test: an ip held in an int, a port held in a short, an apn byte
 * and a free-text remark. It converts that record to and from the Jce tagged format under tags 0
 * to 3. WnsCmdSpeed4TestReq holds a list of these records and uses a default instance as the
 * element template when it decodes the list.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 测速ip信息
 * 
 */
public final class WnsIpInfo extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.WnsIpInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsIpInfo";
    }

    // ip
    public int ip = 0;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    // 端口号
    public short port = 0;

    public short getPort() {
        return port;
    }

    /**
     * A port above 32767 fits only as a negative short; for example, 40000 is stored as -25536,
     * and port & 0xFFFF gives 40000 back.
     */
    public void setPort(short port) {
        this.port = port;
    }

    // Access Point Name
    public byte apn = 0;

    public byte getApn() {
        return apn;
    }

    public void setApn(byte apn) {
        this.apn = apn;
    }

    // 备注描述
    public String remark = "";

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public WnsIpInfo() {
    }

    public WnsIpInfo(int ip, short port, byte apn, String remark) {
        this.ip = ip;
        this.port = port;
        this.apn = apn;
        this.remark = remark;
    }

    /**
     * A null argument gives false. Otherwise ip, port, apn and remark must all match under
     * JceUtil.equals.
     */
    @Override
	public boolean equals(Object o) {
        if (o == null)
            return false;
        WnsIpInfo t = (WnsIpInfo) o;
        return (JceUtil.equals(this.ip, t.ip) && JceUtil.equals(this.port, t.port) && JceUtil.equals(this.apn, t.apn) && JceUtil.equals(this.remark, t.remark));
    }

    @Override
	public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Object.clone makes a shallow copy. Because the fields are primitives and an immutable
     * String, the copy can still be changed without affecting the original.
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
     * The three numeric fields are always written. remark is written only when it is non-null.
     */
    @Override
	public void writeTo(JceOutputStream _os) {
        _os.write(this.ip, 0);

        _os.write(this.port, 1);

        _os.write(this.apn, 2);

        if (null != this.remark) {
            _os.write(this.remark, 3);
        }

    }

    /**
     * Every tag is optional. A missing numeric tag leaves the field at its current value, so
     * decoding a stream without tag 1 on a fresh instance keeps port at 0.
     */
    @Override
	public void readFrom(JceInputStream _is) {

        this.ip = (int) _is.read(ip, 0, false);

        this.port = (short) _is.read(port, 1, false);

        this.apn = (byte) _is.read(apn, 2, false);

        this.remark = (String) _is.readString(3, false);
    }

    @Override
	public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ip, "ip");

        _ds.display(this.port, "port");

        _ds.display(this.apn, "apn");

        _ds.display(this.remark, "remark");
    }

	/**
	 * The flag is false only for remark. A field added after it takes false, and remark then
	 * switches to true.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.ip, true);
        _ds.displaySimple(this.port, true);
        _ds.displaySimple(this.apn, true);
        _ds.displaySimple(this.remark, false);
    }

}
