/*
 * Measures twice. The first pass finds the width the parent allows. The second forces both sides
 * to exactly that width, so children are laid out in a square.
 */
package us.elrotro.colormatch.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout kept square: its height always equals its width.
 */
public class FixedRelativeLayout extends RelativeLayout {

	public FixedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured again with the width as an exact size on both sides.
		int spec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		// Calling super again, rather than only setMeasuredDimension, makes the children measure
		// against the square as well.
		super.onMeasure(spec, spec);
	}
}
