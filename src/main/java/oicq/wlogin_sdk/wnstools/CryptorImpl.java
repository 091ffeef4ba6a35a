package oicq.wlogin_sdk.wnstools;

/**
 * The block cipher behind cryptor: TEA (64-bit blocks, 128-bit key, 32 cycles) in CBC mode with a
 * zero IV and PKCS#7 padding. Only the first 16 bytes of a longer key are used. Returns null when
 * the key is shorter than 16 bytes or a cipher text does not decrypt to a well padded message.
 */
public class CryptorImpl {

    private static final int DELTA = 0x9E3779B9;

    public byte[] encrypt(byte[] data, byte[] key) {
        int[] k = toKey(key);
        if (k == null) {
            return null;
        }
        int pad = 8 - data.length % 8;
        byte[] out = new byte[data.length + pad];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < out.length; i++) {
            out[i] = (byte) pad;
        }
        int v0p = 0, v1p = 0;
        for (int off = 0; off < out.length; off += 8) {
            int v0 = getInt(out, off) ^ v0p;
            int v1 = getInt(out, off + 4) ^ v1p;
            int sum = 0;
            for (int r = 0; r < 32; r++) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            putInt(out, off, v0);
            putInt(out, off + 4, v1);
            v0p = v0;
            v1p = v1;
        }
        return out;
    }

    public byte[] decrypt(byte[] data, byte[] key) {
        int[] k = toKey(key);
        if (k == null || data.length == 0 || data.length % 8 != 0) {
            return null;
        }
        byte[] out = new byte[data.length];
        int v0p = 0, v1p = 0;
        for (int off = 0; off < data.length; off += 8) {
            int c0 = getInt(data, off);
            int c1 = getInt(data, off + 4);
            int v0 = c0, v1 = c1;
            int sum = DELTA * 32;
            for (int r = 0; r < 32; r++) {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
            putInt(out, off, v0 ^ v0p);
            putInt(out, off + 4, v1 ^ v1p);
            v0p = c0;
            v1p = c1;
        }
        int pad = out[out.length - 1] & 0xff;
        if (pad < 1 || pad > 8) {
            return null;
        }
        for (int i = out.length - pad; i < out.length; i++) {
            if ((out[i] & 0xff) != pad) {
                return null;
            }
        }
        byte[] plain = new byte[out.length - pad];
        System.arraycopy(out, 0, plain, 0, plain.length);
        return plain;
    }

    private static int[] toKey(byte[] key) {
        if (key.length < 16) {
            return null;
        }
        return new int[] { getInt(key, 0), getInt(key, 4), getInt(key, 8), getInt(key, 12) };
    }

    private static int getInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
