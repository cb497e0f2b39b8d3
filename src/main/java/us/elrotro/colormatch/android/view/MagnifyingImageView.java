/*
 * Shows an image with a color filter built from saturation, brightness and contrast, and while a
 * finger is down draws a circular magnifier above the touch point. The magnifier and the color
 * sampling both read from a bitmap set through setDrawingCacheExternal, using touch coordinates
 * directly as pixel coordinates of that bitmap; until it is set, touches show nothing. Each
 * accepted down or move crops a square around the finger, doubles it, averages a 3×3 pixel block
 * and reports that color to the listener. onDraw then cuts the crop to a circle with an oval mask
 * and overlays the glass drawable, and lifting or cancelling hides it all again.
 */
package us.elrotro.colormatch.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.tools.CustomMatrix;
import us.elrotro.colormatch.android.tools.Utils;

public class MagnifyingImageView extends ImageView {

	private Context context;

	/**
	 * DST_IN keeps the destination only where the source is opaque, which onDraw uses to cut the
	 * crop to the oval in mDstB.
	 */
	private static final Xfermode[] sModes = {
			new PorterDuffXfermode(PorterDuff.Mode.DST_IN), };
	/**
	 * Oval mask of PREVIEW_SIZE * 2 square, the same size as the doubled crop; only its alpha
	 * matters under DST_IN.
	 */
	private Bitmap mDstB;

	/**
	 * Last accepted touch point, unclamped, so the lens follows the finger even where the crop is
	 * held at the bitmap edge.
	 */
	private float mX, mY;
	private Paint mPaintPorter;
	private int[] pixels;

	// preview size
	private int PREVIEW_SIZE;
	/**
	 * Half-size of the glass drawable, 7dp larger than PREVIEW_SIZE, so the glass reaches past the
	 * lens circle.
	 */
	private int PREVIEW_SIZE_BITMAP;

	private boolean showMagnifyingView = false;

	private ColorMatrix matrixTemp;
	private CustomMatrix mCustomMatrix;
	private int saturationValue, brightnessValue, contrastValue;
	private Bitmap mCacheBitmap, mCropBitmap;

	private OnColorChangeListener mListener;
	private Drawable glass;

	private Paint mPaintStroke;

	/**
	 * Minimum movement on either axis, 1dp, before a move refreshes the crop and the color.
	 */
	private float TOUCH_TOLERANCE;

	public interface OnColorChangeListener {
		/**
		 * Receives the averaged color as ARGB plus its red, green and blue parts, each 0 to 255.
		 */
		public void OnColorChange(int color, int red, int green, int blue);
	}

	public MagnifyingImageView(Context context) {
		super(context);
		this.context = context;
		prepare();
	}

	public MagnifyingImageView(Context context, int displayWidth) {
		super(context);
		this.context = context;
		prepare();

	}

