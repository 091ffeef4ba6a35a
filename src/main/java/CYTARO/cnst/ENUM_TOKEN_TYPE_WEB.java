/*
 * Integer code 0x1, the same number as ENUM_TOKEN_MAP_OPENID_KEY's value.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_WEB {
	/**
	 * 与web页面交互使用的token
	 */
	public static final int value = 0x00000001;
}
