/*
 * Carries six string fields and a byte flag as a Jce structure under tags 0 through 6, with
 * getters, setters, field-wise equality, a shallow clone and two text renderings. writeTo and
 * readFrom must agree on each field's tag. The strings start empty, but writeTo skips any string
 * that has been set to null, which leaves that tag out of the bytes.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UserInfo extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.UserInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.UserInfo";
    }

    public String nickname = "";

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String sex = "";

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String country = "";

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String province = "";

    public String getProvince() {
        return this.province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String city = "";

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String logo = "";

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public byte isClosed = (byte) 0;

    public byte getIsClosed() {
        return this.isClosed;
    }

    public void setIsClosed(byte isClosed) {
        this.isClosed = isClosed;
    }

    public UserInfo() {

    }

    /**
     * Parameters map to tags in order: nickname is 0, sex 1, country 2, province 3, city 4, logo 5
     * and isClosed 6.
     */
    public UserInfo(String nickname, String sex, String country, String province, String city, String logo, byte isClosed) {
        this.nickname = nickname;
        this.sex = sex;
        this.country = country;
        this.province = province;
        this.city = city;
        this.logo = logo;
        this.isClosed = isClosed;
    }

    /**
     * Returns false for null; otherwise all seven fields must match through JceUtil.equals, the
     * strings and the flag alike.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        UserInfo t = (UserInfo) o;
        return (JceUtil.equals(this.nickname, t.nickname))
                && (JceUtil.equals(this.sex, t.sex))
                && (JceUtil.equals(this.country, t.country))
                && (JceUtil.equals(this.province, t.province))
                && (JceUtil.equals(this.city, t.city))
                && (JceUtil.equals(this.logo, t.logo))
                && (JceUtil.equals(this.isClosed, t.isClosed));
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
     * Object.clone makes a shallow copy. The String fields are immutable and isClosed is a
     * primitive, so changing a field on the original never changes the copy.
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
     * Each string is written only when it is non-null, so a null field leaves its tag out of the
     * output; isClosed at tag 6 is written on every call.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != nickname) {
            _os.write(this.nickname, 0);
        }
        if (null != sex) {
            _os.write(this.sex, 1);
        }
        if (null != country) {
            _os.write(this.country, 2);
        }
        if (null != province) {
            _os.write(this.province, 3);
        }
        if (null != city) {
            _os.write(this.city, 4);
        }
        if (null != logo) {
            _os.write(this.logo, 5);
        }
        _os.write(this.isClosed, 6);
    }

    /**
     * The strings are read by tag alone, with no default argument. isClosed instead passes its
     * current value along with tag 6.
     */
    public void readFrom(JceInputStream _is) {
        this.nickname = _is.readString(0, false);
        this.sex = _is.readString(1, false);
        this.country = _is.readString(2, false);
        this.province = _is.readString(3, false);
        this.city = _is.readString(4, false);
        this.logo = _is.readString(5, false);
        this.isClosed = (byte) _is.read(this.isClosed, 6, false);
    }

    /**
     * Each value is labelled with its field name, in the same order as the tags.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.nickname, "nickname");
        _ds.display(this.sex, "sex");
        _ds.display(this.country, "country");
        _ds.display(this.province, "province");
        _ds.display(this.city, "city");
        _ds.display(this.logo, "logo");
        _ds.display(this.isClosed, "isClosed");
    }

    /**
     * Every call except the last passes true, so separators go between the seven values and none
     * follows isClosed.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.nickname, true);
        _ds.displaySimple(this.sex, true);
        _ds.displaySimple(this.country, true);
        _ds.displaySimple(this.province, true);
        _ds.displaySimple(this.city, true);
        _ds.displaySimple(this.logo, true);
        _ds.displaySimple(this.isClosed, false);
    }

}
