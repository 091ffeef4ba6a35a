package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Anonymous login: the client ECDH public key and the client id.
 */
public final class WnsCmdLoginNoUinReq extends JceStruct {

    public byte[] public_clientkey = null;
    public String id = "";

    public WnsCmdLoginNoUinReq() {
    }

    public WnsCmdLoginNoUinReq(byte[] public_clientkey, String id) {
        this.public_clientkey = public_clientkey;
        this.id = id;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.public_clientkey) {
            _os.write(this.public_clientkey, 0);
        }
        if (null != this.id) {
            _os.write(this.id, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.public_clientkey = (byte[]) _is.read(cache_public_clientkey, 0, false);
        this.id = _is.readString(1, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_public_clientkey;

    static {
        cache_public_clientkey = new byte[1];
    }
}
