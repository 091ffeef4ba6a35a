/*
 * A Jce response carrying a string id at tag 0, a nested WnsCmdLoginRsp at tag 1 and a byte array
 * at tag 2. All three are references, so writeTo may emit none of them.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WnsCmdGetAnonymousUidBusiRsp extends JceStruct {

    public String anonymousId = "";
    public WnsCmdLoginRsp secret_key = null;
    public byte[] extra = null;

    public WnsCmdGetAnonymousUidBusiRsp() {

    }

    public WnsCmdGetAnonymousUidBusiRsp(String anonymousId, WnsCmdLoginRsp secret_key, byte[] extra) {
        this.anonymousId = anonymousId;
        this.secret_key = secret_key;
        this.extra = extra;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != anonymousId) {
            _os.write(this.anonymousId, 0);
        }
        if (null != secret_key) {
            _os.write(this.secret_key, 1);
        }
        if (null != extra) {
            _os.write(this.extra, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.anonymousId = _is.readString(0, false);
        // A single static WnsCmdLoginRsp is created once and passed as the prototype, so the
        // reader decodes tag 1 as that nested structure.
        if (null == cache_secret_key) {
            cache_secret_key = new WnsCmdLoginRsp();
        }
        this.secret_key = (WnsCmdLoginRsp) _is.read(cache_secret_key, 1, false);
        // Follows the same lazy pattern, here with a one-byte array that marks tag 2 as bytes.
        if (null == cache_extra) {
            cache_extra = new byte[1];
            ((byte[]) cache_extra)[0] = (byte) 0;
        }
        this.extra = (byte[]) (_is.read(cache_extra, 2, false));
    }

    static WnsCmdLoginRsp cache_secret_key;
    static byte[] cache_extra;

}
