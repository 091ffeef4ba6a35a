/*
 * String key "cycle" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_PUSH_TEMPLATE_CYCLE {
	public static final String value = "cycle";
}
