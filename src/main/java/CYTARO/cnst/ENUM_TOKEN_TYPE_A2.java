/*
 * Integer code 0x40 exposed through the interface's single value field.
 */
package CYTARO.cnst;

public interface ENUM_TOKEN_TYPE_A2 {
	public static final int value = 0x00000040;
}
