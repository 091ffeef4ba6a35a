package oicq.wlogin_sdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;

/** Stand-in for the login SDK's util (not the real SDK): the members the project calls. */
public class util {

    public static int LOG_LEVEL = 0;

    private static byte[] cpPubKey;

    public static int buf_to_int32(byte[] buf, int off) {
        return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
    }

    public static int buf_to_int8(byte[] buf, int off) {
        return buf[off] & 0xff;
    }

    /** MD5 of the package's first signature; null when the package is not installed. */
    public static byte[] getPkgSigFromApkName(Context context, String pkgName) {
        try {
            return MessageDigest.getInstance("MD5").digest(context.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /** This stand-in never asks to drop stored login data. */
    public static boolean shouldKick(int result) {
        return false;
    }

    /** The client public key (X.509), one RSA key made for this process. */
    public static synchronized byte[] get_cp_pubkey(Context context, long appId, long subAppId) throws Exception {
        if (cpPubKey == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            cpPubKey = gen.generateKeyPair().getPublic().getEncoded();
        }
        return cpPubKey;
    }
}
