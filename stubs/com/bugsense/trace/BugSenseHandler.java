/*
 * Stand-in for the BugSense crash-report library (not served): a plain stand-in. No reports are
 * sent; starting a session is only logged.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	/**
	 * The apiKey is ignored; the real library sends its reports under that key.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("BugSenseHandler", "session started for " + context.getPackageName());
	}
}
