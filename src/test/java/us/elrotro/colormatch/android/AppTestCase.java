/*
 * Shared Robolectric base for the app's screen tests. Before each test it clears the app's two
 * static singletons by reflection. runSplash builds the splash, pumps the main looper until the
 * splash finishes, and follows it to whichever of help or main it started. follow and launch turn
 * a recorded start intent into a running activity. waitUntil, touch and frames advance the
 * simulated clock, so background work, animations and redraws take place.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.ram.RAMModelManager;

/**
 * Base of the app's tests: each test gets a new database, and activities are started and followed
 * as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetSingletons() throws Exception {
		// The app keeps its database and colour cache in static singletons; each test has a new
		// application, so they are dropped.
		for (Class<?> c : new Class<?>[] { DatabaseManager.class, RAMModelManager.class }) {
			// Both classes must have a field named instance; otherwise getDeclaredField throws and
			// every test fails.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs the main looper and lets background tasks work until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s of real time. Each round idles the looper for 50 ms of simulated
		// time and sleeps 20 ms of real time, so background threads can post their results.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// A final idle runs whatever was posted along with the change that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the given one started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the intent off the record (get, not peek), so a later follow sees the next start.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but started "
					+ (next == null ? "nothing" : next.getComponent().getClassName()));
		}
		return launch(expected, next);
	}

	protected static <T extends Activity> T launch(Class<T> clazz, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible; the
		// idle then runs what those steps posted.
		ActivityController<T> c = Robolectric.buildActivity(clazz, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The view lies wholly below the action bar that overlays the screen, tabs included. */
	protected static void assertBelowActionBar(Activity activity, View view) {
		View bar = activity.getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		int[] barAt = new int[2], viewAt = new int[2];
		bar.getLocationInWindow(barAt);
		view.getLocationInWindow(viewAt);
		// The view's top must be at or below the bar's bottom, both in window coordinates.
		assertTrue(viewAt[1] >= barAt[1] + bar.getHeight());
	}

	/** Runs the splash until it has started the next screen, and follows it there. */
	protected static Activity runSplash() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// Peeks rather than gets, so follow can still take the same intent.
		Intent next = shadowOf(splash).peekNextStartedActivity();
		if (HelpMainActivity.class.getName().equals(next.getComponent().getClassName())) {
			return follow(splash, HelpMainActivity.class);
		}
		return follow(splash, MainActivity.class);
	}

	/** A finger moving over the screen from one point of the view to another (fractions of its size). */
	protected static void touch(Activity a, View v, float fx, float fy, float tx, float ty) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		// Twelve events: a down at the start point, ten moves ending on the end point, and an up
		// there; f stops at 1, so step 11 repeats step 10's point. For example, fx 0.2 to tx 0.8
		// on a 100-pixel-wide view moves x by 6 pixels a step.
		for (int step = 0; step <= 11; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(step, 10) / 10f;
			float x = at[0] + v.getWidth() * (fx + (tx - fx) * f);
			float y = at[1] + v.getHeight() * (fy + (ty - fy) * f);
			a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
			// Two frames between events let the view react and animate as it would under a real
			// finger.
			frames(a, 2);
		}
		frames(a);
	}

	/** Lets a second pass, drawing the screen each frame as Android does. */
	protected static void frames(Activity a) {
		// 60 frames of 16 ms is about one second.
		frames(a, 60);
	}

	protected static void frames(Activity a, int count) {
		View decor = a.getWindow().getDecorView();
		// One bitmap the size of the decor view serves every frame, so the decor view must already
		// be laid out with a non-zero size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			// Advancing the clock by one frame before each draw lets scheduled animation steps and
			// posted runnables run.
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			decor.draw(canvas);
		}
	}
}
