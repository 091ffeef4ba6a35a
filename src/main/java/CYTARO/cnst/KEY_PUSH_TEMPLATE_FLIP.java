/*
 * String key "flip" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_PUSH_TEMPLATE_FLIP {
	public static final String value = "flip";
}
