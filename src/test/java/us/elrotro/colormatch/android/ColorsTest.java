/*
 * Drives MainActivity under Robolectric through the colour palettes: paging with the arrow buttons
 * and with swipes, scrolling a palette list with its side strip, adding a colour to the favourites
 * or to a painting's toolbar, and the colour detail screen with its matching colours. Every test
 * runs the splash first and marks the colours-list help overlay as shown. It then opens
 * MainActivity with a "clazz" extra that picks the screen and an "image_name" extra that names the
 * painting. The helpers find the page the pager shows and read its rows as title strings, so most
 * assertions compare plain lists of colour names. The controller field holds the last activity
 * built, so a test can pause it and restart it around a second screen.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.Utils;

/** Palettes, colour detail and adding colours to the favourites or to a painting's toolbar. */
public class ColorsTest extends AppTestCase {

	/**
	 * These are the "clazz" extras passed to MainActivity; open waits for the palettes to load
	 * only when it is given COLORS.
	 */
	private static final int COLORS = 4, PAINTING_DETAIL = 3, PAINTING = 5;
	/**
	 * This is the icon a row's add button switches to once its colour has been added, on both the
	 * favourites route and the painting route.
	 */
	private static final int MARK = R.drawable.navigation_ptaszek_bialy;

	/**
	 * Every open call overwrites this field, so a test that starts a second screen must copy it
	 * first if it still needs the earlier one.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void loadCatalogue() throws Exception {
		// The catalogue must be loaded before any screen is opened, because every test reads
		// colour names from it.
		runSplash();
		// Marking the overlay as already shown keeps the colours-list help off the screen, so it
		// does not cover the lists these tests tap and drag.
		HelpOverlayManager.setOverlayShowed(HelpOverlayManager.Overlay.COLORS_LIST);
	}

	@Test
	public void palettePagesShowTheirColoursAndTheStripScrollsTheList() throws Exception {
		MainActivity main = open(COLORS, null);
		assertEquals("BIELE I BEŻE", title(main));
		assertEquals(Arrays.asList("Beż Piaskowy", "Biel Śnieżna", "Kość Słoniowa", "Kremowy", "Lniany"),
				rows(shownList(main)));

		click(main, R.id.bRight);
		assertEquals("ŻÓŁCIE I POMARAŃCZE", title(main));
		// A swipe from 90% to 20% of the pager's width moves forward by one palette, the same as
		// pressing bRight.
		swipe(main, 0.9f, 0.2f);
		assertEquals("CZERWIENIE I RÓŻE", title(main));
		assertEquals("Bordowy", rows(shownList(main)).get(0));

		// The strip holds one cell per colour; pressing the second cell brings that colour to the top.
		ListView list = shownList(main);
		View strip = ((View) list.getParent()).findViewById(R.id.vSeekBar);
		// The strip height minus the 42 dp thumb is split into six cells. For example, with a 642
		// px strip and a 42 px thumb, each cell is 100 px. The drag then runs from 21 px, the
		// thumb's centre, to 141 px, which is 1.2 cells lower and so inside the second cell.
		float thumb = Utils.dpToPixels(main, 42), cell = (strip.getHeight() - thumb) / 6;
		// drag takes positions as fractions of the strip's height, so each pixel offset is divided
		// by getHeight.
		drag(main, strip, 0.5f, thumb / 2 / strip.getHeight(), (thumb / 2 + 1.2f * cell) / strip.getHeight());
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals("Czerwień Maku", rows(list).get(0));
	}

	@Test
	public void buttonsAndSwipesWrapRoundBetweenLastAndFirstPalette() throws Exception {
		MainActivity main = open(COLORS, null);
		// The first palette sits at pager item 1 and the last at item 8, out of the ten pages that
		// loaded() waits for. Stepping left from item 1, or right from item 8, must therefore wrap
		// round.
		ViewPager pager = (ViewPager) main.findViewById(R.id.pagerColors);

		click(main, R.id.bLeft);
		assertEquals("SZAROŚCI", title(main));
		assertEquals(8, pager.getCurrentItem());
		assertEquals("Antracyt", rows(shownList(main)).get(0));
		swipe(main, 0.9f, 0.2f);
		assertEquals("BIELE I BEŻE", title(main));
		assertEquals(1, pager.getCurrentItem());
		// A swipe from 20% to 90% moves back by one palette, so from item 1 it lands on item 8.
		swipe(main, 0.2f, 0.9f);
		assertEquals("SZAROŚCI", title(main));
		assertEquals(8, pager.getCurrentItem());
		click(main, R.id.bRight);
		assertEquals("BIELE I BEŻE", title(main));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void listPositionsAndPageComeBackAfterTheScreenIsLeft() throws Exception {
		// The colours screen is reached here through the menu from the painting grid, because that
		// route is the one whose page and scroll state must survive.
		MainActivity main = open(PAINTING, null);
		menu(main, "Kolory");
		ListView first = shownList(main);
		View strip = ((View) first.getParent()).findViewById(R.id.vSeekBar);
		// Dragging from 5% to 95% of the strip leaves the list partway into row 1. Both the
		// position and the pixel offset of the top child (top < 0) are recorded, so the test can
		// check that both come back.
		drag(main, strip, 0.5f, 0.05f, 0.95f);
		int top = first.getChildAt(0).getTop();
		assertEquals(1, first.getFirstVisiblePosition());
		assertTrue(top < 0);
		// The screen is left while it shows the second palette, so the test can check that the
		// page is remembered as well.
		click(main, R.id.bRight);

		menu(main, "Malowanie");
		menu(main, "Kolory");
		assertEquals("ŻÓŁCIE I POMARAŃCZE", title(main));
		// The second palette's list was never scrolled, so it is still at 0. Each page keeps its
		// own scroll position.
		assertEquals(0, shownList(main).getFirstVisiblePosition());
		click(main, R.id.bLeft);
		ListView again = shownList(main);
		assertEquals(1, again.getFirstVisiblePosition());
		assertEquals(top, again.getChildAt(0).getTop());
	}

	@Test
	public void fromTheMenuARowAddsItsColourToTheFavourites() throws Exception {
		MainActivity main = open(PAINTING, null);
		menu(main, "Kolory");
		View row = row(shownList(main), "Kremowy");
		ImageView add = (ImageView) row.findViewById(R.id.bAdd);
		// The button's starting icon depends on the route. It is this icon when the screen is
		// opened from the menu, and layout_ikonki_plus when it is opened from a painting.
		assertEquals(R.drawable.layout_ikonki_zakupy, shadowOf(add.getDrawable()).getCreatedFromResId());

		add.performClick();
		frames(main);
		// The row is looked up again after frames, so the check reads whichever view the list now
		// shows for Kremowy.
		add = (ImageView) row(shownList(main), "Kremowy").findViewById(R.id.bAdd);
		assertEquals(MARK, shadowOf(add.getDrawable()).getCreatedFromResId());
		ArrayList<FavouriteColor> favs = DatabaseManager.getInstance(main).getAllFavouriteColors();
		assertEquals(1, favs.size());
		assertEquals("Kremowy", favs.get(0).getName());
		// Only the favourites change on this route; no painting colour is stored.
		assertEquals(0, DatabaseManager.getInstance(main).getAllPaintingColors().size());
	}

	@Test
	public void fromAPaintingARowAddsItsColourToTheToolbarAndBackReturns() throws Exception {
		MainActivity painting = open(PAINTING_DETAIL, "salon_1");
		// This copy is kept so the painting can be paused while the colours screen runs and then
		// restarted when it returns.
		ActivityController<MainActivity> paintingController = controller;
		ViewGroup toolbar = (ViewGroup) painting.findViewById(R.id.llToolbar);
		// The toolbar starts with one child. The colour added later must show up as a second
		// child, at index 1.
		assertEquals(1, toolbar.getChildCount());

		painting.findViewById(R.id.bAddColor).performClick();
		// The request is captured so the same intent can be handed back with a result after Back.
		Intent request = shadowOf(painting).peekNextStartedActivityForResult().intent;
		// Stopping the painting matches what Android does when the colours screen covers it.
		// Restarting it later is what lets the painting refresh its toolbar.
		paintingController.pause().stop();
		MainActivity colors = follow(painting, MainActivity.class);
		loaded(colors);
		View row = row(shownList(colors), "Lniany");
		ImageView add = (ImageView) row.findViewById(R.id.bAdd);
		assertEquals(R.drawable.layout_ikonki_plus, shadowOf(add.getDrawable()).getCreatedFromResId());
		add.performClick();
		frames(colors);
		assertEquals(MARK, shadowOf(((ImageView) row(shownList(colors), "Lniany").findViewById(R.id.bAdd))
				.getDrawable()).getCreatedFromResId());
		// Adding from the painting route writes no favourite.
		assertEquals(0, DatabaseManager.getInstance(colors).getAllFavouriteColors().size());

		Thread.sleep(700); // MainActivity ignores Back in its first 600 ms
		colors.onBackPressed();
		assertTrue(colors.isFinishing());
		// The colours screen returns RESULT_CANCELED with no data, so the new toolbar item cannot
		// come from the result intent.
		shadowOf(painting).receiveResult(request, Activity.RESULT_CANCELED, null);
		paintingController.restart().resume();
		assertEquals(2, toolbar.getChildCount());
		ImageView item = (ImageView) toolbar.getChildAt(1).findViewById(R.id.ivItem);
		// The check compares the row's swatch background with the toolbar item's drawable, which
		// means the colour that was added is the one that appears.
		assertEquals(((ColorDrawable) ((ImageView) row.findViewById(R.id.ivColor)).getBackground()).getColor(),
				((ColorDrawable) item.getDrawable()).getColor());
	}

	@Test
	public void colourDetailListsMatchesAddsOnceAndOpensAListedColour() throws Exception {
		MainActivity main = open(COLORS, null);
		// Two presses of bRight reach the third palette, where Czerwień Maku is listed.
		click(main, R.id.bRight);
		click(main, R.id.bRight);
		MainActivity detail = openDetail(main, "Czerwień Maku");
		ListView list = (ListView) detail.findViewById(R.id.lvColors);
		// Child 0 is the header, with the colour's own title, palette and add button. The matching
		// colours start at position 1.
		View header = list.getChildAt(0);
		assertEquals("Czerwień Maku", ((TextView) header.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("CZERWIENIE I RÓŻE", ((TextView) header.findViewById(R.id.tvPalette)).getText().toString());
		ArrayList<String> listed = new ArrayList<String>();
		View lastRow = null;
		for (int i = 1; i < list.getCount(); i++) {
			// Each row is built through the adapter rather than taken with getChildAt, so rows
			// below the visible area are read too.
			lastRow = list.getAdapter().getView(i, null, list);
			listed.add(((TextView) lastRow.findViewById(R.id.tvTitleLeft)).getText().toString());
			listed.add(((TextView) lastRow.findViewById(R.id.tvTitleRight)).getText().toString());
		}
		// harmonious first (by name), then contrast, two to a row
		assertEquals(Arrays.asList("Cynamonowy", "Malinowy", "Wiśniowy", "Błękit Nieba", "Turkusowy", ""), listed);
		// Five matches fill three rows of two. The last row's right half therefore has empty text
		// and is invisible.
		assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.rlRight).getVisibility());

		ImageView add = (ImageView) header.findViewById(R.id.bAdd);
		// The count is taken just before the presses, so toasts from earlier steps do not affect
		// the comparison.
		int toasts = ShadowToast.shownToastCount();
		add.performClick();
		add.performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(MARK, shadowOf(add.getDrawable()).getCreatedFromResId());
		FavouriteColor fav = DatabaseManager.getInstance(main).getAllFavouriteColors().get(0);
		assertEquals("Czerwień Maku", fav.getName());
		// the favourite keeps the paint types the colour comes in (product2 is Kolorix Classic)
		assertEquals("Kolorix Classic", fav.getCheckedTypeTextLong());

		detail.finish();
		// A fresh detail screen still shows the mark, so the added state is read back from what
		// was stored, not from the finished screen's views.
		MainActivity reopened = openDetail(main, "Czerwień Maku");
		header = ((ListView) reopened.findViewById(R.id.lvColors)).getChildAt(0);
		assertEquals(MARK, shadowOf(((ImageView) header.findViewById(R.id.bAdd)).getDrawable()).getCreatedFromResId());

		((ListView) reopened.findViewById(R.id.lvColors)).getChildAt(1).findViewById(R.id.rlRight).performClick();
		// The first match row's right half holds Malinowy, so tapping it opens a new detail screen
		// for that colour.
		MainActivity next = follow(reopened, MainActivity.class);
		header = ((ListView) next.findViewById(R.id.lvColors)).getChildAt(0);
		assertEquals("Malinowy", ((TextView) header.findViewById(R.id.tvTitle)).getText().toString());
	}

	private MainActivity openDetail(MainActivity main, String name) {
		ListView list = shownList(main);
		View row = row(list, name);
		// The row's own list position is passed, so the list's click handling sees the colour that
		// was tapped. follow then picks up the activity that the click starts.
		list.performItemClick(row, list.getPositionForView(row), 0);
		MainActivity detail = follow(main, MainActivity.class);
		frames(detail);
		return detail;
	}

	private MainActivity open(int clazz, String image) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		i.putExtra("clazz", clazz);
		i.putExtra("image_name", image);
		// setup takes the activity through create, start and resume. The image extra is null for
		// screens that show no painting.
		controller = Robolectric.buildActivity(MainActivity.class, i).setup();
		MainActivity main = controller.get();
		if (clazz == COLORS) {
			loaded(main);
		}
		// frames runs for every screen, so layout has finished before the caller reads child
		// views.
		frames(main);
		return main;
	}

	/** Waits until every palette page has its colours. */
	private static void loaded(final Activity a) throws Exception {
		// The check returns false while any page's list has no adapter. When the pager has no
		// children yet, the loop passes, and the final check for exactly ten pages still keeps the
		// wait going.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pager = (ViewPager) a.findViewById(R.id.pagerColors);
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (((ListView) pager.getChildAt(i).findViewById(R.id.lvColors)).getAdapter() == null) {
						return false;
					}
				}
				return pager.getChildCount() == 10;
			}
		});
		frames(a);
	}

	/** Opens the sliding menu and taps the row with the given label. */
	private static void menu(MainActivity main, String label) throws Exception {
		// toggle opens the sliding menu, and frames lays it out before its rows are read.
		main.toggle();
		frames(main);
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View r = menu.getChildAt(i);
			TextView t = (TextView) r.findViewById(R.id.tvTitle);
			// Rows with no title, or with a hidden one, are skipped. If no row carries the label,
			// nothing is clicked and no error is raised.
			if (t != null && t.getVisibility() == View.VISIBLE && label.equals(t.getText().toString())) {
				menu.performItemClick(r, menu.getPositionForView(r), 0);
			}
		}
		frames(main);
		// Switching to Kolory fills the palettes just as opening COLORS does, so the same wait
		// applies.
		if ("Kolory".equals(label)) {
			loaded(main);
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		frames(a);
	}

	private static String title(Activity a) {
		// The title is read from the bar that holds bLeft, which avoids the other tvTitle views
		// inside the list rows.
		View bar = (View) a.findViewById(R.id.bLeft).getParent();
		return ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString();
	}

	private static ArrayList<String> rows(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only the children laid out at that moment are read, not every item in the adapter.
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
		}
		return names;
	}

	private static View row(ListView list, String name) {
		// A name that is not shown gives index -1, so the lookup asks for child -1.
		return list.getChildAt(rows(list).indexOf(name));
	}

	/** The palette list on the page the pager shows. */
	private static ListView shownList(Activity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pagerColors);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset.
			// While the pager rests between pages, no child matches and null is returned.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ListView) pager.getChildAt(i).findViewById(R.id.lvColors);
			}
		}
		return null;
	}

	private static void swipe(Activity a, float fromX, float toX) {
		View pager = a.findViewById(R.id.pagerColors);
		float y = 0.5f;
		// The swipe runs across the pager at half its height, with x given as fractions of its
		// width.
		touch(a, pager, fromX, y, toX, y);
	}

	private static void drag(Activity a, View v, float x, float fromY, float toY) {
		// The drag keeps x fixed and moves only y, again as fractions of the view.
		touch(a, v, x, fromY, x, toY);
	}
}
