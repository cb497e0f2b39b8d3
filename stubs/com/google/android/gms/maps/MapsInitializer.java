/*
 * Stand-in for Google Maps (not served here): the stand-in factories need no service, so there is
 * nothing to prepare and it never throws.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {

	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
