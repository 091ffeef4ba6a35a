/*
 * Produces an elliptic-curve public key and then an ECDH shared secret from a peer's public key.
 * The class picks its backend once, at load time, by API level. API 14 and above use the Java EC
 * provider; older devices load a native library. On an instance, generatePubKeyPro must run before
 * generatePriKeyPro, because on the Java path it stores the private key that the agreement step
 * needs. On the native path, finalize calls release.
 */
package com.tencent.wns.openssl;

import android.os.Build;

import com.tencent.base.os.Native;
import com.tencent.wns.debug.WnsLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

/**
 * OpenSSL 工具类
 * 
 */
public class OpenSSLNative {

    private static final String TAG = "OpenSSLNative";

    /**
     * Set only on the native path and never cleared. If the native load fails, both methods keep
     * trying the native backend through isLoaded.
     */
    private static boolean useOpenssl = false;

    static {
	loadNativeLib();
    }

    private long pkey;
    private static volatile boolean loaded;
    private PrivateKey privateKey;

    private static void loadNativeLib() {
	try {
	    // On the Java path, loaded is set to true without loading any library.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		// API 14 及以上使用 Java 的 EC 实现，不加载 openssl
		WnsLog.d(TAG, "use java EC Algorithm. Build.VERSION.SDK_INT:"
			+ Build.VERSION.SDK_INT);
		loaded = true;
		return;
	    }

	    useOpenssl = true;
	    Native.prepareLibForBuildAndLoad("wns_en", "wnslib");
	    native_init();
	    loaded = true;
	} catch (Throwable e) {
	    WnsLog.e(TAG, "load wns_en failed", e);
	    loaded = false;
	}
    }

    public native static void native_init();

    public static boolean isLoaded() {
	// Retries the whole load on each call while loading has not succeeded.
	if (loaded == false) {
	    loadNativeLib();
	}
	return loaded;
    }

    private native byte[] generatePubKey(String passWd);

    private native byte[] generatePriKey(byte[] peerPubKey, String passWd);

    private native void release();

    @Override
    public void finalize() {
	WnsLog.e(TAG, "finalize");
	if (useOpenssl) {
	    release();
	}
    }

    /**
     * 生成一个椭圆曲线公钥
     * 
     * @param passWd
     * @return
     */
    public byte[] generatePubKeyPro(String passWd) {
	byte[] pubKey = null;

	// If the native library still cannot load, the result is null with no exception.
	if (useOpenssl) {
	    if (isLoaded()) {
		pubKey = generatePubKey(passWd);
	    }
	} else {
	    try {
		KeyPairGenerator localKeyPairGenerator = KeyPairGenerator
			.getInstance("EC");
		// 256-bit key. The private half stays in this instance for the later agreement call, and
		// the public half is returned X.509-encoded.
		localKeyPairGenerator.initialize(256, new SecureRandom());
		KeyPair localKeyPair = localKeyPairGenerator.generateKeyPair();
		privateKey = localKeyPair.getPrivate();
		pubKey = localKeyPair.getPublic().getEncoded();
	    } catch (NoSuchAlgorithmException nsae) {
		WnsLog.e(TAG, "generatePubKeyPro, NoSuchAlgorithmException", nsae);
	    } catch (Exception e) {
		WnsLog.e(TAG, "generatePriKeyPro, Exception", e);
	    }
	}
	WnsLog.d(TAG, "get pubKey, size = "
		+ (pubKey == null ? 0 : pubKey.length));
	return pubKey;
    }

    /**
     * 根据对方公钥生成共享密钥
     * 
     * @param peerPubKey
     * @param passWd
     * @return
     */
    public byte[] generatePriKeyPro(byte[] peerPubKey, String passWd) {
	byte[] sharedKey = null;

	if (useOpenssl) {
	    if (isLoaded()) {
		// passWd is used only by the native calls; the Java path ignores it.
		sharedKey = generatePriKey(peerPubKey, passWd);
	    }
	} else {

	    try {
		KeyFactory receiverKeyFactory = KeyFactory.getInstance("EC");
		// The peer key must be X.509-encoded, the same form generatePubKeyPro returns.
		X509EncodedKeySpec x509ks = new X509EncodedKeySpec(peerPubKey);
		PublicKey senderPublicKey = receiverKeyFactory
			.generatePublic(x509ks);

		KeyAgreement senderKeyAgreement = KeyAgreement
			.getInstance("ECDH");
		// Uses the private key stored by an earlier generatePubKeyPro call on this same instance.
		senderKeyAgreement.init(privateKey);
		senderKeyAgreement.doPhase(senderPublicKey, true);
		sharedKey = senderKeyAgreement.generateSecret();
	    } catch (InvalidKeySpecException ise) {
		WnsLog.e(TAG, "generatePriKeyPro, InvalidKeySpecException", ise);
	    } catch (InvalidKeyException ike) {
		WnsLog.e(TAG, "generatePriKeyPro, InvalidKeyException", ike);
	    } catch (NoSuchAlgorithmException nsae) {
		WnsLog.e(TAG, "generatePriKeyPro, NoSuchAlgorithmException",
			nsae);
	    } catch (Exception e) {
		// Every failure is logged and leaves sharedKey null, so callers must check for null.
		WnsLog.e(TAG, "generatePriKeyPro, Exception", e);
	    }
	}
	WnsLog.d(TAG, "get sharedKey, size = "
		+ (sharedKey == null ? 0 : sharedKey.length));
	return sharedKey;
    }
}
