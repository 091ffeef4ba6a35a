/*
 * Carries a speed-test request made of two lists: the addresses to test, as WnsIpInfo, and
 * per-address report data, as WnsReportTestIpInfo. It converts the request to and from the Jce
 * tagged format. writeTo writes each non-null list under tag 0 or tag 1. readFrom reads the same
 * tags, using static one-element lists as element templates. Each element is encoded by its own
 * writeTo and readFrom, so changing those types changes this message's layout too.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 测速列表
 * 
 */
public final class WnsCmdSpeed4TestReq extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.WnsCmdSpeed4TestReq";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsCmdSpeed4TestReq";
    }

    public ArrayList<WnsIpInfo> speed4test = null;

    public ArrayList<WnsIpInfo> getSpeed4test() {
        return speed4test;
    }

    public void setSpeed4test(ArrayList<WnsIpInfo> speed4test) {
        this.speed4test = speed4test;
    }

    public ArrayList<WnsReportTestIpInfo> test_ip_info = null;

    public ArrayList<WnsReportTestIpInfo> getTest_ip_info() {
        return test_ip_info;
    }

    public void setTest_ip_info(ArrayList<WnsReportTestIpInfo> test_ip_info) {
        this.test_ip_info = test_ip_info;
    }

    public WnsCmdSpeed4TestReq() {
    }

    public WnsCmdSpeed4TestReq(ArrayList<WnsIpInfo> speed4test, ArrayList<WnsReportTestIpInfo> test_ip_info) {
        this.speed4test = speed4test;
        this.test_ip_info = test_ip_info;
    }

    /**
     * A null argument gives false. Otherwise both lists must match under JceUtil.equals.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        WnsCmdSpeed4TestReq t = (WnsCmdSpeed4TestReq) o;
        return (JceUtil.equals(this.speed4test, t.speed4test) && JceUtil.equals(this.test_ip_info, t.test_ip_info));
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
     * Object.clone makes a shallow copy, so the copy holds the same list objects, and adding to a
     * list in the copy changes the original.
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
     * Lists left null are omitted. An empty list is still written, because the check is only for
     * null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.speed4test) {
            _os.write(this.speed4test, 0);
        }

        if (null != this.test_ip_info) {
            _os.write(this.test_ip_info, 1);
        }

    }

    /**
     * One-element template lists. The single default element shows the stream what type each
     * decoded element has, which is why each list gets exactly one entry before the first read.
     */
    static ArrayList<WnsIpInfo> cache_speed4test;

    static ArrayList<WnsReportTestIpInfo> cache_test_ip_info;

    /**
     * Both tags are optional. Decoding test_ip_info still requires every element to carry retCmd,
     * latencyInfo and apn, because WnsReportTestIpInfo reads those tags as required.
     */
    public void readFrom(JceInputStream _is) {
        if (null == cache_speed4test) {
            cache_speed4test = new ArrayList<WnsIpInfo>();
            WnsIpInfo init = new WnsIpInfo();
            cache_speed4test.add(init);
        }
        this.speed4test = (ArrayList<WnsIpInfo>) _is.read(cache_speed4test, 0, false);

        if (null == cache_test_ip_info) {
            cache_test_ip_info = new ArrayList<WnsReportTestIpInfo>();
            WnsReportTestIpInfo init = new WnsReportTestIpInfo();
            cache_test_ip_info.add(init);
        }
        this.test_ip_info = (ArrayList<WnsReportTestIpInfo>) _is.read(cache_test_ip_info, 1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.speed4test, "speed4test");

        _ds.display(this.test_ip_info, "test_ip_info");
    }

    /**
     * The flag is false only for test_ip_info, the last field. If a field is appended after it,
     * the flags must shift to match.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.speed4test, true);
        _ds.displaySimple(this.test_ip_info, false);
    }

}
