/*
 * Runs the app from a cold start twice against a local catalogue server serving the bundled
 * assets. The first run must fill the database and land on the help screen, and declining help
 * must lead to the main screen. The second run must go straight to the main screen, with the
 * magnifying fragment shown and a sliding menu that opens on toggle. Each screen reached is
 * printed with its visible texts.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import catalogue.CatalogueServer;
import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.fragment.MagnifyingFragment;

/** The app's start, as README's start command runs it: prints each screen it reaches. */
public class AppStartTest extends AppTestCase {

	private CatalogueServer server;

	@Before
	public void startServer() throws Exception {
		// Started before and stopped after the test, so the splash's sync reads the files in
		// src/main/assets on the default port.
		server = new CatalogueServer(new File("src/main/assets"), CatalogueServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstRunLoadsCatalogueAndAsksForHelpThenLaterRunsOpenMain() throws Exception {
		Activity first = runSplash();
		printScreen(first);
		assertTrue(first instanceof HelpMainActivity);
		DatabaseManager db = DatabaseManager.getInstance(first);
		assertEquals(5, db.getAllShops().size());
		assertEquals(48, db.getAllColors().size());

		// bNo declines help; follow then checks that MainActivity was started next and launches
		// it.
		first.findViewById(R.id.bNo).performClick();
		MainActivity main = follow(first, MainActivity.class);
		main.finish();

		// The database is kept between the two runs, because resetSingletons runs only once,
		// before the test.
		Activity later = runSplash();
		printScreen(later);
		assertTrue(later instanceof MainActivity);
		MainActivity laterMain = (MainActivity) later;
		assertTrue(laterMain.getSupportFragmentManager().findFragmentByTag("mContent") instanceof MagnifyingFragment);
		assertFalse(laterMain.getSlidingMenu().isMenuShowing());
		laterMain.getSlidingMenu().toggle();
		assertTrue(laterMain.getSlidingMenu().isMenuShowing());
	}

	private static void printScreen(Activity activity) {
		StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName());
		if (activity.getTitle() != null) {
			out.append(" - ").append(activity.getTitle());
		}
		appendTexts(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void appendTexts(View view, StringBuilder out) {
		// A view that is not visible is skipped with all its children, so the print holds only
		// what is on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
