package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Anonymous uid reply extra (in Extra under the service command): the server ECDH public key.
 */
public final class WnsCmdGetAnonyUidExtraRsp extends JceStruct {

    public byte[] public_serverkey = null;

    public WnsCmdGetAnonyUidExtraRsp() {
    }

    public WnsCmdGetAnonyUidExtraRsp(byte[] public_serverkey) {
        this.public_serverkey = public_serverkey;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.public_serverkey) {
            _os.write(this.public_serverkey, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.public_serverkey = (byte[]) _is.read(cache_public_serverkey, 0, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_public_serverkey;

    static {
        cache_public_serverkey = new byte[1];
    }
}
