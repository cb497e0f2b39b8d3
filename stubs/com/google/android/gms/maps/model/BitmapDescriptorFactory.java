/*
 * Stand-in for Google Maps (not served here): makes marker icons.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	/**
	 * resourceId is not kept.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
