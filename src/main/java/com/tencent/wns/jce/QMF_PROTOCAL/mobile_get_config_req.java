package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Config request: app id, scene and the config cookies held so far.
 */
public final class mobile_get_config_req extends JceStruct {

    public int appid = 0;
    public int scene = 0;
    public String cookies = "";

    public mobile_get_config_req() {
    }

    public mobile_get_config_req(int appid, int scene, String cookies) {
        this.appid = appid;
        this.scene = scene;
        this.cookies = cookies;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.appid, 0);
        _os.write(this.scene, 1);
        if (null != this.cookies) {
            _os.write(this.cookies, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.appid = _is.read(this.appid, 0, false);
        this.scene = _is.read(this.scene, 1, false);
        this.cookies = _is.readString(2, false);
    }
}
