/*
 * String key "conf_info_req" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_CONF_REQ {
	public static final String value = "conf_info_req";
}
