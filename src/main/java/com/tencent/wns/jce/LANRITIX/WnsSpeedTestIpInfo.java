/*
 * Holds an int ip, a String domain and a short port as a JCE struct for stream serialization,
 * comparison, cloning and display. Unlike WnsSpeedLatencyInfo, every tag is optional when reading,
 * and the domain tag is left out when writing if domain is null. Tags 0 to 2 line up between
 * writeTo and readFrom.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsSpeedTestIpInfo extends JceStruct
        implements Cloneable {
    public String className() {
        return "LANRITIX.WnsSpeedTestIpInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsSpeedTestIpInfo";
    }

    public int ip = 0;
    /**
     * Starts as an empty string, so a freshly built instance writes tag 1 unless domain is later
     * set to null.
     */
    public String domain = "";
    public short port = 0;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public WnsSpeedTestIpInfo() {
    }

    public WnsSpeedTestIpInfo(int ip, String domain, short port) {
        this.ip = ip;
        this.domain = domain;
        this.port = port;
    }

    /**
     * The null check comes before the cast; each field is then compared through JceUtil, which
     * includes the domain string.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        WnsSpeedTestIpInfo t = (WnsSpeedTestIpInfo) o;
        return (JceUtil.equals(this.ip, t.ip))
                && (JceUtil.equals(this.domain, t.domain))
                && (JceUtil.equals(this.port, t.port));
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
     * This is a field-level shallow copy: the clone shares the same domain String reference.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert (false);
        }

        return o;
    }

    /**
     * Tag 1 is written only when domain is non-null, so the output can contain tags 0 and 2 alone.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ip, 0);
        if (null != this.domain) {
            _os.write(this.domain, 1);
        }
        _os.write(this.port, 2);
    }

    /**
     * Every tag is read with the required flag set to false; ip and port pass their current values
     * as fallbacks, so a missing tag keeps them unchanged.
     */
    public void readFrom(JceInputStream _is) {
        this.ip = _is.read(this.ip, 0, false);
        this.domain = _is.readString(1, false);
        this.port = _is.read(this.port, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ip, "ip");
        _ds.display(this.domain, "domain");
        _ds.display(this.port, "port");
    }

    /**
     * The boolean is false only for the final field, port.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.ip, true);
        _ds.displaySimple(this.domain, true);
        _ds.displaySimple(this.port, false);
    }
}
