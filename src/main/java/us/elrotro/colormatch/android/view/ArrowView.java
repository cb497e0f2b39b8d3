package us.elrotro.colormatch.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import us.elrotro.colormatch.android.R;

public class ArrowView extends View {
	
	private Context context;
	private NinePatchDrawable drawableArrow;
	private int mAngle;
	
	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare(attrs);
	}

	public ArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		prepare(attrs);
	}
	
	private void prepare(AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowView);
		// The rotation in degrees, defaulting to 0.
		mAngle = a.getInt(R.styleable.ArrowView_angle, 0);
		a.recycle();
		//Load the arrow nine-patch from resources
       	// The drawable must be a nine-patch, or this cast throws ClassCastException.
       	drawableArrow = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.layout_help_strzalka);
       	// Makes sure onDraw is called for this view.
       	setWillNotDraw(false);
       	invalidate();
	}
	
	@Override
    protected void onDraw(Canvas canvas) { 	
    	super.onDraw(canvas);
    	 
    	//center the arrow horizontally, then turn the canvas around its center
    	float x = drawableArrow.getIntrinsicWidth();
       	
       	canvas.save();
       	// Centers the arrow at its intrinsic width across the full height. With a 100 px canvas
       	// and a 40 px arrow, the bounds run from 30 to 70.
       	drawableArrow.setBounds((int)(canvas.getWidth()-x)/2, 0, canvas.getWidth() - (int)(canvas.getWidth()-x)/2, canvas.getHeight());
    	// Rotates about the canvas center. The save and restore pair keeps the rotation from
    	// leaking into later drawing.
    	canvas.rotate(mAngle, canvas.getWidth()/2, canvas.getHeight()/2);
    	drawableArrow.draw(canvas);
    	canvas.restore();
    }

}
