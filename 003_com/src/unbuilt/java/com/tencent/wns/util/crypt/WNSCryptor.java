/*
 * Encrypts and decrypts through the shared cryptor routine with the key exactly as stored, with no
 * length fitting and no fallback when it is missing; null input returns null.
 */
package com.tencent.wns.util.crypt;

import oicq.wns_sdk.tools.cryptor;

public class WNSCryptor extends Cryptor {


	/**
	 * @param enc
	 * @param theKey
	 *            密钥长度一定要跟实际使用算法保持一致，不一致可能会出现问题
	 */
	public WNSCryptor(byte enc, byte[] theKey) {
		super(enc, theKey);
	}

	@Override
	public byte[] encrypt(byte[] buffer) {
		if (null == buffer)
			return null;

		return cryptor.encrypt(buffer, 0, buffer.length, getKey());
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		if (null == buffer)
			return null;

		return cryptor.decrypt(buffer, 0, buffer.length, getKey());
	}
}
