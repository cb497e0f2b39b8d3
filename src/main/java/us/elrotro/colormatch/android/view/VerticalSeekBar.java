/*
 * Vertical picker drawn as a strip of color cells with a framed thumb that the user drags. The
 * thumb's position along the track becomes a progress value, which the listener receives as an
 * integer part and a fraction. As a list scroll listener it also moves the thumb to follow the
 * list without reporting progress, and it forwards scroll state changes, with lifting the finger
 * reported as the idle state. The track runs from SIZE_THUMB / 2 to getHeight() - SIZE_THUMB / 2,
 * so the thumb stays fully inside the view.
 */
package us.elrotro.colormatch.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.tools.Utils;

public class VerticalSeekBar extends View implements AbsListView.OnScrollListener{

	private Context context;
	private onProgressChanged mListener;

	private Paint mPaintStroke, mPaintFill;

	private float TOUCH_TOLERANCE;

	/**
	 * mY is the thumb center in view pixels; max is the track length, getHeight() - SIZE_THUMB,
	 * computed again before each use.
	 */
	private float mY,max;

	private int SIZE_THUMB, SIZE_INSIDE, SIZE_MARGIN;

	private ArrayList<CustomColor> mColors;
	/**
	 * 100 until setColorArray sets it to the number of colors.
	 */
	private float maxProgress;
	private float cellHeight;
	private NinePatchDrawable frame;
	private Drawable line;
	
	private int lastProgress;
	private float actualProgress;

	public interface onProgressChanged {
		/**
		 * progress is the integer part and offset the fraction, from 0 up to but not including 1.
		 */
		void progressChanged(int progress, float offset);
		void stateChanged(AbsListView view, int scrollState);
	}

	public VerticalSeekBar(Context context) {
		super(context);
		this.context = context;
		prepare();
	}

	public VerticalSeekBar(Context context, int displayWidth) {
		super(context);
		this.context = context;
		prepare();

	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		prepare();
	}

	public void setOnProgressChanged(onProgressChanged listener) {
		this.mListener = listener;
		invalidate();
	}

	public void setColorArray(ArrayList<CustomColor> colors) {
		this.mColors = colors;
		// Each color becomes one cell and one unit of progress.
		this.maxProgress = colors.size();
		invalidate();
	}


	private void prepare() {
		maxProgress = 100;
		TOUCH_TOLERANCE = Utils.dpToPixels(context, 1);
		SIZE_THUMB = Utils.dpToPixels(context, 42);
		SIZE_INSIDE = Utils.dpToPixels(context, 2);
		SIZE_MARGIN = Utils.dpToPixels(context, 8);

		mY = (SIZE_THUMB/2);

		mPaintStroke = new Paint();
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(Utils.dpToPixels(context, 3));

		mPaintFill = new Paint();
		mPaintFill.setStyle(Paint.Style.FILL);

		frame = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.layout_picker);
		line = context.getResources().getDrawable(R.drawable.layout_picker_kreska);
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

		return true;
	}

	private void touch_up() {
		if (mListener != null) {
			// Reports the idle scroll state with no list view, so the listener must accept a null
			// view.
			mListener.stateChanged(null, SCROLL_STATE_IDLE);
		}
	}

	private void touch_start(float x, float y) {
		// Clamps the thumb center to the ends of the track.
		if ((y >= (0 + SIZE_THUMB / 2))&& (y < getHeight() - SIZE_THUMB / 2)) {
			mY = y;

		} else if (y < (0 + SIZE_THUMB / 2)) {
			mY = 0+ SIZE_THUMB / 2;
		} else {
			mY = getHeight() - SIZE_THUMB / 2;
		}
		if (mListener != null) {

			max = getHeight() - (SIZE_THUMB);
			// With height 500, SIZE_THUMB 100 and 20 colors, max is 400, and mY 265 gives 20 * 215
			// / 400 = 10.75, reported as progress 10 and offset 0.75; the bottom end gives exactly
			// maxProgress.
			actualProgress = maxProgress * (mY - SIZE_THUMB/2) / max;
			
			mListener.progressChanged((int)actualProgress, actualProgress-((int)actualProgress));
		}
	}

	private void touch_move(float x, float y) {

		// Distance is measured from the clamped thumb center, not from the last raw touch.
		float dy = Math.abs(y - mY);
		if (dy >= TOUCH_TOLERANCE) {

			if ((y >= (0 + SIZE_THUMB / 2))
					&& (y < getHeight() - SIZE_THUMB / 2)) {
				mY = y;
			} else if (y < (0 + SIZE_THUMB / 2)) {
				mY = 0 + SIZE_THUMB / 2;
			} else {
				mY = getHeight() - SIZE_THUMB / 2;
			}
			if (mListener != null) {
				max = getHeight()- SIZE_THUMB;
				actualProgress = maxProgress * (mY - SIZE_THUMB/2)/max;
				mListener.progressChanged((int)actualProgress, actualProgress-((int)actualProgress));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaintStroke.setColor(Color.parseColor("#476892"));
		// Outlines the track, inset by SIZE_MARGIN at the sides.
		canvas.drawRect((SIZE_MARGIN), (SIZE_THUMB/2), getWidth()-(SIZE_MARGIN),
				(getHeight() - SIZE_THUMB / 2),
				mPaintStroke);

		if (mColors != null && mColors.size() != 0) {
			canvas.save();
			max = getHeight() - (SIZE_THUMB);
			canvas.translate(0, SIZE_THUMB/2);
			// The cells split the track equally and are stacked by translating the canvas after
			// each one.
			cellHeight = max/mColors.size();
			for (CustomColor c : mColors) {
				mPaintFill.setColor(c.getColor());
				canvas.drawRect(SIZE_MARGIN,
						0,
						getWidth()-(SIZE_MARGIN),
						cellHeight , mPaintFill);
				canvas.translate(0, cellHeight);
			}

			canvas.restore();
		}

		// The frame is SIZE_THUMB tall and centered on mY, with a SIZE_INSIDE line across its
		// middle.
		frame.setBounds(0, (int) mY - SIZE_THUMB / 2, getWidth(),
				(int) mY + SIZE_THUMB / 2);
		frame.draw(canvas);
		
		line.setBounds(0, (int) mY - SIZE_INSIDE / 2, getWidth(), (int) mY
				+ SIZE_INSIDE / 2);
		line.draw(canvas);

	}

	// moves the thumb to follow the middle visible item of the list
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// actual is the middle visible item; topPercent is the first child's top over its height,
		// negative when that child is partly scrolled off.
		int actual = firstVisibleItem + visibleItemCount/2;
		View v = view.getChildAt(0);
		if (v != null) {
			float topPercent = (v == null) ? 0 : v.getTop()*(1.f)/v.getHeight()*(1.f);
			max = getHeight() - (SIZE_THUMB);
			// With first item 4, 6 visible, a 60px child at top -30, 20 items and max 400, the
			// thumb center goes to (7 + 0.5) * 400 / 20 + SIZE_THUMB / 2 = 150 + SIZE_THUMB / 2.
			mY=( actual - topPercent)*max / (totalItemCount) + (SIZE_THUMB/2);
			invalidate();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mListener != null) {
			// Passes the list's scroll state through unchanged.
			mListener.stateChanged(view, scrollState);
		}
	}
}
