package com.tencent.wns.data.protocol;

import CYTARO.cnst.ENUM_TOKEN_TYPE_NULL;
import CYTARO.cnst.ENUM_TOKEN_TYPE_REFRESHTOKEN_QQ;
import CYTARO.cnst.ENUM_TOKEN_TYPE_REFRESHTOKEN_WEIXIN;

/**
 * QmfTokenInfo的token类型
 */
public enum TokenType {
    EMPTY(ENUM_TOKEN_TYPE_NULL.value),
    REFRESHTOKEN_WECHAT(ENUM_TOKEN_TYPE_REFRESHTOKEN_WEIXIN.value),
    REFRESHTOKEN_QQ(ENUM_TOKEN_TYPE_REFRESHTOKEN_QQ.value);

    private final int value;

    TokenType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
