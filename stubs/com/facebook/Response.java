/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): the answer to a
 * Request; getError() is null when it succeeded.
 */
package com.facebook;

/**
 * Carries no graph object, unlike the SDK's Response.
 */
public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
