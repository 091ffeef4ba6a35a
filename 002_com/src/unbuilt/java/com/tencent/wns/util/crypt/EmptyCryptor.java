package com.tencent.wns.util.crypt;

import oicq.wlogin_sdk.tools.cryptor;

public class EmptyCryptor extends Cryptor {

    public EmptyCryptor() {
        super((byte) 2, new byte[16]);
    }

    @Override
    public byte[] encrypt(byte[] buffer) {
        if (null == buffer)
            return null;
        return cryptor.encrypt(buffer, 0, buffer.length, key);
    }

    @Override
    public byte[] decrypt(byte[] buffer) {
        if (null == buffer)
            return null;
        return cryptor.decrypt(buffer, 0, buffer.length, key);
    }
}
