package oicq.wlogin_sdk.tools;

import org.json.JSONObject;

/** Stand-in for the login SDK's log callback (not the real SDK). */
public interface LogCallBack {
    void OnLog(String msg);

    void OnLog(String tag, String msg);

    void OnLog(JSONObject obj);
}
