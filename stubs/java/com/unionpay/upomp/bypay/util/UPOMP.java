/*
 * Stand-in for the UnionPay payment plugin SDK (no registry serves it): only what PayDemo calls.
 * A billing stand-in: no payment is ever made through it, so the pay result is always unpaid.
 */
package com.unionpay.upomp.bypay.util;

public class UPOMP {
	public static final String UNPAID = "unpaid";

	/** The SDK is set up for a package, so Utils.setPackageName must come first. */
	public static void init() {
		if (null == Utils.packageName) {
			throw new IllegalStateException("Utils.setPackageName was not called");
		}
	}

	public static String getPayResult() {
		return UNPAID;
	}
}
