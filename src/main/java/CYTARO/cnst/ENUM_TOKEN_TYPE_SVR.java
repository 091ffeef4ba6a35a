/*
 * Integer code 0x2, the same number as ENUM_TOKEN_MAP_ACCESS_TOKEN's value.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_SVR {
	public static final int value = 0x00000002;
}
