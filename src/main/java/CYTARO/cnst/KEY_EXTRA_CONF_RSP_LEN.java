/*
 * String key "conf_info_rsp_len" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_CONF_RSP_LEN {
	public static final String value = "conf_info_rsp_len";
}
