/*
 * Carries a request to register a device for push notifications and converts it to and from the
 * Jce tagged format. writeTo puts the thirteen fields under tags 0 to 12, and readFrom reads them
 * back under the same tags. Adding a field therefore means giving it the next tag in both methods.
 * Unlike the other types in this package, it has no display, equals or clone methods.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 注册Push推送的请求
 * 
 */
public final class WnsCmdPushRegisterReq extends JceStruct {

    // uin
    public byte[] UID = null;

    // 设备号
    public byte[] devicetoken = null;

    // 开关
    public boolean onoff = true;

    // 免打扰
    public boolean dnd = true;

    // 免打扰时间段开始时间
    public short dnd_begin = 0;

    // 免打扰时间段结束时间
    public short dnd_end = 0;

    // uin(string)
    public String sUID = "";

    // onoff标志位
    public int onoff_flag = 1;

    // 用于wp8注册 ChannelUri
    public String Wp8Uri = "";

    // 推送场景
    public short scene = 0;

    // 模板推送使用模板名字
    public String push_template = "";

    // 小米 mi_regid
    public String mi_regid = "";

    // 华为的 huawei_token
    public String huawei_token = "";

    public WnsCmdPushRegisterReq() {

    }

    /**
     * Takes every field in tag order. Any string or array passed as null is later left out by
     * writeTo.
     */
    public WnsCmdPushRegisterReq(byte[] UID, byte[] devicetoken, boolean onoff, boolean dnd, short dnd_begin, short dnd_end, String sUID, int onoff_flag,
            String Wp8Uri, short scene, String push_template, String mi_regid, String huawei_token) {
        this.UID = UID;
        this.devicetoken = devicetoken;
        this.onoff = onoff;
        this.dnd = dnd;
        this.dnd_begin = dnd_begin;
        this.dnd_end = dnd_end;
        this.sUID = sUID;
        this.onoff_flag = onoff_flag;
        this.Wp8Uri = Wp8Uri;
        this.scene = scene;
        this.push_template = push_template;
        this.mi_regid = mi_regid;
        this.huawei_token = huawei_token;

    }

    /**
     * Primitive fields are always written, while arrays and strings are written only when
     * non-null. The strings default to empty, so they go out unless set to null.
     */
    public void writeTo(JceOutputStream _os) {
        if (null != this.UID) {
            _os.write(this.UID, 0);
        }

        if (null != this.devicetoken) {
            _os.write(this.devicetoken, 1);
        }

        _os.write(this.onoff, 2);

        _os.write(this.dnd, 3);

        _os.write(this.dnd_begin, 4);

        _os.write(this.dnd_end, 5);

        if (null != this.sUID) {
            _os.write(this.sUID, 6);
        }

        _os.write(this.onoff_flag, 7);

        if (null != this.Wp8Uri) {
            _os.write(this.Wp8Uri, 8);
        }

        _os.write(this.scene, 9);

        if (null != this.push_template) {
            _os.write(this.push_template, 10);
        }


        if (null != this.mi_regid) {
            _os.write(this.mi_regid, 11);
        }

        if (null != this.huawei_token) {
            _os.write(this.huawei_token, 12);
        }

    }

    /**
     * Both byte-array templates are built once in static initializers, so readFrom passes them
     * straight to the stream without a null check.
     */
    static byte[] cache_UID;
    static {
        cache_UID = new byte[1];
        byte _tmp_cache_GTKEY_B20 = (byte) 0;
        cache_UID[0] = _tmp_cache_GTKEY_B20;
    }

    static byte[] cache_devicetoken;
    static {
        cache_devicetoken = new byte[1];
        byte _tmp_cache_GTKEY_B20 = (byte) 0;
        cache_devicetoken[0] = _tmp_cache_GTKEY_B20;
    }

    /**
     * Every tag is optional. For a missing primitive tag, the stream hands back the value passed
     * in, so the field keeps its current value; for example, onoff stays true and onoff_flag stays
     * 1 on a fresh instance.
     */
    public void readFrom(JceInputStream _is) {

        this.UID = (byte[]) _is.read(cache_UID, 0, false);

        this.devicetoken = (byte[]) _is.read(cache_devicetoken, 1, false);

        this.onoff = (boolean) _is.read(onoff, 2, false);

        this.dnd = (boolean) _is.read(dnd, 3, false);

        this.dnd_begin = (short) _is.read(dnd_begin, 4, false);

        this.dnd_end = (short) _is.read(dnd_end, 5, false);

        this.sUID = (String) _is.readString(6, false);

        this.onoff_flag = (int) _is.read(onoff_flag, 7, false);

        this.Wp8Uri = (String) _is.readString(8, false);

        this.scene = (short) _is.read(scene, 9, false);

        this.push_template = (String) _is.readString(10, false);


        this.mi_regid = (String) _is.readString(11, false);

        this.huawei_token = (String) _is.readString(12, false);
    }

}
