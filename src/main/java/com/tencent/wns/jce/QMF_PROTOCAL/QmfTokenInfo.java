package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * The login token sent with a request: its type, key and extra entries by map key.
 */
public final class QmfTokenInfo extends JceStruct {

    public int Type = 0;
    public byte[] Key = null;
    public Map<Integer, byte[]> ext_key = null;

    public QmfTokenInfo() {
    }

    public QmfTokenInfo(int Type, byte[] Key, Map<Integer, byte[]> ext_key) {
        this.Type = Type;
        this.Key = Key;
        this.ext_key = ext_key;
    }

    public byte[] getKey() {
        return Key;
    }

    public void setKey(byte[] Key) {
        this.Key = Key;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.Type, 0);
        if (null != this.Key) {
            _os.write(this.Key, 1);
        }
        if (null != this.ext_key) {
            _os.write(this.ext_key, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.Type = _is.read(this.Type, 0, false);
        this.Key = (byte[]) _is.read(cache_Key, 1, false);
        this.ext_key = (Map<Integer, byte[]>) _is.read(cache_ext_key, 2, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static byte[] cache_Key;
    static Map<Integer, byte[]> cache_ext_key;

    static {
        cache_Key = new byte[1];
        cache_ext_key = new HashMap<Integer, byte[]>();
        cache_ext_key.put(0, new byte[1]);
    }
}
