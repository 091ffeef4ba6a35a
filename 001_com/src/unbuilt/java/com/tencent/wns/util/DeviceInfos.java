/*
 * Builds and caches a query-string style description of the device from three parts: a head
 * (device id, model, OS release, SDK level) and a tail (storage, screen, manufacturer, package,
 * ROM, signature MD5), each computed once, plus a middle network-type segment rebuilt on every
 * regeneration. The single instance registers itself as a network listener when it is constructed.
 * Each network change then calls getSimpleDeviceInfos(true), which refreshes the cached string.
 * Reads and rebuilds both go through the synchronized getter, so a listener callback and a caller
 * cannot interleave a rebuild.
 */
package com.tencent.wns.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.base.Global;
import com.tencent.base.os.Console;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.NetworkState;
import com.tencent.base.os.info.NetworkStateListener;
import com.tencent.base.os.info.StorageDash;
import com.tencent.base.util.StrUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfos implements NetworkStateListener
{
    /**
     * Created eagerly at class load, which also registers the listener; getInstance only hands
     * this object back.
     */
    private static DeviceInfos deviceInfos = new DeviceInfos();

	/**
	 * Last full string; null until the first successful build, and returned as is while a rebuild
	 * is not forced.
	 */
	private String mSimpleDeviceInfo = null;
	/**
	 * Head and tail are built only while empty, so after the first build they stay fixed; only the
	 * network segment is recomputed.
	 */
	private String mSimpleDeviceInfoHead = null;
	private String mSimpleDeviceInfoTail = null;

	public static synchronized DeviceInfos getInstance()
    {
        return deviceInfos;
    }

    private DeviceInfos()
    {
        NetworkDash.addListener(this);
    }

    /**
     * simple Device info, 更方便解析 <br/>
     * 
     * i=xxxxxxxxxxxxxxx&m=M2 Note&o=Android 4.0.4&a=14&n=wifi&sc=1&sd=0
     * &p=1080*1920&f=Meizu&d=3.0&pid=...&rom=...&sig=...&
     * 
     * @param forceRefreshNetwork
     *            是否强制刷新网络状态
     */
    public synchronized String getSimpleDeviceInfos(boolean forceRefreshNetwork)
    {
		// A cached non-empty string wins unless the caller forces a rebuild, and the network type
		// is the only part a rebuild can change.
		if (null != mSimpleDeviceInfo && mSimpleDeviceInfo.length() > 0 &&
				!forceRefreshNetwork)//只会变化网络状态
		{
			return mSimpleDeviceInfo;
		}
		
        Context context = Global.getContext();
        // Without a context nothing can be queried, so the previous string comes back, which is
        // null if no build has succeeded yet.
        if(null == context)
			return mSimpleDeviceInfo;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TelephonyManager mTelephonyMgr = (TelephonyManager) Global.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // If the window service or its display is missing, the metrics keep their constructed
        // values, and because the tail is cached those values stay in the string.
        if (manager != null && manager.getDefaultDisplay() != null) {
            manager.getDefaultDisplay().getMetrics(displayMetrics);
        }

		StringBuilder builderMid = new StringBuilder();
		if (TextUtils.isEmpty(mSimpleDeviceInfoHead))
		{
			StringBuilder builderHead = new StringBuilder();
			/**
			 * i
			 */
			try {
				// getDeviceId may throw, for instance when the telephony service is null; the
				// catch writes N/A so the i key is still present.
				builderHead.append("i=").append(mTelephonyMgr.getDeviceId()).append('&');
			} catch (Exception e) {
				builderHead.append("i=").append("N/A").append('&');
			}
			/**
			 * m os o api
			 */
			builderHead.append("m=").append(Build.MODEL).append('&');
			builderHead.append("o=").append(Build.VERSION.RELEASE).append('&');
			builderHead.append("a=").append(Build.VERSION.SDK_INT).append('&');
			mSimpleDeviceInfoHead = builderHead.toString();
		}

		/**
		 * 网络类型
		 */
		String apn = "wan";
		// Types not listed below keep the default value wan.
		NetworkState networkState = NetworkDash.getCurrState();
		switch (networkState.getType())
		{
			case MOBILE_3G:
			{
				apn = "3g";
			}
			break;
			case MOBILE_2G:
			{
				apn = "2g";
			}
			break;
			case MOBILE_4G:
				apn ="4g";
				break;
			case WIFI:
			{
				apn = "wifi";
			}
			break;
			// ETHERNET has no break, but the default branch is empty, so apn stays ethernet.
			case ETHERNET:
				apn ="ethernet";
			default:
		}

		builderMid.append("n=").append(apn).append('&');

		if (TextUtils.isEmpty(mSimpleDeviceInfoTail))
		{
			StringBuilder builderTail = new StringBuilder();
			/**
			 * sc sd
			 */
			builderTail.append("sc=").append(StorageDash.hasExternal() ? 1 : 0).append('&');
			// sd is always written as 0.
			builderTail.append("sd=").append("0").append('&');
			/**
			 * 分辨率
			 */
			builderTail.append("p=").append(displayMetrics.widthPixels).append('*').append(displayMetrics.heightPixels).append('&');
			/**
			 * 手机厂商
			 */
			builderTail.append("f=").append(android.os.Build.MANUFACTURER).append("&");
			/**
			 * 屏幕密度
			 */
			builderTail.append("d=").append(displayMetrics.density).append("&");

			// The pid, rom and sig values do the costlier lookups (rom runs getprop, sig hashes
			// the signing certificate); being in the cached tail, they run only once.
			builderTail.append("pid=").append(Global.getContext().getPackageName()).append("&");

			/**
			 * rom的描述
			 */
			builderTail.append("rom=").append(getRomInfo()).append("&");

			/**
			 * sig string
             */
            builderTail.append("sig=")
					.append(AppUtil.getSignatureMd5(Global.getApplicationContext(), Global.getPackageName()))
					.append("&");

            mSimpleDeviceInfoTail = builderTail.toString();
        }
		// Each segment ends in &, so they join directly: head i=123&m=X&o=9&a=28& plus n=wifi&
		// plus sc=1&... gives i=123&m=X&o=9&a=28&n=wifi&sc=1&...
		mSimpleDeviceInfo =  mSimpleDeviceInfoHead +builderMid.toString() + mSimpleDeviceInfoTail;

        return mSimpleDeviceInfo;
    }

    /**
     * 网络状态改变 通知
     */
    @Override
    public void onNetworkStateChanged(NetworkState lastState, NetworkState newState)
    {
        // Forces a rebuild so the cached string carries the new network type; the returned string
        // is not used here.
        getSimpleDeviceInfos(true);
    }

    /**
     * 获取rom的描述
     */
    private String getRomInfo()
    {
        long timeout = 1500;
        // Null or empty command output ends up as an empty rom value.
        String rst = Console.execute("getprop", timeout);
        return getRomVersion(rst);
    }

    /**
     * 获取rom的描述
     * @param info
     */
    private String getRomVersion(String info)
    {
        if(StrUtils.isTextEmpty(info))
            return "";

        // Matches the getprop line for ro.build.description, lazily up to the first closing
        // bracket.
        String modeTest = "\\[ro.build.description\\]:\\s*\\[.+?\\]";
        Pattern pat = Pattern.compile(modeTest);
        Matcher mat = pat.matcher(info);
        if (mat.find())
        {
            info = mat.group(0);
            if(!StrUtils.isTextEmpty(info))
            {
                String[] tmp =info.split("\\s+");
                // Example: [ro.build.description]: [foo-user 4.4 KTU84P 123 release-keys] splits
                // into [ro.build.description]:, [foo-user, 4.4, KTU84P and more, so the result is
                // 4.4,KTU84P; fewer than four tokens gives an empty string.
                if(tmp.length > 3)
                    return tmp[2]+","+tmp[3];
            }
        }
        return "";
    }

}
