/*
 * Stand-in for Google Maps (not served here): a marker's icon. The stand-in MapView draws every
 * marker as the same pin, so it keeps nothing.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
