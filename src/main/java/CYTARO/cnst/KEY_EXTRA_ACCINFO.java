/*
 * String key "accinfo" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_ACCINFO {
	public static final String value = "accinfo";
}
