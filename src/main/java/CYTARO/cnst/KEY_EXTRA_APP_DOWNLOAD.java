/*
 * String key "app_dl_url" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_APP_DOWNLOAD {
	public static final String value = "app_dl_url";
}
