/*
 * Holds a two-field JCE response, the integer isRegister and the String gid, that writeTo
 * serialises under tags 0 and 1 and readFrom restores from the same tags. Both fields are public
 * and also reachable through getters, setters and the two-argument constructor. equals compares
 * both fields through JceUtil.equals, clone gives a field-by-field copy, and the display methods
 * print both fields through JceDisplayer.
 */
package LANRITIX;

public final class WnsCmdRegisterGidRsp extends com.qq.taf.jce.JceStruct implements Cloneable {
    public WnsCmdRegisterGidRsp() {
    }

    public String className() {
        return "LANRITIX.WnsCmdRegisterGidRsp";
    }

    public String fullClassName() {
        return "LANRITIX.WnsCmdRegisterGidRsp";
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public WnsCmdRegisterGidRsp(int isRegister, String gid) {
        this.isRegister = isRegister;
        this.gid = gid;
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        WnsCmdRegisterGidRsp t = (WnsCmdRegisterGidRsp) o;
        // Both fields must match for the result to be true.
        return (com.qq.taf.jce.JceUtil.equals(this.isRegister, t.isRegister))
                && (com.qq.taf.jce.JceUtil.equals(this.gid, t.gid));
    }

    /**
     * Always returns 0 after printing a stack trace, so every instance has the same hash.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public Object clone() {
        Object o = null;
        try {
            // The class implements Cloneable, so this shallow copy of the int and the String
            // reference is expected to succeed.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert (false);
        }
        return o;
    }

    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(isRegister, 0);
        // A null gid writes no tag 1, so a reader must treat tag 1 as optional.
        if (null != gid)
            _os.write(gid, 1);
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Both tags are read with the required flag false, matching writeTo, which may leave tag 1
        // out.
        isRegister = _is.read(isRegister, 0, false);
        gid = _is.readString(1, false);
    }

    public void display(StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.display(isRegister, "isRegister");
        _ds.display(gid, "gid");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        com.qq.taf.jce.JceDisplayer _ds = new com.qq.taf.jce.JceDisplayer(_os, _level);
        _ds.displaySimple(isRegister, true);
        _ds.displaySimple(gid, false);
    }

    /**
     * 注册返回
     */
    public int isRegister = -1;

    /**
     * gid starts non-null, so writeTo emits tag 1 unless gid has been set to null.
     */
    public String gid = "";

}
