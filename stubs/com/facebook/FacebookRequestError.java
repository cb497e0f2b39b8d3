/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): why a request
 * failed.
 */
package com.facebook;

public class FacebookRequestError {

	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
