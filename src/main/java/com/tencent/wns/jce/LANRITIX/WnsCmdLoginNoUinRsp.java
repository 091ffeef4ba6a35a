package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Anonymous login reply (in Extra under "wns.loginnouin"): the uin given and the server ECDH public key.
 */
public final class WnsCmdLoginNoUinRsp extends JceStruct {

    public long uin_id_ex = 0;
    public byte[] public_serverkey = null;

    public WnsCmdLoginNoUinRsp() {
    }

    public WnsCmdLoginNoUinRsp(long uin_id_ex, byte[] public_serverkey) {
        this.uin_id_ex = uin_id_ex;
        this.public_serverkey = public_serverkey;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.uin_id_ex, 0);
        if (null != this.public_serverkey) {
            _os.write(this.public_serverkey, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.uin_id_ex = _is.read(this.uin_id_ex, 0, false);
        this.public_serverkey = (byte[]) _is.read(cache_public_serverkey, 1, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_public_serverkey;

    static {
        cache_public_serverkey = new byte[1];
    }
}
