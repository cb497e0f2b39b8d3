/*
 * Holds a painting's shapes and markers; the getters never return null.
 */
package us.elrotro.colormatch.android.model;

import java.util.ArrayList;

public class PaintingObject {

	private ArrayList<PaintingShape> shapes;
	private ArrayList<PaintingMarker> markers;

	public PaintingObject() {

	}

	/**
	 * When nothing is set, each call returns a new empty list, so items added to it are not kept;
	 * call setShapes first.
	 */
	public ArrayList<PaintingShape> getShapes() {
		return shapes != null ? shapes : new ArrayList<PaintingShape>();
	}

	public void setShapes(ArrayList<PaintingShape> shapes) {
		this.shapes = shapes;
	}

	/**
	 * Same fallback as getShapes: unset markers give a fresh, unstored list.
	 */
	public ArrayList<PaintingMarker> getMarkers() {
		return markers != null ? markers : new ArrayList<PaintingMarker>();
	}

	public void setMarkers(ArrayList<PaintingMarker> markers) {
		this.markers = markers;
	}

}
