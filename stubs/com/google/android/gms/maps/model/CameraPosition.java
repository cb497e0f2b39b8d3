/*
 * Stand-in for Google Maps (not served here): where the map looks, the point at the centre of the
 * MapView and the zoom level.
 */
package com.google.android.gms.maps.model;

/**
 * Has no tilt or bearing, unlike the library's CameraPosition.
 */
public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
