/*
 * A polygon region made of a vertex list, a separately set Path, a color category and a clickable
 * flag. contains copies the vertices into reusable scratch arrays and runs the even-odd
 * ray-casting test in pnpoly. The Path is not built from the points; callers set it themselves.
 */
package us.elrotro.colormatch.android.model;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class PaintingShape {

	// --------------------------------- MEMBER ---------------------------------
	private Path mPath;
	private String colorCategory;
	private ArrayList<PointF> points;
	private boolean isClickable;

	/**
	 * Scratch arrays reused by every call to contains, each sized 100.
	 */
	private float[] pointsX, pointsY;

	// --------------------------------- CONSTRUCTORS ---------------------------------
	public PaintingShape() {
		points = new ArrayList<PointF>();
		isClickable = true;
		pointsX = new float[100];
		pointsY = new float[100];
	}

	/**
	 * Copies the point list (the PointF objects are shared), the category and the clickable flag;
	 * the Path is not copied.
	 */
	public PaintingShape(PaintingShape inShape) {
		this();
		points.addAll(inShape.getAllPoints());
		colorCategory = inShape.getColorCategory();
		isClickable = inShape.isClickable();
	}

	// --------------------------------- GETTERS AND SETTERS ---------------------------------
	public void setPath(Path inPath) {
		mPath = inPath;
	}

	public Path getPath() {
		return mPath;
	}

	public void setColorCategory(String inColor) {
		colorCategory = inColor;
	}

	public String getColorCategory() {
		return colorCategory;
	}

	public void addPoint(float inX, float inY) {
		points.add(new PointF(inX, inY));
	}

	public void clearPoints() {
		points.clear();
	}

	public ArrayList<PointF> getAllPoints() {
		return points;
	}

	public boolean isClickable() {
		return isClickable;
	}

	public void setClickable(boolean inIsClickable) {
		isClickable = inIsClickable;
	}

	// --------------------------------- OTHER METHODS ---------------------------------
	public boolean contains(float inX, float inY) {
		int counter = 0;
		for (PointF point : points) {
			pointsX[counter] = point.x;
			pointsY[counter] = point.y;
			counter++;
		}

		return pnpoly(points.size(), pointsX, pointsY, inX, inY);
	}

	/**
	 * For each edge (j, i) that crosses the horizontal line y = testy, works out where it crosses
	 * and toggles c when the test point lies to its left; an odd count means inside. The crossing
	 * check guarantees the two y values differ, so the division is never by zero. Example: the
	 * square (0,0),(10,0),(10,10),(0,10) with point (5,5) crosses at x = 0 and x = 10, and only 5
	 * < 10 toggles, so the result is true. With zero vertices the result is false.
	 */
	public boolean pnpoly(int nvert, float[] vertx, float[] verty, float testx, float testy) {
		int i, j;
		boolean c = false;
		for (i = 0, j = nvert - 1; i < nvert; j = i++) {
			if (((verty[i] > testy) != (verty[j] > testy))
					&& (testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i])) {
				c = !c;
			}
		}

		return c;
	}
}
