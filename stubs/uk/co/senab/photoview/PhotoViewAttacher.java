/*
 * Stand-in for PhotoView's PhotoViewAttacher (not served): a small working replacement without
 * zooming. It fits the ImageView's drawable in the view (fit centre, through the image matrix),
 * reports the rect the picture is shown in, in view coordinates, to the OnMatrixChangedListener
 * whenever it changes (checked on every layout and by update()), and reports a tap on the picture
 * to the OnPhotoTapListener as fractions (0..1) of the picture.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final int mTouchSlop;

	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;

	private float mDownX, mDownY;
	private boolean mTapping;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mTouchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
		// PhotoView adds pinch and double-tap zoom and dragging on this matrix. This stub only
		// fits the picture at fit centre and never zooms or pans, so the matrix listener sees a
		// new rect only when the layout or the drawable changes.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/**
	 * Fits the current drawable in the view again; tells the listener when the shown rect
	 * changed.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
				- mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
				- mImageView.getPaddingBottom();
		if (d == null || viewWidth <= 0 || viewHeight <= 0)
			return;
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.setRectToRect(src, new RectF(0, 0, viewWidth, viewHeight),
				Matrix.ScaleToFit.CENTER);
		mImageView.setImageMatrix(mMatrix);

		// The ImageView draws the picture inside its padding.
		RectF rect = new RectF(src);
		mMatrix.mapRect(rect);
		rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
		if (!rect.equals(mDisplayRect)) {
			mDisplayRect.set(rect);
			if (mMatrixChangeListener != null)
				mMatrixChangeListener.onMatrixChanged(new RectF(rect));
		}
	}

	@Override
	public void onGlobalLayout() {
		update();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			mTapping &= isNearDown(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			mTapping = false;
			break;
		case MotionEvent.ACTION_UP:
			if (mTapping && isNearDown(event) && mPhotoTapListener != null
					&& mDisplayRect.contains(event.getX(), event.getY())) {
				float x = (event.getX() - mDisplayRect.left) / mDisplayRect.width();
				float y = (event.getY() - mDisplayRect.top) / mDisplayRect.height();
				mPhotoTapListener.onPhotoTap(mImageView, x, y);
			}
			mTapping = false;
			break;
		}
		return true;
	}

	private boolean isNearDown(MotionEvent event) {
		return Math.abs(event.getX() - mDownX) <= mTouchSlop
				&& Math.abs(event.getY() - mDownY) <= mTouchSlop;
	}
}
