/*
 * Covers the help screens: the first-run prompt, where Yes leads to HelpDetailActivity and No
 * opens MainActivity with every overlay turned off, and the per-screen overlays. Each overlay
 * shows one text and one arrow until it is tapped, and stays hidden on later launches. The overlay
 * state is kept by HelpOverlayManager between launches within a test, so the order of steps
 * matters: the Yes half must run before No switches everything off.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.HelpOverlayManager.Overlay;
import us.elrotro.colormatch.android.view.ArrowView;

/** The first-run help prompt and the help overlays on the screens. */
public class HelpScreensTest extends AppTestCase {

	@Test
	public void promptYesOpensChooserNoTurnsOverlaysOffAndNextStartSkipsThePrompt() throws Exception {
		HelpMainActivity prompt = launch(HelpMainActivity.class, new Intent());
		prompt.findViewById(R.id.bYes).performClick();
		assertTrue(prompt.isFinishing());
		follow(prompt, HelpDetailActivity.class);
		// After Yes, the next start skips the prompt and goes straight to MainActivity, where the
		// camera overlay is still on.
		Activity next = runSplash();
		assertTrue(next instanceof MainActivity);
		assertTrue(next.findViewById(R.id.llHelpTakePicture).isShown());

		prompt = launch(HelpMainActivity.class, new Intent());
		prompt.findViewById(R.id.bNo).performClick();
		assertTrue(prompt.isFinishing());
		MainActivity main = follow(prompt, MainActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.llHelpTakePicture).getVisibility());
		for (Overlay overlay : Overlay.values()) {
			// The overlay's name is used as the message, so a failure shows which overlay is still
			// on.
			assertFalse(overlay.name(), HelpOverlayManager.showOverlay(overlay));
		}
	}

	@Test
	public void screenHelpShowsTextAndArrowUntilTappedThenNeverAgain() {
		// camera, painting grid, colours list, painting detail
		int[] screens = { 0, 5, 4, 3 };
		// These three arrays are parallel: entry i in each belongs to the same screen.
		int[] overlays = { R.id.llHelpTakePicture, R.id.llHelpPaintingGrid, R.id.llHelpColorsList,
				R.id.llHelpPaintingAddColor };
		int[] texts = { R.string.help_take_picture, R.string.help_painting_grid, R.string.help_colors_list,
				R.string.help_painting_add_color };
		for (int i = 0; i < screens.length; i++) {
			ViewGroup help = (ViewGroup) start(screens[i]).findViewById(overlays[i]);
			assertTrue(help.isShown());
			String text = null;
			int arrows = 0;
			// Only the overlay's direct children are scanned. If there are several TextViews, the
			// last one wins, and every ArrowView is counted.
			for (int c = 0; c < help.getChildCount(); c++) {
				View child = help.getChildAt(c);
				if (child instanceof TextView) {
					text = ((TextView) child).getText().toString();
				}
				arrows += child instanceof ArrowView ? 1 : 0;
			}
			assertEquals(help.getContext().getString(texts[i]), text);
			assertEquals(1, arrows);

			help.performClick();
			// Idling for one second lets the hide finish before the visibility is checked.
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			assertEquals(View.GONE, help.getVisibility());
			// A new launch of the same screen starts with the overlay already gone, so tapping it
			// stored the dismissal.
			assertEquals(View.GONE, start(screens[i]).findViewById(overlays[i]).getVisibility());
		}
	}

	private static MainActivity start(int clazz) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra("clazz", clazz);
		// Every screen gets a painting name, because the painting screens among them need one.
		i.putExtra("image_name", "kitchen_1");
		return launch(MainActivity.class, i);
	}
}
