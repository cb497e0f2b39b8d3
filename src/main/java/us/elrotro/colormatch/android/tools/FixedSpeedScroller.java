/*
 * Replaces the duration passed to the five-argument startScroll with mDuration, 250 ms unless
 * setFixedDuration changes it.
 */
package us.elrotro.colormatch.android.tools;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose every scroll takes the fixed duration, whatever duration is asked for.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setFixedDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Only this overload is overridden; calls without a duration go through Scroller's own
		// default.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
