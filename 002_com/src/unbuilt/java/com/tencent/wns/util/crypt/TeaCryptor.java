package com.tencent.wns.util.crypt;

import android.provider.Settings;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

import java.util.Arrays;

import oicq.wlogin_sdk.tools.cryptor;

public class TeaCryptor extends Cryptor {
	protected static final byte[] EMPTY_BYTES = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public TeaCryptor(byte enc, byte[] key) {
		super(enc, key);
	}

	public TeaCryptor() {
		super((byte) 6, null);
	}

	public TeaCryptor(byte[] key) {
		super((byte) 6, key);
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

	/**
	 * 要求返回一个16字节长的secret key来加解密
	 */
	protected byte[] getSecretKey() {
		try {
			byte[] re = getKey();
			if (re == null) {
				re = getDeviceKey();
			}
			if (re == null) {
				return EMPTY_BYTES;
			}
			if (re.length == 16) {
				return re;
			}
			byte[] newRe = Arrays.copyOf(re, 16);
			return newRe;
		} catch (Exception e) {
			WnsLog.e("cryptor", "getSecretKey failed,do something", e);
			return EMPTY_BYTES;
		}
	}

	protected byte[] getDeviceKey() {
		try {
			String androidId = Settings.Secure.getString(Global.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			return androidId == null ? null : androidId.getBytes();
		} catch (Exception e) {
			WnsLog.e("cryptor", "getDeviceKey failed,do something", e);
			return null;
		}
	}
}
