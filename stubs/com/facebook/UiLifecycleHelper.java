/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): ties a screen's
 * status callback to the active Session while the screen is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;
	private Session session;

	/**
	 * The activity is ignored here, unlike the SDK, which keeps it.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	/** Makes a new (not yet opened) active session when there is none. */
	public void onCreate(Bundle savedInstanceState) {
		// savedInstanceState is ignored, while the SDK restores a saved session from it.
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
	}

	public void onResume() {
		session = Session.getActiveSession();
		if (session != null && callback != null) {
			session.addCallback(callback);
		}
	}

	public void onPause() {
		if (session != null && callback != null) {
			session.removeCallback(callback);
		}
		session = null;
	}

	/** The stand-in starts no login screen, so no result belongs to the session. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** The active session lives as long as the process; there is nothing to save. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
