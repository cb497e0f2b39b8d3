/*
 * Stand-in for Google Maps (not served here): what a new marker gets, set builder style.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** The stand-in map shows no info window, so the snippet is not kept. */
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	/** Every pin is drawn the same, so the icon is not kept. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
