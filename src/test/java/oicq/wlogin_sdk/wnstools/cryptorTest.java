package oicq.wlogin_sdk.wnstools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/**
 * The wire cipher: a reply decrypts with the key it was made with (16-byte ticket keys and the
 * 32-byte ECDH secret alike), and another key gives null, which RequestManager and Parser take as
 * "decrypt failed".
 */
public class cryptorTest {

    @Test
    public void roundTripsAndAWrongKeyGivesNull() {
        byte[] data = "QmfDownstream body of 23".getBytes();
        for (byte[] key : new byte[][] { new byte[16], filled(32, 7) }) {
            byte[] enc = cryptor.encrypt(data, 0, data.length, key);
            assertArrayEquals(data, cryptor.decrypt(enc, 0, enc.length, key));
            assertNull(cryptor.decrypt(enc, 0, enc.length, filled(16, 1)));
        }
        assertNull(cryptor.encrypt(data, 0, data.length, new byte[8]));
    }

    private static byte[] filled(int len, int value) {
        byte[] b = new byte[len];
        Arrays.fill(b, (byte) value);
        return b;
    }
}
