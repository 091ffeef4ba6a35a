/*
 * Encrypts and decrypts through the shared cryptor routine, building the key on each call: the
 * stored key if set, otherwise the device's ANDROID_ID bytes, otherwise sixteen zero bytes. The
 * chosen key is then fit to exactly sixteen bytes; null input returns null.
 */
package com.tencent.wns.util.crypt;

import android.provider.Settings;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

import oicq.wns_sdk.tools.cryptor;

public class TeaCryptor extends Cryptor {
	private static final int KEY_LEN = 16;
	private static final byte[] EMPTY_BYTES = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };

	/**
	 * @param enc
	 * @param theKey
	 *            密钥长度一定要跟实际使用算法保持一致，不一致可能会出现问题
	 */
	public TeaCryptor(byte enc, byte[] theKey) {
		super(enc, theKey);
	}

	public TeaCryptor() {
		super((byte) 6, null);
	}

	public TeaCryptor(byte[] theKey) {
		super((byte) 6, theKey);
	}

	@Override
	public byte[] encrypt(byte[] buffer) {
		if (null == buffer)
			return null;

		return cryptor.encrypt(buffer, 0, buffer.length, getSecretKey());
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		if (null == buffer)
			return null;

		return cryptor.decrypt(buffer, 0, buffer.length, getSecretKey());
	}

	private byte[] getSecretKey() {
		try {
			// A 16-byte key is returned as is; otherwise a 20-byte key keeps its first 16 bytes
			// and a 10-byte key gets 6 zero bytes appended. Any exception falls back to the zero
			// key.
			byte[] re = getKey();
			if (re == null) {
				re = getDeviceKey();
			}
			if (re == null) {
				return EMPTY_BYTES;
			}
			if (re.length == KEY_LEN) {
				return re;
			}
			// pad with zeros or truncate to KEY_LEN bytes
			byte[] newRe = new byte[KEY_LEN];
			for (int i = 0; i < KEY_LEN; i++) {
				if (i < re.length) {
					newRe[i] = re[i];
				} else
					newRe[i] = 0x00;
			}
			return newRe;
		} catch (Exception e) {
			WnsLog.e("cryptor", "getSecretKey failed,do something", e);
			return EMPTY_BYTES;
		}
	}

	/**
	 * 手机终端标识 当用户设置的密码为空时，使用 ANDROID_ID 作为密钥
	 * 
	 * @return
	 */
	private byte[] getDeviceKey() {
		try {
			// Reads the ID through the global application context, turns it into bytes with the
			// platform default charset, and returns null on any failure.
			String androidId = Settings.Secure.getString(Global.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				return null;
			} else {
				return androidId.getBytes();
			}
		} catch (Exception e) {
			WnsLog.e("cryptor", "getDeviceKey failed,do something", e);
			return null;
		}
	}

}
