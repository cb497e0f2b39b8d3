/*
 * Stand-in for the Urban Airship push library's UAirship (not served): a plain stand-in that
 * keeps the application given to takeOff for the push classes.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class UAirship {

	private static UAirship sShared;

	private final Application mApplication;

	private UAirship(Application application) {
		mApplication = application;
	}

	public static void takeOff(Application application) {
		sShared = new UAirship(application);
		Log.i("UAirship", "takeOff: " + application.getPackageName());
	}

	public static UAirship shared() {
		return sShared;
	}

	public Context getApplicationContext() {
		return mApplication.getApplicationContext();
	}
}
