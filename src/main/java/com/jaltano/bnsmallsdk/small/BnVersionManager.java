/*
 * Holds fixed version numbers for the SDK and its OS layer.
 */
package com.jaltano.bnsmallsdk.small;

public class BnVersionManager {
	public static final int sgVerision = 1;
	private static String gameVersion = "1.0";
	public static final String sdkVersion = "1.1.9.1";
	public static final String osSdkVersion = "1.0.0.0";
}
