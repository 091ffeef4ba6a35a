/*
 * Passes whole buffers and the key from getKey, unchanged, to the cryptor library under a tag
 * chosen by the caller.
 */
package com.tencent.wns.util.crypt;

import oicq.wlogin_sdk.wnstools.cryptor;

/**
 * WNSCryptor实现类
 */
public class WNSCryptor extends Cryptor {

    public WNSCryptor(byte enc, byte[] theKey) {
        super(enc, theKey);
    }

    @Override
    public byte[] encrypt(byte[] buffer) {
        if (null == buffer) {
            return null;
        }
        // Unlike TeaCryptor, this applies no length fitting or fallback; a null key is passed on
        // as it is.
        return cryptor.encrypt(buffer, 0, buffer.length, getKey());
    }

    @Override
    public byte[] decrypt(byte[] buffer) {
        if (null == buffer) {
            return null;
        }
        return cryptor.decrypt(buffer, 0, buffer.length, getKey());
    }
}
