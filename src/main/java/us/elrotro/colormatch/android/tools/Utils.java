package us.elrotro.colormatch.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class Utils {

	private static final int TIME = 500;
	
	/**
	 * Shared by fadeIn and fadeOut. While any fade runs, a new fade request is dropped, and its
	 * callback never runs.
	 */
	private static boolean isAnimating = false;
	
	/**
	 * Converts the given dp value to pixels using the system's density.
	 * @param c The context used to read the display metrics.
	 * @param dpValue The value in dp.
	 * @return The computed pixel value.
	 */
	public static int dpToPixels(final Context c, int dpValue) {
		// The result is truncated, not rounded. For example, 12 dp at density 1.5 gives 18 px, and
		// at density 1.33 it gives 15 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, c.getResources().getDisplayMetrics());
		return px;
	}
	
	/**
	 * Takes a screenshot on the given View object.
	 * 
	 * <pre>
	 * {@code 
	 * // Take a screenshot on the entire window.
	 * Bitmap screenshot = Utils.takeScreenshot(activity.getWindow().getDecorView());
	 * 
	 * // Take a screenshot on only a subset of the entire window.
	 * Bitmap subshot = Utils.takeScreenshot(activity.getWindow().findViewById(R.id.screenshotContainer));
	 * }
	 * </pre>
	 * 
	 * @param v The view to draw.
	 * @return The captured screen shot, or null if the view is missing or has no size.
	 */
	public static Bitmap takeScreenshot(final View v) {
		final int width = v != null ? v.getWidth() : 0;
		final int height = v != null ? v.getHeight() : 0;
		
		Bitmap b = null;
		
		if (v != null && width > 0 && height > 0) {
			// ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 view needs about 8.3 MB.
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas c = new Canvas(b);
			v.draw(c);
		}
		
		return b;
	}
	
	/**
	 * Fades out the given view to 0 opacity from full opacity.
	 * @param view The view object.
	 */
	public static void fadeOut(final View view) {
		fadeOut(view, null);
	}
	
	/**
	 * Fades out the given view to 0 opacity from full opacity, then hides it.
	 * @param view The view object.
	 * @param callback Run when the animation ends; may be null.
	 */
	public static void fadeOut(final View view, final Runnable callback) {
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
	         ObjectAnimator.ofFloat(view, "alpha", 1, 0)
	     );
		
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				isAnimating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				
				// Once the fade ends, the view is GONE and stops taking taps. Its alpha stays 0,
				// which fadeIn starts from anyway.
				view.setVisibility(View.GONE);
				view.setClickable(false);
				isAnimating = false;
				if (callback != null) {
					callback.run();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
		});
		
		set.setDuration(TIME).setInterpolator(new AccelerateDecelerateInterpolator());
        if (!isAnimating) {
        	set.start();
        }
	}
	
	/**
	 * Fades in the given view to full opacity from 0.
	 * @param view The view object.
	 */
	public static void fadeIn(final View view) {
		fadeIn(view, null);
	}
	
	/**
	 * Fades in the given view to full opacity from 0.
	 * @param view The view object.
	 * @param callback Run when the animation ends; may be null.
	 */
	public static void fadeIn(final View view, final Runnable callback) {
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
	         ObjectAnimator.ofFloat(view, "alpha", 0, 1)
	     );
		
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				// Visibility is set at the start so a GONE view becomes visible as the alpha
				// climbs from 0.
				isAnimating = true;
				// Make sure it's visible
				view.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				
				isAnimating = false;
				if (callback != null) {
					callback.run();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
		});
		
		set.setDuration(TIME).setInterpolator(new AccelerateDecelerateInterpolator());
        if (!isAnimating) {
        	set.start();
        }
	}
}
