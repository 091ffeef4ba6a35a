/*
 * Integer code 0x60, which equals ENUM_TOKEN_TYPE_A2 OR ENUM_TOKEN_TYPE_A8 bitwise.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_PHONE_A2 {
	/**
	 * 手机号登录
	 */
	public static final int value = 0x00000060;
}
