/*
 * Stand-in for the Urban Airship push library's PushPreferences (not served): a plain stand-in.
 * The push id (APID) is a random UUID made on first use and kept in SharedPreferences.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushPreferences {

	private static final String PREFS_NAME = "com.urbanairship.push";
	private static final String KEY_PUSH_ID = "apid";

	private final SharedPreferences mPrefs;

	PushPreferences(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getPushId() {
		String id = mPrefs.getString(KEY_PUSH_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			mPrefs.edit().putString(KEY_PUSH_ID, id).commit();
		}
		return id;
	}
}
