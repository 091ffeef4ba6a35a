/*
 * String key "clog" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_CLOG {
	public static final String value = "clog";
}
