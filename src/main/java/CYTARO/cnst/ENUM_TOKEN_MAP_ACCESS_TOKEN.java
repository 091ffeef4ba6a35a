/*
 * Integer code 0x2 exposed as value; ENUM_TOKEN_TYPE_SVR holds the same number.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_MAP_ACCESS_TOKEN {
	public static final int value = 0x00000002;
}
