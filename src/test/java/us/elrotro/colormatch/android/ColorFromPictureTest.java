/*
 * End-to-end tests of getting a picture from the library or the camera, cropping it in CropImage,
 * adjusting it with three seek bars and turning a touched point into the nearest palette colour.
 * They run with Robolectric's native graphics, so pixels are really drawn. Each test opens the
 * main screen through the splash and feeds the app a generated 400x200 picture, left half red and
 * right half blue. The test plays the system's part, answering the app's start-for-result intents
 * itself through deliver. Colours are compared with a tolerance, because scaling and JPEG shift
 * them slightly.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import us.elrotro.colormatch.android.fragment.ColorDetailFragment;
import us.elrotro.colormatch.android.view.MagnifyingImageView;
import us.elrotro.cropimage.CropImage;

/** Colour from a picture: pick, crop, adjust, touch and find the nearest palette colour. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorFromPictureTest extends AppTestCase {

	/**
	 * Set by openMain at the start of every test.
	 */
	private MainActivity main;
	/**
	 * The view that shows the cropped picture; touches and drawn pixels are taken from it.
	 */
	private MagnifyingImageView photo;

	@Test
	public void pickedPictureIsCroppedShownAndTouchedColourOpensNearestPaletteColour() throws Exception {
		openMain();
		pickAndCrop("Zapisz");
		assertEquals(View.GONE, main.findViewById(R.id.llNoImage).getVisibility());
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// A square 640x640 is expected: the centred 200x200 square of the 400x200 picture keeps
		// 100 red and 100 blue columns, so x 160 falls in the red half and 480 in the blue.
		assertEquals(640, shown.getWidth());
		assertEquals(640, shown.getHeight());
		assertNear(Color.RED, shown.getPixel(160, 320));
		assertNear(Color.BLUE, shown.getPixel(480, 320));

		closeAdjustPanel();
		// A quarter of the width lies in the red half, three quarters in the blue.
		assertEquals("Czerwień Maku, CZERWIENIE I RÓŻE", touchAndOk(0.25f));
		assertEquals("Niebieski Królewski, BŁĘKITY", touchAndOk(0.75f));
	}

	@Test
	public void cancelledPickOrCropLeavesTheEmptyScreen() throws Exception {
		openMain();
		forgetStarted();
		shadowOf(main).clickMenuItem(R.id.action_library);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// A cancelled library pick must not start the crop screen.
		deliver(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEmptyScreen();

		pickAndCrop("Anuluj");
		assertEmptyScreen();
	}

	@Test
	public void photoTakenFromTheEmptyScreenIsCroppedAndShown() throws Exception {
		openMain();
		// Registers MediaScanner under the media store authority, so the app's camera request
		// finds a provider to ask.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		forgetStarted();
		main.findViewById(R.id.ivNoImage).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app chooses the camera's output file, and the test writes the picture there as a
		// camera would.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(output.getPath()));
		deliver(camera.intent, Activity.RESULT_OK, null);
		crop("Zapisz");
		assertNear(Color.RED, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(160, 320));
	}

	@Test
	public void adjustBarsChangeThePictureAndTheSampledColour() throws Exception {
		openMain();
		pickAndCrop("Zapisz");
		SeekBar brightness = (SeekBar) main.findViewById(R.id.seekBrightness);
		SeekBar contrast = (SeekBar) main.findViewById(R.id.seekContrast);
		SeekBar saturation = (SeekBar) main.findViewById(R.id.seekSaturation);

		// The expected colours agree with CustomMatrix taking each bar's progress minus 100. For
		// example, brightness 150 means 50, which adds 127.5 to each channel, and red becomes
		// about (255, 128, 128).
		brightness.setProgress(150);
		assertNear(Color.rgb(255, 128, 128), drawnRed());
		// Each bar goes back to 100 before the next one changes, so each check sees one adjustment
		// only.
		brightness.setProgress(100);
		contrast.setProgress(0);
		// Contrast 0 means -100, giving scale 0 and translate 128, so every channel becomes 128.
		assertNear(Color.rgb(128, 128, 128), drawnRed());
		contrast.setProgress(100);
		saturation.setProgress(0);
		// Saturation 0 means -100, which greys red to its luminance: 0.213 × 255 ≈ 54 in each
		// channel.
		assertNear(Color.rgb(54, 54, 54), drawnRed());

		closeAdjustPanel();
		// The sample comes from the adjusted picture, so the nearest colour now comes from the
		// greys rather than the reds.
		assertEquals("Antracyt, SZAROŚCI", touchAndOk(0.25f));
	}

	// --- helpers ---

	/**
	 * The device's media store, as far as a camera intent needs it: Android (for an app of a low
	 * target SDK) has the file given as the camera's output scanned, and hands the camera the Uri
	 * the scan answers; this one answers the file's own Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any call with the file named by arg, as a file Uri under EXTRA_STREAM;
			// method and extras are ignored.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Only call gives an answer; the other operations return null or 0.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the splash and opens the camera screen, the main screen's first. */
	private void openMain() throws Exception {
		Activity first = runSplash();
		// Whichever screen the splash reached first, the test goes on from MainActivity.
		if (first instanceof HelpMainActivity) {
			first.findViewById(R.id.bNo).performClick();
			first = follow(first, MainActivity.class);
		}
		main = (MainActivity) first;
		photo = (MagnifyingImageView) main.findViewById(R.id.ivMagnifyingGlass);
	}

	/** Picks a picture, left half red, right half blue, from the library and crops it with the button. */
	private void pickAndCrop(String cropButton) throws Exception {
		// Written to the app's files folder; its file Uri is what the library pick hands back.
		File file = writePicture(new File(main.getFilesDir(), "picked.png"));
		// Cleared first, so the next start for result is the one this click causes.
		forgetStarted();
		shadowOf(main).clickMenuItem(R.id.action_library);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The app asks through a chooser, which the test answers directly with the file's Uri.
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		deliver(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		crop(cropButton);
	}

	private static File writePicture(File file) throws Exception {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 200; y++) {
				b.setPixel(x, y, x < 200 ? Color.RED : Color.BLUE);
			}
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Runs the crop screen the app started, presses the button and hands its result back. */
	private void crop(String button) throws Exception {
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// CropImage runs with the very intent the app built, so paths, aspect and size come from
		// the app.
		CropImage cropScreen = launch(CropImage.class, crop.intent);
		findButton(cropScreen.getWindow().getDecorView(), button).performClick();
		// Either button must finish the crop screen before its result is handed back.
		assertTrue(cropScreen.isFinishing());
		deliver(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
		if ("Zapisz".equals(button)) {
			// Only a saved crop yields a picture, and it may appear after deliver returns, so the
			// test waits for it.
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return photo.getDrawable() != null;
				}
			});
		}
	}

	/** Hands a result back as Android does: the main screen was stopped (its state saved) while covered. */
	private void deliver(Intent request, int resultCode, Intent data) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// A covered activity pauses, saves its state, stops, restarts and starts; the result
		// arrives before onResume, as the system delivers it.
		in.callActivityOnPause(main);
		in.callActivityOnSaveInstanceState(main, new Bundle());
		in.callActivityOnStop(main);
		in.callActivityOnRestart(main);
		in.callActivityOnStart(main);
		shadowOf(main).receiveResult(request, resultCode, data);
		in.callActivityOnResume(main);
		// Runs what the result handling posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertEmptyScreen() {
		assertEquals(View.VISIBLE, main.findViewById(R.id.llNoImage).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.llMagnifyingGlass).getVisibility());
		assertNull(photo.getDrawable());
	}

	/** Closes the adjust action mode with the back key, as the user does, and waits for the panel to go. */
	private void closeAdjustPanel() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.bAvarageColorOk).getVisibility() == View.GONE;
			}
		});
		View decor = main.getWindow().getDecorView();
		// Back is sent as a down and then an up event, like a key press on the device.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.llAdjustPanel).getVisibility() == View.GONE;
			}
		});
	}

	/** Touches the shown picture at the given fraction of its width, presses OK and returns the colour opened. */
	private String touchAndOk(float fraction) throws Exception {
		// A point in the shown picture's own pixels (640x640, y 320 at mid-height), mapped through
		// the image matrix to the view coordinates where the touch lands.
		float[] point = { 640 * fraction, 320 };
		photo.getImageMatrix().mapPoints(point);
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		// Down and up 50 ms apart at the same point make a tap, not a drag.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
		forgetStarted();
		main.findViewById(R.id.bAvarageColorOk).performClick();
		// The detail screen may start only after background work, so the test waits for it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		// The colour detail opens as another MainActivity whose content fragment is
		// ColorDetailFragment; its title and palette name are returned joined by a comma.
		MainActivity detail = follow(main, MainActivity.class);
		assertTrue(detail.getSupportFragmentManager().findFragmentByTag("mContent") instanceof ColorDetailFragment);
		return ((TextView) detail.findViewById(R.id.tvTitle)).getText() + ", "
				+ ((TextView) detail.findViewById(R.id.tvPalette)).getText();
	}

	/** The pixel drawn on screen in the middle of the picture's red half. */
	private int drawnRed() {
		Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		// Reads the pixel as the view draws it, after any colour filter the view applies, rather
		// than from the bitmap.
		photo.draw(new Canvas(drawn));
		float[] point = { 160, 320 };
		photo.getImageMatrix().mapPoints(point);
		return drawn.getPixel((int) point[0], (int) point[1]);
	}

	/** Drops the record of activities started so far (Robolectric keeps one for the whole app). */
	private void forgetStarted() {
		// Each get removes one recorded start; the empty loops run until none are left.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
	}

	private static Button findButton(View v, String text) {
		// Buttons are matched by their shown text, since CropImage creates its buttons in code
		// without ids.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void assertNear(int expected, int actual) {
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		// The sum of the absolute channel differences must stay under 24; alpha is ignored. For
		// example, red (255, 0, 0) against (250, 5, 10) gives 20 and passes.
		assertTrue(String.format("expected #%06X but was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), d < 24);
	}
}
