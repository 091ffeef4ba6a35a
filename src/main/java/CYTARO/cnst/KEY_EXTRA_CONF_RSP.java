/*
 * String key "conf_info_rsp" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_CONF_RSP {
	public static final String value = "conf_info_rsp";
}
