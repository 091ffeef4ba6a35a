/*
 * Holds the reply that maps a business id to a registered openid, uid and login secrets, and moves
 * it to and from the Jce tagged binary format. writeTo puts each field under a fixed tag and skips
 * null references. readFrom reads the same tags back, all as optional, so a missing primitive tag
 * keeps the value the field already held. The static cache_ objects are type prototypes that tell
 * the decoder which struct or array to build for tags 6, 7 and 8.
 */
package com.tencent.wns.jce.LANRITIX;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 根据bussid获取已注册好的openid以及与之对应的uid、seckey等登录信息 rsp
 */
public final class WnsCmdGetUidByBusiIdRsp extends JceStruct
{

	//0:未注册 1:已注册 -1:未知
	public int isRegister = -1;

	public String openid = "";

	public String uid = "";

	//刷新token
	public String refreshtoken = "";

	//密钥的有效期秒
	public long expire_time = 0;

	//新的登陆信息
	public WnsCmdLoginRsp secret_key = null;

	public UserInfo stUserInfo = null;

	public byte[] extra = null;

	//access token
	public String accesstoken = "";

	//access token 过期时间
	public long accesstoken_expire = 0;

	public WnsCmdGetUidByBusiIdRsp()
    {
	}
	
	public WnsCmdGetUidByBusiIdRsp(final int isRegister, final String openid, final String uid, final String refreshtoken, final long expire_time, final WnsCmdLoginRsp secret_key, final UserInfo stUserInfo, final byte[] extra, final String accesstoken, final long accesstoken_expire)
    {
		this.isRegister = isRegister;
		this.openid = openid;
		this.uid = uid;
		this.refreshtoken = refreshtoken;
		this.expire_time = expire_time;
		this.secret_key = secret_key;
		this.stUserInfo = stUserInfo;
		this.extra = extra;
		this.accesstoken = accesstoken;
		this.accesstoken_expire = accesstoken_expire;
	}

	@Override
	public void writeTo(JceOutputStream _os)
    {
		// The tags skip 2: openid uses 1 and uid uses 3. readFrom must use exactly the same
		// numbers, or values land in the wrong fields.
		_os.write(isRegister, 0);
		if (null != openid)
        {
			_os.write(openid, 1);
		}
		if (null != uid)
        {
			_os.write(uid, 3);
		}
		if (null != refreshtoken)
        {
			_os.write(refreshtoken, 4);
		}
		_os.write(expire_time, 5);
		if (null != secret_key)
        {
			_os.write(secret_key, 6);
		}
		if (null != stUserInfo)
        {
			_os.write(stUserInfo, 7);
		}
		if (null != extra)
        {
			_os.write(extra, 8);
		}
		if (null != accesstoken)
        {
			_os.write(accesstoken, 9);
		}
		_os.write(accesstoken_expire, 10);
	}

	/**
	 * Shared by every instance and handed to readFrom as type hints for the nested structs at tags
	 * 6 and 7.
	 */
	static WnsCmdLoginRsp cache_secret_key = new WnsCmdLoginRsp();
	static UserInfo cache_stUserInfo = new UserInfo();
	static byte[] cache_extra;
	
	static 
	{
		// A one-element array is enough to mark tag 8 as a byte array for the decoder.
		cache_extra = new byte[1];
		cache_extra[0] = 0;
	}
	
	@Override
	public void readFrom(JceInputStream _is)
    {
		isRegister = _is.read(isRegister, 0, false);
		openid = _is.readString(1, false);
		uid = _is.readString(3, false);
		refreshtoken = _is.readString(4, false);
		expire_time = _is.read(expire_time, 5, false);
		secret_key = (WnsCmdLoginRsp) _is.read(cache_secret_key, 6, false);
		stUserInfo = (UserInfo) _is.read(cache_stUserInfo, 7, false);
		extra = (byte[])_is.read(cache_extra, 8, false);
		accesstoken = _is.readString(9, false);
		accesstoken_expire = _is.read(accesstoken_expire, 10, false);
	}

}
