/*
 * String key "acc_wanip" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_ACCWANIP {
	public static final String value = "acc_wanip";
}
