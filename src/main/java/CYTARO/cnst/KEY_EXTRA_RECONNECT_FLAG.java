/*
 * String key "reconnect" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_RECONNECT_FLAG {
	public static final String value = "reconnect";
}
