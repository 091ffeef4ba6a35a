/*
 * A Jce response holding one optional list of WnsSpeedTestIpInfo at tag 0, with accessors,
 * equality, a clone and display methods. Decoding goes through a lazily created static list whose
 * single default element tells the reader which element type to build. Encoding writes the list
 * only when it is non-null.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class WnsCmdGetTestSpeedIpListRsp extends JceStruct implements Cloneable {

    public String className() {
        return "LANRITIX.WnsCmdGetTestSpeedIpListRsp";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsCmdGetTestSpeedIpListRsp";
    }

    /**
     * Starts as null; writeTo omits tag 0 while it stays null.
     */
    public ArrayList<WnsSpeedTestIpInfo> test_ip_info = null;

    public ArrayList<WnsSpeedTestIpInfo> getTest_ip_info() {
        return this.test_ip_info;
    }

    public void setTest_ip_info(ArrayList<WnsSpeedTestIpInfo> test_ip_info) {
        this.test_ip_info = test_ip_info;
    }

    public WnsCmdGetTestSpeedIpListRsp() {

    }

    public WnsCmdGetTestSpeedIpListRsp(ArrayList<WnsSpeedTestIpInfo> test_ip_info) {
        this.test_ip_info = test_ip_info;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Returns false for null; otherwise the two lists are compared through JceUtil.equals.
        WnsCmdGetTestSpeedIpListRsp t = (WnsCmdGetTestSpeedIpListRsp) o;
        return (JceUtil.equals(this.test_ip_info, t.test_ip_info));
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
     * Object.clone copies only the list reference, so the clone and the original share one
     * ArrayList and its elements.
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
        if (null != test_ip_info) {
            _os.write(this.test_ip_info, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        // The prototype list is built on the first decode and kept in a static field, so later
        // decodes of any instance reuse it.
        if (null == cache_test_ip_info) {
            cache_test_ip_info = new ArrayList<>();
            // the sample element tells the reader which element type to decode
            WnsSpeedTestIpInfo sampleItem = new WnsSpeedTestIpInfo();
            cache_test_ip_info.add(sampleItem);
        }
        // The unchecked cast relies on the prototype's element type. The decoded list replaces the
        // field rather than being merged into it.
        this.test_ip_info = (ArrayList<WnsSpeedTestIpInfo>) (_is.read(cache_test_ip_info, 0, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.test_ip_info, "test_ip_info");
    }

    /**
     * Passing false after the only value means no separator is written after the list.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.test_ip_info, false);
    }

    static ArrayList<WnsSpeedTestIpInfo> cache_test_ip_info;
}
