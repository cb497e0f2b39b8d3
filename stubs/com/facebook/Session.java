/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): a login session
 * kept in this process. There is no login screen: open() logs in at once with the basic
 * permission, requestNewPublishPermissions grants what it asks for at once, and every change of
 * state is passed straight to the session's status callbacks.
 */
package com.facebook;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** Logs in with the basic permission. */
	public void open() {
		permissions.add("basic_info");
		// Goes straight from CREATED to OPENED, while the SDK reports OPENING in between.
		setState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(SessionState newState) {
		state = newState;
		// A copy, since a callback may add or remove callbacks.
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
