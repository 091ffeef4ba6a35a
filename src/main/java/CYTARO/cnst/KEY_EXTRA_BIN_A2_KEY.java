/*
 * String key "bin_a2_key" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_BIN_A2_KEY {
	public static final String value = "bin_a2_key";
}
