package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Config reply: new cookies, the scenes that send none (flag bits), and the config
 * sections (section name -> key -> value).
 */
public final class mobile_get_config_rsp extends JceStruct {

    public String cookies = "";
    public int cookies_scene_flag = 0;
    public Map<String, Map<String, String>> config = null;

    public mobile_get_config_rsp() {
    }

    public mobile_get_config_rsp(String cookies, int cookies_scene_flag, Map<String, Map<String, String>> config) {
        this.cookies = cookies;
        this.cookies_scene_flag = cookies_scene_flag;
        this.config = config;
    }

    public void writeTo(JceOutputStream _os) {
        if (null != this.cookies) {
            _os.write(this.cookies, 0);
        }
        _os.write(this.cookies_scene_flag, 1);
        if (null != this.config) {
            _os.write(this.config, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.cookies = _is.readString(0, false);
        this.cookies_scene_flag = _is.read(this.cookies_scene_flag, 1, false);
        this.config = (Map<String, Map<String, String>>) _is.read(cache_config, 2, false);
    }

    /**
     * Samples that tell the reader how to decode the fields; shared by all instances.
     */
    static Map<String, Map<String, String>> cache_config;

    static {
        cache_config = new HashMap<String, Map<String, String>>();
        Map<String, String> section = new HashMap<String, String>();
        section.put("", "");
        cache_config.put("", section);
    }
}
