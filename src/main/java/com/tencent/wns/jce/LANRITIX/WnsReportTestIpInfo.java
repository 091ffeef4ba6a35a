/*
 * Reports the result of testing one address. It carries the address, domain, port, a nested
 * WnsSpeedLatencyInfo, signal, network type, location and client ip, and converts them to and from
 * the Jce tagged format under tags 0 to 8. Unlike the other types here, readFrom treats some tags
 * as required: retCmd, latencyInfo and apn must be present or decoding fails, while the rest are
 * optional. The nested latency record is decoded through a static template built on first use.
 * WnsCmdSpeed4TestReq carries a list of these, so a required tag missing from any element stops
 * decoding of that request.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 测速上报IP信息
 * 
 */
public final class WnsReportTestIpInfo extends JceStruct implements Cloneable {

    public String className() {
        return " WnsReportTestIpInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsReportTestIpInfo";
    }

    // 重传的命令字
    public short retCmd = 0;

    public short getRetCmd() {
        return retCmd;
    }

    public void setRetCmd(short retCmd) {
        this.retCmd = retCmd;
    }

    // ip
    public int ip = 0;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    // ip域名
    public String domain = "";

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    // 端口号
    public short port = 0;

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    // latencyInfo
    public WnsSpeedLatencyInfo latencyInfo = null;

    public WnsSpeedLatencyInfo getLatencyInfo() {
        return latencyInfo;
    }

    public void setLatencyInfo(WnsSpeedLatencyInfo latencyInfo) {
        this.latencyInfo = latencyInfo;
    }

    // 用于cell场景
    public String signal = "";

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    // 网络类型
    public byte apn = 0;

    public byte getApn() {
        return apn;
    }

    public void setApn(byte apn) {
        this.apn = apn;
    }

    // 位置信息
    public String lbs = "";

    public String getLbs() {
        return lbs;
    }

    public void setLbs(String lbs) {
        this.lbs = lbs;
    }

    // 客户端ip
    public int clientip = 0;

    public int getClientip() {
        return clientip;
    }

    public void setClientip(int clientip) {
        this.clientip = clientip;
    }

    public WnsReportTestIpInfo() {
    }

    /**
     * Arguments follow tag order 0 to 8.
     */
    public WnsReportTestIpInfo(short retCmd, int ip, String domain, short port, WnsSpeedLatencyInfo latencyInfo, String signal, byte apn, String lbs, int clientip) {
        this.retCmd = retCmd;
        this.ip = ip;
        this.domain = domain;
        this.port = port;
        this.latencyInfo = latencyInfo;
        this.signal = signal;
        this.apn = apn;
        this.lbs = lbs;
        this.clientip = clientip;
    }

    /**
     * A null argument gives false. Otherwise all nine fields must match under JceUtil.equals,
     * including the nested latencyInfo record.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        WnsReportTestIpInfo t = (WnsReportTestIpInfo) o;
        return (JceUtil.equals(this.retCmd, t.retCmd) && JceUtil.equals(this.ip, t.ip) && JceUtil.equals(this.domain, t.domain) && JceUtil.equals(this.port, t.port)
                && JceUtil.equals(this.latencyInfo, t.latencyInfo) && JceUtil.equals(this.signal, t.signal) && JceUtil.equals(this.apn, t.apn) && JceUtil.equals(this.lbs, t.lbs) && JceUtil
                    .equals(this.clientip, t.clientip));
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
     * Object.clone makes a shallow copy, so latencyInfo is the same object in the copy and the
     * original, and changing its fields affects both.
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
     * Numeric fields and latencyInfo are written without a null check. The three strings are
     * written only when non-null, and they default to empty, so they go out unless set to null.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCmd, 0);

        _os.write(this.ip, 1);

        if (null != this.domain) {
            _os.write(this.domain, 2);
        }

        _os.write(this.port, 3);

        _os.write(this.latencyInfo, 4);

        if (null != this.signal) {
            _os.write(this.signal, 5);
        }

        _os.write(this.apn, 6);

        if (null != this.lbs) {
            _os.write(this.lbs, 7);
        }

        _os.write(this.clientip, 8);

    }

    /**
     * Template that tells the stream to decode tag 4 as a WnsSpeedLatencyInfo. It is created on
     * the first readFrom call and shared by all instances.
     */
    static WnsSpeedLatencyInfo cache_latencyInfo;

    /**
     * Tags are read in ascending order, matching writeTo. Only tags 0, 4 and 6 are marked
     * required.
     */
    public void readFrom(JceInputStream _is) {

        // Required: a stream without tag 0 makes the read fail rather than keep the default of 0.
        this.retCmd = (short) _is.read(retCmd, 0, true);

        this.ip = (int) _is.read(ip, 1, false);

        this.domain = (String) _is.readString(2, false);

        this.port = (short) _is.read(port, 3, false);

        if (null == cache_latencyInfo) {
            cache_latencyInfo = new WnsSpeedLatencyInfo();
        }
        // Also required. The record decoded from tag 4 replaces whatever latencyInfo held before.
        this.latencyInfo = (WnsSpeedLatencyInfo) _is.read(cache_latencyInfo, 4, true);

        this.signal = (String) _is.readString(5, false);

        // apn is required as well. writeTo always emits tag 6, so streams written by this class
        // carry it.
        this.apn = (byte) _is.read(apn, 6, true);

        this.lbs = (String) _is.readString(7, false);

        // clientip is optional. When tag 8 is absent, it keeps its current value, which is 0 on a
        // fresh instance.
        this.clientip = (int) _is.read(clientip, 8, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.retCmd, "retCmd");

        _ds.display(this.ip, "ip");

        _ds.display(this.domain, "domain");

        _ds.display(this.port, "port");

        _ds.display(this.latencyInfo, "latencyInfo");

        _ds.display(this.signal, "signal");

        _ds.display(this.apn, "apn");

        _ds.display(this.lbs, "lbs");

        _ds.display(this.clientip, "clientip");
    }

    /**
     * The flag is false only for clientip, the last field. A field appended later takes false, and
     * clientip then switches to true.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.retCmd, true);
        _ds.displaySimple(this.ip, true);
        _ds.displaySimple(this.domain, true);
        _ds.displaySimple(this.port, true);
        _ds.displaySimple(this.latencyInfo, true);
        _ds.displaySimple(this.signal, true);
        _ds.displaySimple(this.apn, true);
        _ds.displaySimple(this.lbs, true);
        _ds.displaySimple(this.clientip, false);
    }

}
