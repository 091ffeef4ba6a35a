/*
 * String key "cmd_ipcred_domain" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_IPCRED_DOMAIN {
	public static final String value = "cmd_ipcred_domain";
}
