/*
 * Integer code zero exposed through the interface's single value field.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_NULL {
	/**
	 * 空token
	 */
	public static final int value = 0x00000000;
}
