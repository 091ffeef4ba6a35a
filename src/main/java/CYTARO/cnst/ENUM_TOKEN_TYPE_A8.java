/*
 * Integer code 0x20 exposed through the interface's single value field.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_A8 {
	public static final int value = 0x00000020;
}
