/*
 * Stand-in for Google Maps (not served here): a marker added to a GoogleMap, with the id the map
 * gave it and what its MarkerOptions set.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private final String id;
	private final MarkerOptions options;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}
}