	public MagnifyingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare();
	}

	public MagnifyingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		prepare();
	}

	private boolean isTouchable = true;

	private void prepare() {
		TOUCH_TOLERANCE = Utils.dpToPixels(context, 1);
		PREVIEW_SIZE = Utils.dpToPixels(context, 60);
		PREVIEW_SIZE_BITMAP = Utils.dpToPixels(context, 67);

		mPaintPorter = new Paint();
		mPaintPorter.setFilterBitmap(false);

		mPaintStroke = new Paint();
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(0);
		mPaintStroke.setColor(Color.BLACK);

		mDstB = makeDst(PREVIEW_SIZE * 2, PREVIEW_SIZE * 2);
		pixels = new int[9];

		matrixTemp = new ColorMatrix();
		mCustomMatrix = new CustomMatrix();

		glass = context.getResources().getDrawable(R.drawable.lupa);

	}

	public void setOnColorChangeListener(OnColorChangeListener listener) {
		mListener = listener;
	}

	public void setTouchable(boolean isTouch) {
		this.isTouchable = isTouch;
	}

	/**
	 * Rebuilds the filter from all three current values, so setting one keeps the other two; it
	 * applies to the ImageView's drawable, not to the magnifier crop.
	 */
	public void setFilters() {
		matrixTemp.set(mCustomMatrix.setFilters(brightnessValue, contrastValue,
				saturationValue));
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrixTemp);
		setColorFilter(cf);
	}

	public void setSaturation(int value) {
		this.saturationValue = value;
		setFilters();
	}

	public void setBrightness(int value) {
		this.brightnessValue = value;
		setFilters();
	}

	public void setContrast(int value) {
		this.contrastValue = value;
		setFilters();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);

			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touch_up();
			invalidate();
			break;
		}

		// Consuming every event, even when not touchable, keeps the following move and up events
		// coming to this view.
		return true;
	}

	public void setDrawingCacheExternal(Bitmap b) {
		mCacheBitmap = b;
	}

	private void touch_start(float x, float y) {
		if (isTouchable) {
			mX = x;
			mY = y;
			// The lens is shown only when there is a bitmap to crop from.
			showMagnifyingView = mCacheBitmap != null;
			if (mCacheBitmap != null) {

				// Clamping the center keeps the square inside the bitmap; with PREVIEW_SIZE 120px,
				// half is 60, so a touch at x = 10 crops from x = 0 and one at width - 5 crops
				// from width - 120.
				if (x < PREVIEW_SIZE / 2)
					x = PREVIEW_SIZE / 2;
				if (y < PREVIEW_SIZE / 2)
					y = PREVIEW_SIZE / 2;
				if (x > mCacheBitmap.getWidth() - PREVIEW_SIZE / 2)
					x = mCacheBitmap.getWidth() - PREVIEW_SIZE / 2;
				if (y > mCacheBitmap.getHeight() - PREVIEW_SIZE / 2)
					y = mCacheBitmap.getHeight() - PREVIEW_SIZE / 2;

				mCropBitmap = Bitmap.createBitmap(mCacheBitmap,
						(int) (x - PREVIEW_SIZE / 2),
						(int) (y - PREVIEW_SIZE / 2), PREVIEW_SIZE,
						PREVIEW_SIZE);

				// Scaling to PREVIEW_SIZE * 2 gives the 2x zoom and matches the mask size.
				mCropBitmap = Bitmap.createScaledBitmap(mCropBitmap,
						PREVIEW_SIZE * 2, PREVIEW_SIZE * 2, true);
				// Samples the 3×3 block centered on the clamped point, so x - 1 and y - 1 stay
				// inside the bitmap.
				mCacheBitmap.getPixels(pixels, 0, 3, (int) x - 1, (int) y - 1,
						3, 3);
				if (mListener != null) {
					int[] colors = countAvarageColors(pixels);
					mListener
							.OnColorChange(colors[0], colors[1], colors[2], colors[3]);
				}
			}
		}
	}

	private void touch_move(float x, float y) {
		if (isTouchable) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// mX and mY change only past this threshold, so a slow drag is measured against the
			// last accepted point rather than the last event.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mX = x;
				mY = y;

				if (mCacheBitmap != null) {

					if (x < PREVIEW_SIZE / 2)
						x = PREVIEW_SIZE / 2;
					if (y < PREVIEW_SIZE / 2)
						y = PREVIEW_SIZE / 2;
					if (x > mCacheBitmap.getWidth() - PREVIEW_SIZE / 2)
						x = mCacheBitmap.getWidth() - PREVIEW_SIZE / 2;
					if (y > mCacheBitmap.getHeight() - PREVIEW_SIZE / 2)
						y = mCacheBitmap.getHeight() - PREVIEW_SIZE / 2;

					mCropBitmap = Bitmap.createBitmap(mCacheBitmap,
							(int) (x - PREVIEW_SIZE / 2),
							(int) (y - PREVIEW_SIZE / 2), PREVIEW_SIZE,
							PREVIEW_SIZE);

					mCropBitmap = Bitmap.createScaledBitmap(mCropBitmap,
							PREVIEW_SIZE * 2, PREVIEW_SIZE * 2, true);
					mCacheBitmap.getPixels(pixels, 0, 3, (int) x - 1,
							(int) y - 1, 3, 3);
					if (mListener != null) {
						int[] colors = countAvarageColors(pixels);
						mListener
								.OnColorChange(colors[0], colors[1], colors[2], colors[3]);
					}
				}
			}
		}
	}

	// returns {averaged ARGB color, red, green, blue}
	private int[] countAvarageColors(int[] px) {
		// Channels are summed separately and divided with integer truncation, so red values
		// summing to 1150 over 9 pixels give 127.
		int alpha = 0, red = 0, green = 0, blue = 0;
		for (int i = 0; i < px.length; i++) {
			alpha += Color.alpha(px[i]);
			red += Color.red(px[i]);
			green += Color.green(px[i]);
			blue += Color.blue(px[i]);
		}
		alpha = alpha / px.length;
		red = red / px.length;
		green = green / px.length;
		blue = blue / px.length;
		int[] result = { Color.argb(alpha, red, green, blue), red, green, blue };
		return result;
	}

	private void touch_up() {
		showMagnifyingView = false;
	}

	static Bitmap makeDst(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFFFFCC44);
		c.drawOval(new RectF(0, 0, w * 1.f, h * 1.f), p);

		return bm;
	}

	static Bitmap makeSrc(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xFF66AAFF);
		c.drawRect(0, 0, w * 1.f, h * 1.f, p);

		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showMagnifyingView) {
			// The layer covers only the lens square, from 2.5 to 0.5 PREVIEW_SIZE above the
			// finger, so the DST_IN composite touches nothing else on the canvas.
			int sc = canvas.saveLayer(mX - PREVIEW_SIZE, mY - PREVIEW_SIZE
					* 2.5f, mX + PREVIEW_SIZE, mY - PREVIEW_SIZE * 0.5f, null,
					Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
							| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

			// clip the enlarged crop to a circle using the oval mask
			canvas.translate(mX - PREVIEW_SIZE, mY - PREVIEW_SIZE * 2.5f);
			// The crop has to be drawn before the mask, since DST_IN keeps what is already in the
			// layer.
			canvas.drawBitmap(mCropBitmap, 0, 0, mPaintPorter);
			mPaintPorter.setXfermode(sModes[0]);
			canvas.drawBitmap(mDstB, 0, 0, mPaintPorter);
			// Clearing the mode keeps the next frame's crop from being drawn with DST_IN.
			mPaintPorter.setXfermode(null);
			canvas.restoreToCount(sc);

			// The glass is 2 * PREVIEW_SIZE_BITMAP square and centered 1.35 * 67dp, about 90.5dp,
			// above the finger, close to the lens center at 1.5 * 60dp = 90dp.
			glass.setBounds((int) mX - PREVIEW_SIZE_BITMAP, (int) (mY
					- PREVIEW_SIZE_BITMAP * 2.35f), (int) mX
					+ PREVIEW_SIZE_BITMAP, (int) (mY - PREVIEW_SIZE_BITMAP
					* 0.35f));

			glass.draw(canvas);
		}
	}
}
