/*
 * A checked exception for the api layer, carrying either a message or a wrapped cause such as an
 * IOException or JSONException.
 */
package com.bravodex.turboradio.qzfm904.common;

public class TRException extends Exception {
	public TRException(String message) {
		super(message);
	}

	public TRException(Throwable cause) {
		super(cause);
	}
}
