/*
 * Stand-in for Google Maps (not served here): the map of one MapView. It keeps the camera and the
 * markers, and its MapView draws them. Camera moves happen at once (animateCamera does not
 * animate) and are reported to the OnCameraChangeListener. A tap on a pin goes straight to the
 * OnInfoWindowClickListener with that marker.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

	public interface OnCameraChangeListener {
		public void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		public void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		public void onFinish();

		public void onCancel();
	}

	private final MapView view;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	final ArrayList<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId = 0;
	boolean myLocationEnabled = false;
	private OnCameraChangeListener onCameraChangeListener;
	OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		view.invalidate();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			// onFinish runs before animateCamera returns, while the library calls it when the
			// animation ends.
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/** Shows the device's last known location as a dot. */
	public void setMyLocationEnabled(boolean enabled) {
		// Only the flag is stored and a redraw is asked for: MapView draws no location dot, while
		// the library shows the device's location.
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}
}
