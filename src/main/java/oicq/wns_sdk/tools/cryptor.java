/*
 * Encrypts or decrypts a slice of a byte buffer by copying the slice and the key and passing them
 * to a new CryptorImpl.
 */
package oicq.wns_sdk.tools;

import oicq.wlogin_sdk.wnstools.CryptorImpl;

public class cryptor {
    public static byte[] encrypt(byte[] src, int offset, int length, byte[] key) {
        if(src == null || key == null)
            return null;

        // With offset 4 and length 8, src[4..11] is copied to index 0; a range past the end of src
        // throws.
        byte[] src_copy = new byte[length];
        System.arraycopy(src, offset, src_copy, 0, length);
        byte[] key_copy = new byte[key.length];
        System.arraycopy(key, 0, key_copy, 0, key.length);

        return new CryptorImpl().encrypt(src_copy, key_copy);
    }

    /**
     * Uses the same null check and copying as encrypt, then calls CryptorImpl.decrypt.
     */
    public static byte[] decrypt(byte[] src, int offset, int length, byte[] key) {
        if(src == null || key == null)
            return null;

        byte[] src_copy = new byte[length];
        System.arraycopy(src, offset, src_copy, 0, length);
        byte[] key_copy = new byte[key.length];
        System.arraycopy(key, 0, key_copy, 0, key.length);

        return new CryptorImpl().decrypt(src_copy, key_copy);
    }

}
