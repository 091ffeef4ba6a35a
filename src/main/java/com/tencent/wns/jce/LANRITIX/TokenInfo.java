/*
 * A Jce structure that pairs an int type, a byte array and a long expiry under tags 0, 1 and 2;
 * WnsCmdGetTokenRsp decodes its list into elements of this type.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TokenInfo extends JceStruct {

    /**
     * Defaults to -1, and readFrom passes this current value along with tag 0.
     */
    public int type = -1;
    public byte[] token = null;
    public long expire_in = 0;

    public TokenInfo() {

    }

    public TokenInfo(int type, byte[] token, long expire_in) {
        this.type = type;
        this.token = token;
        this.expire_in = expire_in;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        // A null token is not written, so tag 1 is absent from the output.
        if (null != token) {
            _os.write(this.token, 1);
        }
        _os.write(this.expire_in, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.type = (int) _is.read(this.type, 0, false);
        this.token = (byte[]) (_is.read(cache_token, 1, false));
        this.expire_in = (long) _is.read(this.expire_in, 2, false);
    }

    /**
     * One-byte prototype that tells the reader tag 1 holds a byte array; the static block builds
     * it once, and all instances share it.
     */
    static byte[] cache_token;

    static {
        cache_token = new byte[1];
        ((byte[]) cache_token)[0] = (byte) 0;
    }

}
