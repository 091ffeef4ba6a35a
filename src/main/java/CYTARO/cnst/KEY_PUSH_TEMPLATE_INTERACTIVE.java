/*
 * String key "interactive" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_PUSH_TEMPLATE_INTERACTIVE {
	public static final String value = "interactive";
}
