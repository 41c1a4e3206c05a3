/*
 * Checked exception thrown when an updater cannot obtain or start its system service.
 */
package com.pelrorix.sensor;

public class UpdateServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpdateServiceException(String message) {
		super(message);
	}
}
