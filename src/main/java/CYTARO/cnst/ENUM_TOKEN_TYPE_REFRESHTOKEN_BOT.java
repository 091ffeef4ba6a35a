/*
 * Integer code 0xF0 exposed through the interface's single value field.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_REFRESHTOKEN_BOT {
	/**
	 * 机器人token_type_refreshtoken_QQ
	 */
	public static final int value = 0x000000F0;
}
