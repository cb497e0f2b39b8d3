/*
 * Draws a picture over filled outline shapes and lets the user color them by tapping. Shapes and
 * markers hold points relative to the image, and on each PhotoViewAttacher matrix change they are
 * mapped onto the displayed image rect. A tap with an active color assigns that color to the
 * tapped shape's color category, and every shape of that category is then filled beneath the image
 * in onDraw. Marker pins are drawn only while an active color is set, and makeBitmapWithSize
 * renders the same fills, the image and a logo into a new bitmap.
 */
package us.elrotro.colormatch.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.PaintingMarker;
import us.elrotro.colormatch.android.model.PaintingObject;
import us.elrotro.colormatch.android.model.PaintingShape;

public class PaintingImageView extends ImageView implements PhotoViewAttacher.OnMatrixChangedListener,
		PhotoViewAttacher.OnPhotoTapListener {

	private Context context;
	private ArrayList<PaintingShape> mShapes;
	private ArrayList<PaintingMarker> mMarkers;

	private RectF mRect;
	private Paint testPaint, fillPaint;
	private PointF testPoint, testPointToDraw;
	/**
	 * Maps a color category to its chosen color; all shapes with the same category share one
	 * entry.
	 */
	private HashMap<String, Integer> mColors;
	/**
	 * 0 means no active color, so fully transparent black cannot be chosen as one.
	 */
	private int mActivColor = 0;

	private Drawable markerDrawable;

	public PaintingImageView(Context context) {
		super(context);
		this.context = context;
		prepare();
	}

	public PaintingImageView(Context context, int displayWidth) {
		super(context);
		this.context = context;
		prepare();

	}

	public PaintingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare();
	}

	public PaintingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		prepare();
	}

	private void prepare() {
		mRect = new RectF(0, 0, 0, 0);

		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		testPaint = new Paint();
		testPaint.setStyle(Paint.Style.FILL);
		testPaint.setColor(Color.BLACK);
		testPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		mShapes = new ArrayList<PaintingShape>();
		mColors = new HashMap<String, Integer>();
		testPoint = new PointF();
		testPointToDraw = new PointF();

		markerDrawable = context.getResources().getDrawable(R.drawable.pin_malowanie);
	}

	/**
	 * The lists are used as given; mMarkers stays null until this is called, and updateMarkers
	 * iterates it.
	 */
	public void setPaintingData(PaintingObject object) {
		this.mShapes = object.getShapes();
		this.mMarkers = object.getMarkers();
	}

	public void setColorsList(HashMap<String, Integer> colors) {
		// Replaces the map, so later taps write into the caller's map.
		this.mColors = colors;
	}

	// maps the shapes' relative points onto the current displayed image rect
	private void updateShapes(float startX, float startY, float x, float y) {
		// A relative point p becomes (startX + p.x * x, startY + p.y * y); with the rect at left
		// 10, top 20 and 400 by 300, the point (0.5, 0.25) lands at (210, 95). Each path is
		// rebuilt, starting at the first point and joining the rest with lines.
		testPointToDraw.x = startX + (testPoint.x * x);
		testPointToDraw.y = startY + (testPoint.y * y);

		for (PaintingShape shape : mShapes) {

			
			Path path = new Path();
			boolean move = true;
			for (PointF p : shape.getAllPoints()) {
				if (move) {
					path.moveTo(startX + (p.x * x), startY + (p.y * y));
					move = false;
				} else {
					path.lineTo(startX + (p.x * x), startY + (p.y * y));
				}
			}
			shape.setPath(path);
		}
	}

	private void updateMarkers(float startX, float startY, float x, float y) {
		// Places each marker at its relative point, scaled the same way as the shapes.
		for (PaintingMarker marker : mMarkers) {
			PointF point = marker.getPoint();
			marker.setBounds(startX + (point.x * x), startY + (point.y * y));
		}
	}

	@Override
	public void onMatrixChanged(RectF rect) {
		// Kept so onPhotoTap maps tap points with the latest displayed rect.
		this.mRect = rect;
		updateShapes(rect.left, rect.top, rect.width(), rect.height());
		updateMarkers(rect.left, rect.top, rect.width(), rect.height());

	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		Log.v("PHOTO_TAP", "x: " + x + " ," + "y: " + y);
		testPoint.x = x;
		testPoint.y = y;
		testPointToDraw.x = mRect.left + (testPoint.x * mRect.width());
		testPointToDraw.y = mRect.top + (testPoint.y * mRect.height());

		// Only the first clickable shape in list order that contains the point counts, and its
		// category, not the shape alone, receives the color.
		String key = checkTappedArea(x, y);
		if (key != null && mActivColor != 0)
			mColors.put(key, mActivColor);

		invalidate();
	}

	private String checkTappedArea(float x, float y) {
		for (PaintingShape p : mShapes) {
			if (p.isClickable()) {
				if (p.contains(x, y)) {
					return p.getColorCategory();
				}
			}
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills go down before the image, so they show only where the image is transparent.
		for (PaintingShape p : mShapes) {
			if (p.getColorCategory() != null && mColors.get(p.getColorCategory()) != null) {
				fillPaint.setColor(mColors.get(p.getColorCategory()));
				canvas.drawPath(p.getPath(), fillPaint);
			}
		}
		super.onDraw(canvas);

		// Marker pins appear only while a color is active.
		if (mActivColor != 0) {
			for (PaintingMarker m : mMarkers) {
				if (m.getBoundsRect() != null) {
					markerDrawable.setBounds(m.getBoundsRect());
					markerDrawable.draw(canvas);
				}
			}
		}
	}

	public void setActiveColor(int color) {
		mActivColor = color;
		invalidate();
	}

	public void clearActiveColor() {
		mActivColor = 0;
		invalidate();
	}

	public HashMap<String, Integer> getAllColorsUsedInPicture() {
		// Returns the map the view draws from, not a copy.
		return mColors;
	}

	public Bitmap makeBitmapWithSize(int size) {
		// The displayed drawable must be a BitmapDrawable for this cast.
		BitmapDrawable imageDarwable = (BitmapDrawable) getDrawable();
		BitmapDrawable logoDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_sniezki_do_zdjecia);
		Bitmap logo = logoDrawable.getBitmap();
		
		int newWidth, newHeight;
		int width = imageDarwable.getBitmap().getWidth(), height = imageDarwable.getBitmap().getHeight();
		// The longer side becomes size and the other keeps the aspect ratio, truncated, so a 1200
		// by 800 image at size 600 gives 600 by 400.
		if(width >= height){
			newWidth = size;
			newHeight = (int) ((float)height/(float)width * size);
		}else{
			newHeight = size;
			newWidth = (int) ((float)width/(float)height * size);
		}
		
		
		Bitmap image = Bitmap.createScaledBitmap(imageDarwable.getBitmap(), newWidth, newHeight, true);
		Bitmap resultBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(resultBitmap);
		// setPath is called on these copies, not on the displayed shapes, whose paths stay in
		// screen coordinates.
		ArrayList<PaintingShape> mShapesCopy = new ArrayList<PaintingShape>();
		for(PaintingShape shape : mShapes){
			mShapesCopy.add(new PaintingShape(shape));
		}
		
		for(PaintingShape shape : mShapesCopy){
			Path path = new Path();
			boolean move = true;
			for (PointF p : shape.getAllPoints()) {
				if (move) {
					// No offset is added, since the output bitmap starts at the image's top-left
					// corner.
					path.moveTo(p.x * newWidth, p.y * newHeight);
					move = false;
				} else {
					path.lineTo(p.x *newWidth, p.y * newHeight);
				}
			}
			shape.setPath(path);
			
		}
		
		for (PaintingShape p : mShapesCopy) {
			if (p.getColorCategory() != null && mColors.get(p.getColorCategory()) != null) {
				fillPaint.setColor(mColors.get(p.getColorCategory()));
				canvas.drawPath(p.getPath(), fillPaint);
			}
		}
		// The image goes over the fills, then the logo sits flush with the bottom-right corner.
		canvas.drawBitmap(image, 0, 0, new Paint());
		canvas.drawBitmap(logo, newWidth - logo.getWidth(), newHeight - logo.getHeight(), new Paint());
		
		// createScaledBitmap returns the shown bitmap itself when the size already matches.
		if (image != imageDarwable.getBitmap()) {
			image.recycle();
		}
		return resultBitmap;
	}
}
