/*
 * String key "os" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_DEVICEINFO_OS {
	public static final String value = "os";
}
