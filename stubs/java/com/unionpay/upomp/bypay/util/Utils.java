/*
 * Stand-in for the UnionPay payment plugin SDK (no registry serves it): only what PayDemo calls.
 * It keeps the package name that the SDK is set up for.
 */
package com.unionpay.upomp.bypay.util;

public class Utils {
	static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}
}
