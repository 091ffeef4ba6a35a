/*
 * String key "position" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_PUSH_POSI {
	public static final String value = "position";
}
