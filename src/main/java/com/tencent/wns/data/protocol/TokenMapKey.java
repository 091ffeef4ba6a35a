package com.tencent.wns.data.protocol;

import CYTARO.cnst.ENUM_TOKEN_MAP_OPENID_KEY;

/**
 * QmfTokenInfo扩展map的键
 */
public enum TokenMapKey {
    TOKEN_MAP_OPENID_KEY(ENUM_TOKEN_MAP_OPENID_KEY.value),
    /**
     * 登录方式(token类型)；协议常量里没有这个键，取OPENID(1)、ACCESS_TOKEN(2)之后的3
     */
    TOKEN_MAP_LOGIN_TYPE_KEY(3);

    private final int value;

    TokenMapKey(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
