/*
 * A Jce request with two optional byte arrays at tags 0 and 1 and a byte at tag 2. readFrom lazily
 * builds static one-byte prototypes that tell the reader each tag holds a byte array.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCmdGetAnonymousUidBusiReq extends JceStruct {

    public byte[] public_clientkey = null;
    public byte[] extra = null;
    public byte keyfail = (byte) 0;

    public WnsCmdGetAnonymousUidBusiReq() {

    }

    public WnsCmdGetAnonymousUidBusiReq(byte[] public_clientkey, byte[] extra, byte keyfail) {
        this.public_clientkey = public_clientkey;
        this.extra = extra;
        this.keyfail = keyfail;
    }

    /**
     * Null arrays are skipped, which leaves their tags absent; keyfail is written on every call.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != public_clientkey) {
            _os.write(this.public_clientkey, 0);
        }
        if (null != extra) {
            _os.write(this.extra, 1);
        }
        _os.write(this.keyfail, 2);
    }

    public void readFrom(JceInputStream _is) {
        // The prototype is created on the first decode only and is then reused by every later
        // decode of any instance.
        if (null == cache_public_clientkey) {
            cache_public_clientkey = new byte[1];
            ((byte[]) cache_public_clientkey)[0] = (byte) 0;
        }
        this.public_clientkey = (byte[]) (_is.read(cache_public_clientkey, 0, false));
        if (null == cache_extra) {
            cache_extra = new byte[1];
            ((byte[]) cache_extra)[0] = (byte) 0;
        }
        this.extra = (byte[]) (_is.read(cache_extra, 1, false));
        this.keyfail = (byte) _is.read(this.keyfail, 2, false);
    }

    static byte[] cache_public_clientkey;
    static byte[] cache_extra;

}
