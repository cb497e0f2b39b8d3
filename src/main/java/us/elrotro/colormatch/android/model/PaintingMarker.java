/*
 * A marker at one point with a fixed 25 by 25 size, converted from dp to pixels with the
 * application context when it is built. setBounds builds a rectangle centred on a given position,
 * kept apart from the stored point.
 */
package us.elrotro.colormatch.android.model;

import android.graphics.PointF;
import android.graphics.Rect;

import us.elrotro.colormatch.android.HomeApplication;
import us.elrotro.colormatch.android.tools.Utils;

public class PaintingMarker {

	// --------------------------------- PRIVATE ---------------------------------
	private final int HEIGHT = 25;
	private final int WIDTH = 25;

	private PointF mPoint;
	private Rect mRect;
	private int mWidth, mHeight;

	// --------------------------------- COSTRUCTORS ---------------------------------
	public PaintingMarker(float inX, float inY) {
		mPoint = new PointF(inX, inY);

		// The pixel sizes are fixed at construction and are not recomputed later.
		mHeight = Utils.dpToPixels(HomeApplication.getAppContext(), HEIGHT);
		mWidth = Utils.dpToPixels(HomeApplication.getAppContext(), WIDTH);
	}

	// --------------------------------- GETTER AND SETTERS ---------------------------------
	public PointF getPoint() {
		return mPoint;
	}

	/**
	 * Null until setBounds has been called.
	 */
	public Rect getBoundsRect() {
		return mRect;
	}

	/**
	 * Half sizes use integer division. Example: a width of 51 px halves to 25, so at x = 100 the
	 * rectangle spans 75 to 125.
	 */
	public void setBounds(float inX, float inY) {
		mRect = new Rect((int) (inX - mWidth / 2), (int) (inY - mHeight / 2), (int) (inX + mWidth / 2),
				(int) (inY + mHeight / 2));
	}

}
