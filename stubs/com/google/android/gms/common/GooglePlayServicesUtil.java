/*
 * Stand-in for Google Play services (not served here): the services are these stand-ins, which are
 * always present, so every check reports SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * A plain alert naming the status. The real library's dialog offers a fix started with
	 * requestCode; there is nothing to fix here.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Usługi Google Play są niedostępne (kod " + errorCode + ").")
				.setPositiveButton("OK", null)
				.create();
	}
}
