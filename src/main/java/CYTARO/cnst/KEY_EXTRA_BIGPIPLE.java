/*
 * String key "bigpiple" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_BIGPIPLE {
	public static final String value = "bigpiple";
}
