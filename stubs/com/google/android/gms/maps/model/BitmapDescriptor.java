/*
 * Stand-in for Google Maps (not served here): a marker's icon, kept as its drawable resource. The
 * stand-in MapView draws every marker as the same pin.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
