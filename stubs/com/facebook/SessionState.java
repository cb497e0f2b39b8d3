/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): the states a
 * Session goes through.
 */
package com.facebook;

/**
 * Lacks the SDK's OPENING, CREATED_TOKEN_LOADED and CLOSED_LOGIN_FAILED states.
 */
public enum SessionState {
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
