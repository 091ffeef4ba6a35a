package com.tencent.wns.util.crypt;

import oicq.wlogin_sdk.tools.cryptor;

public class WNSCryptor extends Cryptor {

    public WNSCryptor(byte enc, byte[] key) {
        super(enc, key);
    }

    @Override
    public byte[] encrypt(byte[] buffer) {
        if (null == buffer)
            return null;

        return cryptor.encrypt(buffer, 0, buffer.length, getKey());
    }

    @Override
    public byte[] decrypt(byte[] buffer) {
        if (null == buffer)
            return null;

        return cryptor.decrypt(buffer, 0, buffer.length, getKey());
    }

}
