/*
 * String key "wns_sdk_version" exposed as the interface's single constant value.
 */
package CYTARO.cnst;

public interface KEY_EXTRA_SDK_VERSION {
    public static final String value = "wns_sdk_version";
}
