/*
 * Builds the device description string, a chain of key=value pairs joined by '&', and caches its
 * static part. The shared instance registers itself with NetworkDash when created, so each network
 * change rebuilds the cache and picks up the new connection type. getSimpleDeviceInfos() returns
 * the cached part plus a runtime part computed on every call: the extra pairs stored in Option,
 * the in-memory pairs added through setExtraDeviceinfosMemKV(), and the foreground flag. Both the
 * cache rebuild and writes to the in-memory map run under the instance lock.
 */
package com.tencent.wns.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.base.Global;
import com.tencent.base.os.PropertyUtils;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.NetworkState;
import com.tencent.base.os.info.NetworkStateListener;
import com.tencent.base.os.info.StorageDash;
import com.tencent.base.util.StrUtils;
import com.tencent.wns.data.Option;
import com.tencent.wns.debug.WnsTracer;
import com.tencent.wns.service.WnsGlobal;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfos implements NetworkStateListener {
	private static final String TAG = "DeviceInfos";
	private static final String KEY_EXTRA_DEVICEINFOS = "extra_deviceinfos";
	private static DeviceInfos deviceInfos = new DeviceInfos();

	// 缓存设置其他设备信息外的基础设备信息，独立设置
	private String mSimpleDeviceInfo = null;

	public static synchronized DeviceInfos getInstance() {
		return deviceInfos;
	}

	private DeviceInfos() {
		NetworkDash.addListener(this);
	}

	/**
	 * 获取设备信息
	 * 
	 * @return
	 */
	public synchronized String getSimpleDeviceInfos(boolean forceRefresh) {
		// The cache is rebuilt when asked or when empty; otherwise the cached text is reused and
		// only the runtime part is recomputed.
		if (forceRefresh || TextUtils.isEmpty(mSimpleDeviceInfo)) {
			Context context = Global.getContext();
			if (null == context) {
				return mSimpleDeviceInfo + getRuntimeDeviceinfos() + "&";
			}

			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			TelephonyManager mTelephonyMgr = (TelephonyManager) Global
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			if (manager != null && manager.getDefaultDisplay() != null) {
				manager.getDefaultDisplay().getMetrics(displayMetrics); // 屏幕有效像素
			}
			StringBuilder builder = new StringBuilder();
			// i标识
			try {
				// getDeviceId() may throw, for example a SecurityException without the phone-state
				// permission, and any exception writes N/A instead.
				builder.append("i=").append(mTelephonyMgr.getDeviceId())
						.append('&');
			} catch (Exception ex) {
				builder.append("i=").append("N/A").append('&');
			}
			// m型号
			builder.append("m=").append(Build.MODEL).append('&');
			// o系统版本
			builder.append("o=").append(Build.VERSION.RELEASE).append('&');
			// a os版本
			builder.append("a=").append(Build.VERSION.SDK_INT).append('&');
			// 网络情况
			String apn = "wan";
			// 2G, 3G, 4G, Wi-Fi and Ethernet get their own codes, and every other type is reported
			// as wan.
			NetworkState state = NetworkDash.getCurrState();
			switch (state.getType()) {
			case MOBILE_2G:
				apn = "2g";
				break;
			case MOBILE_3G:
				apn = "3g";
				break;
			case MOBILE_4G:
				apn = "4g";
				break;
			case WIFI:
				apn = "wifi";
				break;
			case ETHERNET:
				apn = "ethernet";
				break;
			default:
				apn = "wan";
				break;
			}
			builder.append("n=").append(apn).append('&');
			// sc sdcard
			builder.append("sc=").append(StorageDash.hasExternal() ? 1 : 0)
					.append('&');
			// sd存储大小(MB)
			builder.append("sd=").append("0").append('&');
			// p像素
			builder.append("p=").append(displayMetrics.widthPixels).append('*')
					.append(displayMetrics.heightPixels).append('&');
			// 制造商
			builder.append("f=").append(Build.MANUFACTURER).append("&");
			// 屏密度
			builder.append("d=").append(displayMetrics.density).append("&");
			// 包名
			builder.append("pid=").append(Global.getContext().getPackageName())
					.append("&");
			// android id
			builder.append("aid=").append(getAndroidId()).append("&");
			// rom value & version
			builder.append("rom=").append(getRomInfo()).append("&");
			// cpu个数
			builder.append("cc=").append(PerformanceUtil.getNumCores())
					.append("&");
			// cpu频率
			builder.append("cf=").append(PerformanceUtil.getCpuFrequence())
					.append("&");
			// 内存大小
			builder.append("mm=").append(PerformanceUtil.getTotalMemory())
					.append("&");

			// Stored before the runtime part is added, so the cache never holds the extra pairs or
			// the foreground flag.
			mSimpleDeviceInfo = builder.toString();

			String re = mSimpleDeviceInfo + getRuntimeDeviceinfos() + "&";
			WnsTracer
					.autoTrace(WnsTracer.INFO, TAG, "device=" + re, null);
			return re;
		}

		return mSimpleDeviceInfo + getRuntimeDeviceinfos() + "&";
	}

	/*
	 * 获取运行时的一些字段
	 */
	private String getRuntimeDeviceinfos() {
		// appState is 0 in the foreground and 1 in the background.
		return getExtraDeviceinfos() + "&appState="
				+ (WnsGlobal.isForeground() ? 0 : 1);
	}

	/**
	 * 网络状态变化
	 */
	@Override
	public void onNetworkStateChanged(NetworkState lastState,
			NetworkState newState) {
		// 更新mSimpleDeviceInfo
		getSimpleDeviceInfos(true);
	}

	private String getRomInfo() {
		// Reads the ro.build.description system property through PropertyUtils, with an empty
		// default.
		return getRomVersion(PropertyUtils.get("ro.build.description", "", 1500L));
	}

	// 取以空白分隔的第2、3段，以逗号连接
	private String getRomVersion(String str) {
		// Needs at least three whitespace-separated tokens: 'p q r s' gives 'q,r', while 'p q'
		// gives an empty string.
		if (!StrUtils.isTextEmpty(str)) {
			String[] temp = str.split("\\s+");
			if (temp.length > 2) {
				return (temp[1] + "," + temp[2]);
			}
		}
		return "";
	}

	private String getExtraDeviceinfos() {
		// The stored string is set by setExtraDeviceinfos(), and a non-empty value gets a trailing
		// '&' so the in-memory pairs follow as separate fields.
		String saved = Option.getString(KEY_EXTRA_DEVICEINFOS, "");
		if (!TextUtils.isEmpty(saved)) {
			saved += "&";
		}

		// Each in-memory pair is appended as key=value& in HashMap iteration order, which is
		// unspecified.
		for (Map.Entry<String, String> entry : extraKV.entrySet()) {
			saved += (entry.getKey() + "=" + entry.getValue() + "&");
		}
		return saved;
	}

	/**
	 * Overwrites the whole stored extra string. It is read on every getSimpleDeviceInfos() call,
	 * so the change shows without a cache refresh.
	 */
	public void setExtraDeviceinfos(String infos) {
		Option.putString(KEY_EXTRA_DEVICEINFOS, infos).commit();
	}

	public String getAndroidId() {
		String androidId;
		try {
			// Any Throwable, including one from a missing context, yields an empty id.
			androidId = Settings.System.getString(Global.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable t) {
			androidId = "";
		}

		return androidId;
	}

	private Map<String, String> extraKV = new HashMap<String, String>();

	/**
	 * Pairs are kept in memory only and are not persisted, and a repeated key replaces its earlier
	 * value.
	 */
	public synchronized void setExtraDeviceinfosMemKV(String key, String val) {
		extraKV.put(key, val);
	}
}
