/*
 * String key "model" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_DEVICEINFO_MODEL {
	public static final String value = "model";
}
