package com.pelrorix.utils;

/**
 * A checked failure to read or find a JSON value.
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
