/*
 * Integer code 0xC0 exposed through the interface's single value field.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_REFRESHTOKEN_WEIXIN {
	/**
	 * 微信方的token_type_refreshtoken_QQ
	 */
	public static final int value = 0x000000C0;
}
