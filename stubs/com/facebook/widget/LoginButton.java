/*
 * Stand-in for the Facebook SDK (sign-in and upload service, not served here): the login button.
 * A click opens the active Session (which UiLifecycleHelper made); the session passes the change
 * to its status callbacks.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always calls open(), even on an open session, whereas the SDK's button offers to
				// log out of an open one.
				Session.getActiveSession().open();
			}
		});
	}

	/** The stand-in opens no login screen, so no result needs to reach the fragment. */
	public void setFragment(Fragment fragment) {
	}
}
