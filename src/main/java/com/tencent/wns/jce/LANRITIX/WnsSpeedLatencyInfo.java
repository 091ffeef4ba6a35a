/*
 * Holds four long values (conect, upstream, downstram, accepy) as a JCE struct that can be written
 * to and read from a JCE stream, compared, cloned and printed. writeTo and readFrom use the same
 * tag numbers 0 to 3 in the same order, so a struct written by one side reads back field for field
 * on the other. The display methods render the same four fields in the same order for logging.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class WnsSpeedLatencyInfo extends JceStruct
        implements Cloneable {
    public String className() {
        return "LANRITIX.WnsSpeedLatencyInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.LANRITIX.WnsSpeedLatencyInfo";
    }

    /**
     * Each of the four fields defaults to 0 and is serialized under its own tag, in declaration
     * order.
     */
    public long conect = 0L;
    public long upstream = 0L;
    public long downstram = 0L;
    public long accepy = 0L;

    public long getConect() {
        return conect;
    }

    public void setConect(long conect) {
        this.conect = conect;
    }

    public long getUpstream() {
        return upstream;
    }

    public void setUpstream(long upstream) {
        this.upstream = upstream;
    }

    public long getDownstram() {
        return downstram;
    }

    public void setDownstram(long downstram) {
        this.downstram = downstram;
    }

    public long getAccepy() {
        return accepy;
    }

    public void setAccepy(long accepy) {
        this.accepy = accepy;
    }

    public WnsSpeedLatencyInfo() {
    }

    public WnsSpeedLatencyInfo(long conect, long upstream, long downstram,
                               long accepy) {
        this.conect = conect;
        this.upstream = upstream;
        this.downstram = downstram;
        this.accepy = accepy;
    }

    /**
     * Compares all four fields pairwise through JceUtil; a null argument gives false before the
     * cast is reached.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        WnsSpeedLatencyInfo t = (WnsSpeedLatencyInfo) o;
        return (JceUtil.equals(this.conect, t.conect))
                && (JceUtil.equals(this.upstream, t.upstream))
                && (JceUtil.equals(this.downstram, t.downstram))
                && (JceUtil.equals(this.accepy, t.accepy));
    }

    /**
     * Every call prints a stack trace and then returns 0, so all instances share one hash value.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * super.clone copies the four long fields directly; because the class implements Cloneable,
     * the catch branch is not reached in practice.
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
     * Tags 0 to 3 here must match the tags used in readFrom.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.conect, 0);
        _os.write(this.upstream, 1);
        _os.write(this.downstram, 2);
        _os.write(this.accepy, 3);
    }

    /**
     * Each read passes the current field value as the fallback and marks the tag as required.
     */
    public void readFrom(JceInputStream _is) {
        this.conect = _is.read(this.conect, 0, true);
        this.upstream = _is.read(this.upstream, 1, true);
        this.downstram = _is.read(this.downstram, 2, true);
        this.accepy = _is.read(this.accepy, 3, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.conect, "conect");
        _ds.display(this.upstream, "upstream");
        _ds.display(this.downstram, "downstram");
        _ds.display(this.accepy, "accepy");
    }

    /**
     * The boolean is true for every field except the last one.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.conect, true);
        _ds.displaySimple(this.upstream, true);
        _ds.displaySimple(this.downstram, true);
        _ds.displaySimple(this.accepy, false);
    }
}
