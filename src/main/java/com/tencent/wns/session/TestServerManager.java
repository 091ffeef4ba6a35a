/*
 * Picks one test server address for the current network and then offers the same host on other
 * ports after failures. The constructor takes either a JSON object with separate addresses for
 * Wi-Fi, each mobile carrier and a default, or a plain string used for every network. reset() must
 * run before getNext(): it reloads the port list and its index, chooses the address for the
 * current network and parses it as "ip:port". Each later getNext() call returns the failed
 * profile's host on the next listed port until the list runs out.
 */
package com.tencent.wns.session;

import android.text.TextUtils;

import com.tencent.base.data.Convert;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.debug.WnsLog;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves fixed debug addresses instead of learned ones, so saving a profile does nothing and no
 * reset is ever requested.
 */
public class TestServerManager extends IServerManager {
	private static final String TAG = "TestServerManager";

	String mWifiServer;

	String mCmccServer;

	String mUnicomServer;

	String mTelecomServer;

	String mDefServer;

	String mServerIP;

	int mServerPort;
	
	/**
	 * When false, getNext never offers other ports; a plain (non-JSON) address string leaves it at
	 * the field default of false.
	 */
	private boolean tryPort;

	/**
	 * Filled by initPort; getNext reads it from portIndex onward.
	 */
	private int[] mPort = null;

	private int portIndex = 0;

	public TestServerManager(String ipList){
		// A string starting with "{" is parsed as JSON, and anything else, including null, becomes
		// the address for every network.
		if (ipList != null && ipList.startsWith("{")){
			try {
				JSONObject json = new JSONObject(ipList);

				// getString and getJSONObject throw JSONException when a key is missing, and that
				// clears all five addresses, so one absent key disables the whole JSON setup.
				String wifi = json.getString("wifi");
				JSONObject mobile = json.getJSONObject("mobile");
				String cmcc = mobile.getString("cmcc");
				String unicom = mobile.getString("unicom");
				String telecom = mobile.getString("telecom");
				String def = json.getString("default");

				mWifiServer = wifi;
				mCmccServer = cmcc;
				mUnicomServer = unicom;
				mTelecomServer = telecom;
				mDefServer = def;
				
				// A missing "try_port" counts as true.
				tryPort = json.has("try_port") ? json.getBoolean("try_port")
						: true;
			} catch (JSONException e) {
				mWifiServer = null;
				mCmccServer = null;
				mUnicomServer = null;
				mTelecomServer = null;
				mDefServer = null;

				WnsLog.e(TAG, "Debug IP Format Error : ", e);
			} catch (Exception e) {
				WnsLog.e(TAG, "Debug IP Format Error : ", e);
			}
		} else {
			mWifiServer = ipList;
			mCmccServer = ipList;
			mUnicomServer = ipList;
			mTelecomServer = ipList;
			mDefServer = ipList;
		}
	}

	public ServerProfile[] getNext(ServerProfile serverProfile, int failReason) {
		WnsLog.i(TAG, "getNext");

		// With the four default ports, successive calls after a reset give 80, 443, 8080 and
		// 14000, and the fifth call returns null.
		if (serverProfile == null || !tryPort || portIndex >= mPort.length)
			return null;

		// Only the port changes; host, protocol and server type come from the failed profile, and
		// the post-increment moves the cursor on.
		return new ServerProfile[] { new ServerProfile(serverProfile
				.getServerIP(), mPort[portIndex++], serverProfile
				.getProtocol(), serverProfile.getServerType()) };

	}

	public boolean save(ServerProfile serverProfile) {
		WnsLog.i(TAG, "save");
		return true;
	}

	public ServerProfile[] reset(boolean isBackGroud) {
		// Runs first so each reset starts the port walk again at index 0.
		initPort();
		String server = null;
		// Wi-Fi takes priority; otherwise the carrier picks the address, and unknown carriers fall
		// back to the default entry.
		if (NetworkDash.isWifi())
			server = mWifiServer;
		else {
			ServiceProvider provider = NetworkDash.getProvider();
            switch (provider) {
                case CHINA_MOBILE:
                    server = mCmccServer;
                    break;
                case CHINA_UNICOM:
                    server = mUnicomServer;
                    break;
                case CHINA_TELECOM:
                    server = mTelecomServer;
                    break;
                default:
                    server = mDefServer;
                    break;
            }
		}

		if (server == null)
			return null;

		try {
			String[] values = server.split(":");
			if (values != null && values.length > 1) {
				mServerIP = values[0].trim();
				mServerPort = Convert.strToInt(values[1].trim(), 0);
			} else {
				WnsLog.w(TAG, "Server Format Error, Change to Null Server");
				mServerIP = null;
				mServerPort = 0;
			}
		} catch (NullPointerException e) {
			WnsLog.w(TAG, "reset NullPointerException", e);
			return null;
		} catch (PatternSyntaxException e) {
			WnsLog.w(TAG, "reset NullPointerException", e);
			return null;
		}

		// Always a single profile, built with fixed protocol and server type values.
		ServerProfile[] serverList = new ServerProfile[1];
		serverList[0] = new ServerProfile(mServerIP, mServerPort,
				1, 7);
		WnsLog.i(TAG, "reset " + serverList[0]);

		return serverList;
	}

	@Override
	public boolean isNeedReset() {
		return false;
	}

	private void initPort() {
		portIndex = 0;
		// Expects a comma-separated text such as "80,443", which becomes [80, 443].
		String ports = (String) ConfigManager.getInstance().getSetting()
				.getObject("accPort", null);
		boolean suc = true;
		if (ports != null) {
			String[] tports = null;
			try {
				tports = ports.split(",");
			} catch (PatternSyntaxException e) {
				suc = false;
			} finally {
				// "80, 443" fails, because " 443" keeps its space and parseInt rejects it; that
				// sets suc to false and the defaults below replace the array.
				if (tports != null) {
					mPort = new int[tports.length];
					int index = 0;
					for (String p : tports) {
						try {
							mPort[index++] = Integer.parseInt(p);
						} catch (NumberFormatException e) {
							suc = false;
							break;
						}
					}
				}
			}
		}

		// With no "accPort" setting, an array from an earlier reset is kept; the defaults apply
		// only when there is none or parsing failed.
		if (mPort == null || mPort.length <= 0 || !suc) {
			mPort = new int[4];
			mPort[0] = 80;
			mPort[1] = 443;
			mPort[2] = 8080;
			mPort[3] = 14000;
		}

	}
    
    /**
     * Uses the same network-based choice as reset but only checks that the address is non-empty,
     * not that it has a port.
     */
    public boolean isSupport() {
    	String server = null;
		if (NetworkDash.isWifi())
			server = mWifiServer;
		else {
			ServiceProvider provider = NetworkDash.getProvider();
            switch (provider) {
                case CHINA_MOBILE:
                    server = mCmccServer;
                    break;
                case CHINA_UNICOM:
                    server = mUnicomServer;
                    break;
                case CHINA_TELECOM:
                    server = mTelecomServer;
                    break;
                default:
                    server = mDefServer;
                    break;
            }
		}
    	
    	if(!TextUtils.isEmpty(server)){
    		return true;
    	}
    	return false;
    }
}
