package com.tencent.wns.util.crypt;

/**
 * 不加密：加解密均原样返回
 */
public class NoneCryptor extends Cryptor {

    public NoneCryptor() {
        super(ENC.NONE, null);
    }

    @Override
    public byte[] encrypt(byte[] buffer) {
        return buffer;
    }

    @Override
    public byte[] decrypt(byte[] buffer) {
        return buffer;
    }
}
