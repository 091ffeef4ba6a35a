/*
 * Two static entry points copy a slice of the data and the whole key, then pass both copies to a
 * new CryptorImpl to encrypt or decrypt, returning its result.
 */
package oicq.wlogin_sdk.wnstools;

public class cryptor {
    public static byte[] encrypt(byte[] data, int offset, int length, byte[] key) {
        if (!(data == null || key == null)) {
            // Work on copies so the caller's buffers are left untouched
            byte[] dataCopy = new byte[length];
            // The range from offset to offset plus length must lie within data, or arraycopy
            // throws IndexOutOfBoundsException.
            System.arraycopy(data, offset, dataCopy, 0, length);
            byte[] keyCopy = new byte[key.length];
            System.arraycopy(key, 0, keyCopy, 0, key.length);
            return new CryptorImpl().encrypt(dataCopy, keyCopy);
        }
        // A null data or key gives null instead of an exception.
        return null;
    }

    public static byte[] decrypt(byte[] data, int offset, int length, byte[] key) {
        if (!(data == null || key == null)) {
            // Work on copies so the caller's buffers are left untouched
            byte[] dataCopy = new byte[length];
            // The same bounds rule as encrypt holds for offset and length.
            System.arraycopy(data, offset, dataCopy, 0, length);
            byte[] keyCopy = new byte[key.length];
            System.arraycopy(key, 0, keyCopy, 0, key.length);
            return new CryptorImpl().decrypt(dataCopy, keyCopy);
        }
        return null;
    }
}
