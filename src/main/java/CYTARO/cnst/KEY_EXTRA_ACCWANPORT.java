/*
 * String key "acc_wanport" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_ACCWANPORT {
	public static final String value = "acc_wanport";
}
