/*
 * String key "iconic" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_PUSH_TEMPLATE_ICONIC {
	public static final String value = "iconic";
}
