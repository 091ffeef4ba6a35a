/*
 * Passes whole buffers to the cryptor library with the fixed 16-byte key set in the constructor,
 * tagged ENC.EMPTY.
 */
package com.tencent.wns.util.crypt;

import oicq.wlogin_sdk.wnstools.cryptor;

/**
 * 使用全零密钥的加解密实现类
 */
public class EmptyCryptor extends Cryptor {

    public EmptyCryptor() {
        super(ENC.EMPTY, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
    }

    @Override
    public byte[] encrypt(byte[] buffer) {
        if (null == buffer) {
            return null;
        }
        // Reads the key field directly, so setKey changes the key but a getKey override would not.
        return cryptor.encrypt(buffer, 0, buffer.length, key);
    }

    @Override
    public byte[] decrypt(byte[] buffer) {
        if (null == buffer) {
            return null;
        }
        return cryptor.decrypt(buffer, 0, buffer.length, key);
    }

}
