/*
 * Integer code 0x80 exposed through the interface's single value field.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_SID {
	/**
	 * SID
	 */
	public static final int value = 0x00000080;
}
