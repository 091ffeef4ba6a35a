package oicq.wlogin_sdk.tools;

import android.content.Context;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Stand-in for the login SDK's RSA helper (not the real SDK): RSA/PKCS#1 with the JDK. */
public class RSACrypt {

    public RSACrypt(Context context) {
    }

    public byte[] EncryptData(byte[] pubKey, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pubKey)));
        return cipher.doFinal(data);
    }
}
