/*
 * Reads facts about installed packages through PackageManager: the app's own version code and
 * name, and an MD5 hex digest of a package's signing certificate. Each method swallows any
 * Throwable and returns 0 or an empty string.
 */
package com.tencent.wns.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.base.data.Convert;
import com.tencent.base.util.DataUtils;

public class AppUtil {
	/**
	 * Looks up the calling app's own package; 0 covers both a null context and a failed lookup.
	 */
	public static int getVersionCode(Context context) {
		if (null == context) {
			return 0;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (Throwable t) {
		}
		return 0;
	}

	/**
	 * Same lookup as getVersionCode; an empty string covers a null context or a failed lookup.
	 */
	public static String getVersionName(Context context) {
		if (null == context) {
			return "";
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (Throwable t) {
		}
		return "";
	}

	/**
	 * Get app's signature.
     *
	 * @param packageName any installed app package name.
	 * @return MD5 hex string, return empty string on error.
	 */
	public static String getSignatureMd5(Context ctx, String packageName) {
		// Only the first non-null signature whose digest is non-null is used, and later signatures
		// are ignored. A null ctx fails inside the try and so also ends in the empty result.
		try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pki = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pki != null && pki.signatures != null && pki.signatures.length > 0) {
                for (Signature item : pki.signatures) {
                    if (item != null) {
                        byte[] data = DataUtils.bytesToMd5(item.toByteArray());
                        if (data != null) {
                            return Convert.bytesToHexStr(data);
                        }
                    }
                }
            }
        }catch (Throwable ignored){}
		return "";
	}
}
