/*
 * Serializes JCE structures to bytes and back with UTF-8 string encoding, and reads one named
 * value out of a UniAttribute-encoded buffer. Every entry point returns null instead of throwing
 * on null, empty or undecodable input, and logs decode failures. Encoding errors reported by the
 * output stream go into one static field, guarded by the class lock, until getLastError reads and
 * clears it.
 */
package com.tencent.wns.util;

import android.text.TextUtils;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.OnIllegalArgumentException;
import com.tencent.wns.debug.WnsLog;

import java.nio.ByteBuffer;

public class WupTool {
	private static String lastError = null;
	private static final String ENCODE_CODE = "UTF-8";

	public static byte[] encodeWup(JceStruct jPackage) {
		if (null == jPackage)
			return null;

		JceOutputStream outputStream = new JceOutputStream();
		outputStream.setServerEncoding(ENCODE_CODE);
		try {
			// If installing the handler throws, the error is only printed and encoding still goes
			// on without it.
			outputStream
					.setExceptionHandler(new OnIllegalArgumentException() {

						public void onException(
								IllegalArgumentException ex,
								ByteBuffer bs, int oldLen, int newLen) {
							WnsLog.e(
									"WUPTOOL",
									"IllegalArgumentException bs = "
											+ bs + " oldLen = " + oldLen
											+ " newLen = " + newLen, ex);
							synchronized (WupTool.class) {
								lastError = " IllegalArgumentException bs = "
										+ bs + " oldLen = " + oldLen
										+ " newLen = " + newLen;
							}
						}
					});
		} catch (Throwable e) {
			e.printStackTrace();
		}
		jPackage.writeTo(outputStream);

		byte [] ByteArray = outputStream.toByteArray();
		outputStream = null;

		return ByteArray;
	}

	@SuppressWarnings("unchecked")
	public static <T extends JceStruct> T decodeWup(Class<T> clazz,
			byte[] datas) {
		if (null != datas && datas.length > 0) {
			try {
				// newInstance needs an accessible no-argument constructor; any failure here or in
				// readFrom falls to the catch and yields null.
				T t = (T) clazz.newInstance();
				JceInputStream jis = new JceInputStream(datas);
				jis.setServerEncoding(ENCODE_CODE);
				t.readFrom(jis);
				return t;
			} catch (Exception e) {
				WnsLog.e("WupTool",
						"decodeWup error, class["
								+ clazz.getSimpleName() + "], err : "
								+ e.getMessage());
				return null;
			}
		}
		return null;
	}

	public static String getLastError() {
		// Reading clears the stored error, so each message comes back once; with none stored a
		// single space is returned, never null.
		synchronized (WupTool.class) {
			String tmp = lastError;
			lastError = null;
			if (tmp == null) {
				tmp = " ";
			}
			return tmp;
		}
	}

	public static final Object unpackAttribute(String key, byte[] value) {
		if ((value == null) || TextUtils.isEmpty(key))
			return null;

		UniAttribute uinAttribute = new UniAttribute();
		uinAttribute.setEncodeName(ENCODE_CODE);
		try {
			uinAttribute.decode(value);
			return uinAttribute.get(key);
		} catch (Exception e) {
			WnsLog.e("WupTool", "unpackAttribute() "
					+ e.getMessage());
		}
		return null;
	}
}
