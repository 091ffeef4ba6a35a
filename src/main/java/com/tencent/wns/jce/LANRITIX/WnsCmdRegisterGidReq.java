package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Gid registration request; it carries no fields.
 */
public final class WnsCmdRegisterGidReq extends JceStruct {

    public WnsCmdRegisterGidReq() {
    }

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
