/*
 * Integer code 0x1 exposed as value, equal to ENUM_TOKEN_TYPE_WEB's value.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_MAP_OPENID_KEY {
	/**
	 * OPENID
	 */
	public static final int value = 0x00000001;
}
