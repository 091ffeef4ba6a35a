/*
 * Abstract base that stores an encryption-type byte and a key for subclasses, which supply encrypt
 * and decrypt; getKey can be overridden, as DesCryptor does, to derive the key instead of storing
 * it.
 */
package com.tencent.wns.util.crypt;

/**
 * 统一的加解密接口
 */
public abstract class Cryptor {

    private static final String TAG = Cryptor.class.getName();
    
    /**
     * These fields are package-private, so subclasses in the same package read them directly;
     * EmptyCryptor uses key itself, which bypasses any getKey override.
     */
    byte encType = ENC.NONE;
    byte[] key = null;
    public Cryptor(byte enc,byte[] theKey)
    {
        encType = enc;
        key = theKey;
    }
    public abstract byte[] encrypt(byte[] buffer);
    public abstract byte[] decrypt(byte[] buffer);
    
    public byte getEncType()
    {
    	return encType;
    }
    
    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public static final class ENC
    {
        public static final byte NONE = 0;
        public static final byte B2 = 1;
        public static final byte EMPTY = 2;
        public static final byte ST = 3;
        public static final byte FDES = 4;
        public static final byte SECRET_KEY = 5;
        public static final byte TEA = 6;
    }
}
