/*
 * A mutable holder of three public string fields, with no behavior.
 */
package com.tencent.wns.data;

public class WtFastLoginAccInfo {

	public String adUrl;
	public String iconUrl;
	public String profileUrl;
}
