/*
 * Encrypts and decrypts whole buffers through the cryptor library with a 16-byte key that
 * getSecretKey resolves on every call: the supplied key, else the ANDROID_ID bytes, else
 * EMPTY_BYTES. Constructors default the tag to ENC.TEA unless the caller gives one.
 */
package com.tencent.wns.util.crypt;

import android.provider.Settings;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

import oicq.wlogin_sdk.wnstools.cryptor;

/**
 * TeaCryptor实现类
 */
public class TeaCryptor extends Cryptor {
    protected static final byte[] EMPTY_BYTES = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static final int KEY_LEN = 16;

    public TeaCryptor(byte enc, byte[] theKey) {
        super(enc, theKey);
    }

    public TeaCryptor() {
        super(ENC.TEA, null);
    }

    public TeaCryptor(byte[] theKey) {
        super(ENC.TEA, theKey);
    }

    @Override
    public byte[] encrypt(byte[] buffer) {
        if (null == buffer) {
            return null;
        }
        return cryptor.encrypt(buffer, 0, buffer.length, getSecretKey());
    }

    @Override
    public byte[] decrypt(byte[] buffer) {
        if (null == buffer) {
            return null;
        }
        return cryptor.decrypt(buffer, 0, buffer.length, getSecretKey());
    }
    
    /**
     * 获取用于加解密的key,key必须是16byte。
     * @return 用于加密解密的key，未指定key时使用设备识别码，不足16字节时补零；
     * 仍无法得到key或获取过程中发生异常时，返回empty key(16个字节的零字节数组)。
     */
    protected byte[] getSecretKey() {
        try {
            // A key given at construction or through setKey takes priority; ANDROID_ID is only
            // consulted when that key is null.
            byte[] re = getKey();
            if (re == null) {
                byte[] deviceKey = getDeviceKey();
                if (deviceKey != null) {
                    re = deviceKey;
                }
            }
            if (re == null) {
                // EMPTY_BYTES is returned as the shared array itself, not as a copy.
                return EMPTY_BYTES;
            }
            // Keys are fitted to 16 bytes: a 10-byte key gets 6 zero bytes appended, and a 20-byte
            // key keeps its first 16.
            if (re.length == KEY_LEN) {
                return re;
            } else {
                byte[] newRe = new byte[KEY_LEN];
                for (int i = 0; i < KEY_LEN; i++) {
                    if (i < re.length) {
                        newRe[i] = re[i];
                    } else {
                        newRe[i] = 0;
                    }
                }
                return newRe;
            }
        } catch (Exception e) {
            WnsLog.e("cryptor", "getSecretKey failed,do something", e);
            return EMPTY_BYTES;
        }
    }
    
    /**
     * 获取设备唯一识别码,创建失败返回null
     * @return 设备识别码的字节数组
     */
    protected byte[] getDeviceKey() {
        byte[] deviceKey = null;
        try {
            // Global.getContext is read here, so any exception from the lookup is caught, logged
            // and turned into null, which getSecretKey then replaces with EMPTY_BYTES.
            String androidId = Settings.Secure.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                deviceKey = androidId.getBytes();
            }
        } catch (Exception e) {
            WnsLog.e("cryptor", "getDeviceKey failed,do something", e);
        }
        return deviceKey;
    }
}
