/*
 * Integer code 0x4 exposed through the interface's single value field.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_LSKEY {
	/**
	 * lskey相关
	 */
	public static final int value = 0x00000004;
}
