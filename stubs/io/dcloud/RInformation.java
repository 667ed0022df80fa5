/*
 * Stand-in for the HTML5 runtime's RInformation (io.dcloud, not served by any registry here):
 * only the constant that the plugins read.
 */
package io.dcloud;

public class RInformation {
	/** The WeChat app's package name. */
	public static final String WX_PAGE_NAME = "com.tencent.mm";
}
