/*
 * String key "busiCompCtl" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_BUSICOMPCONTROL {
	public static final String value = "busiCompCtl";
}
