/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): why a request
 * failed.
 */
package com.facebook;

/**
 * Holds no error code or message, unlike the SDK's class.
 */
public class FacebookRequestError {

	FacebookRequestError() {
	}
}
