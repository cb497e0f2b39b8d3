/*
 * Drives MainActivity and HelpDetailActivity to check the sliding menu: which rows it lists, which
 * row carries the highlight background, which fragment sits under the "mContent" tag, and how
 * back, home and stacked detail screens behave. The helpers read the menu back as one string built
 * from adapter rows, so a test can compare the whole menu with a single string. tapMenu forces the
 * list to lay out the wanted row before clicking it. Posted work runs only when idle advances the
 * paused main looper, so every step that posts work is followed by an idle call.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import us.elrotro.colormatch.android.fragment.ColorsFragment;
import us.elrotro.colormatch.android.fragment.ContactFragment;
import us.elrotro.colormatch.android.fragment.MagnifyingFragment;
import us.elrotro.colormatch.android.fragment.PaintingDetailFragment;
import us.elrotro.colormatch.android.fragment.PaintingGridFragment;

/** The sliding menu, the screens it opens and the stacked detail screens. */
public class NavigationTest extends AppTestCase {

	/**
	 * Background colour that menu() treats as the mark of the chosen item; any other ColorDrawable
	 * colour counts as unmarked, and a row background that is not a ColorDrawable makes the cast
	 * in menu() throw.
	 */
	private static final int HIGHLIGHT = 0xCC33B5E5;

	@Test
	public void helpChooserTilesOpenTheirScreensWithTheirMenuItemMarked() {
		// Parallel arrays indexed by i: tile i must open screens[i] with items[i] marked, so all
		// three must keep the same length and order.
		int[] tiles = { R.id.llHelpTakePicture, R.id.llHelpPaint, R.id.llHelpColors };
		Class<?>[] screens = { MagnifyingFragment.class, PaintingGridFragment.class, ColorsFragment.class };
		String[] items = { "Kolor ze zdjęcia", "Malowanie", "Kolory" };
		for (int i = 0; i < tiles.length; i++) {
			// A fresh chooser is launched for each tile because a click finishes it, as the next
			// assert requires.
			HelpDetailActivity chooser = launch(HelpDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), HelpDetailActivity.class));
			chooser.findViewById(tiles[i]).performClick();
			assertTrue(chooser.isFinishing());
			MainActivity main = follow(chooser, MainActivity.class);
			assertTrue(screens[i].isInstance(content(main)));
			assertEquals(items[i], highlighted(main));
		}
	}

	@Test
	public void menuShowsCategoriesMarksTheScreenAndSwitchesIt() {
		// start(0) adds no "clazz" extra, so the main screen opens on its default screen, which
		// the menu string below shows as the marked item.
		MainActivity main = start(0);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		pressHome(main);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// menu() skips position 0, puts categories in brackets and adds a star after the marked
		// item.
		assertEquals("[Inspiracje], Kolory, Kolor ze zdjęcia*, Malowanie, [Zakupy], Sklepy, "
				+ "Lista zakupów, Kontakt, [Inne], Pomoc, YouTube", menu(main));

		// tapMenu idles 400 ms, which is long enough here for the screen to switch and the menu to
		// close.
		tapMenu(main, "Malowanie");
		assertTrue(content(main) instanceof PaintingGridFragment);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("Malowanie", highlighted(main));

		// The marked item only closes the menu; the screen stays.
		Fragment grid = content(main);
		pressHome(main);
		tapMenu(main, "Malowanie");
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertSame(grid, content(main));

		pressHome(main);
		tapMenu(main, "YouTube");
		// This row starts a VIEW intent instead of replacing the content, so the same grid
		// fragment instance must still be shown.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.youtube.com/user/ExampleChannel", web.getDataString());
		assertSame(grid, content(main));
		pressHome(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void screenAndMarkChosenInTheMenuStayWhenTheActivityIsRecreated() {
		// The controller is kept, not just the activity, because recreate() must be called on it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		pressHome(main.get());
		tapMenu(main.get(), "Malowanie");
		// recreate() tears down and rebuilds the activity; idle(50) runs the work it posts before
		// the checks.
		main.recreate();
		idle(50);
		assertTrue(content(main.get()) instanceof PaintingGridFragment);
		assertEquals("Malowanie", highlighted(main.get()));
		// After the rebuild, choosing another item must still switch the screen.
		pressHome(main.get());
		tapMenu(main.get(), "Kolor ze zdjęcia");
		assertTrue(content(main.get()) instanceof MagnifyingFragment);
	}

	@Test
	public void backOnTopScreenOpensMenuFirstThenLeaves() throws Exception {
		MainActivity main = start(0);
		// Back within 600 ms of resume is ignored; a user presses it later.
		main.onBackPressed();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// A real sleep, not idle, puts more than 600 ms between resume and the next press.
		Thread.sleep(700);
		// With the menu closed, back opens it and the activity stays; with the menu open, back
		// finishes the activity.
		main.onBackPressed();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void detailScreenStacksOnTopAndMenuTapThereClearsTheStack() throws Exception {
		// start(5) puts 5 in the "clazz" extra; openFirstPicture then needs that screen's
		// R.id.gridview.
		MainActivity grid = start(5);
		MainActivity detail = openFirstPicture(grid);
		assertTrue(content(detail) instanceof PaintingDetailFragment);
		// The detail is a separate MainActivity, yet it marks the same menu item as the grid below
		// it.
		assertEquals("Malowanie", highlighted(detail));
		Thread.sleep(700);
		detail.onBackPressed();
		// Back on the detail finishes only the detail; the grid activity underneath stays.
		assertTrue(detail.isFinishing());
		assertFalse(grid.isFinishing());

		MainActivity grid2 = start(5);
		MainActivity detail2 = openFirstPicture(grid2);
		// Home is "up" here; the menu is opened by dragging it in from the edge, and only from there.
		View screen = detail2.getWindow().getDecorView();
		// The two fraction pairs are the start and end points of the drag. This drag starts
		// mid-screen, so the menu must stay closed.
		touch(detail2, screen, 0.5f, 0.5f, 0.9f, 0.5f);
		assertFalse(detail2.getSlidingMenu().isMenuShowing());
		// Starting at 2% of the width, at the edge, the same kind of drag opens the menu.
		touch(detail2, screen, 0.02f, 0.5f, 0.4f, 0.5f);
		assertTrue(detail2.getSlidingMenu().isMenuShowing());
		// A menu tap on the detail finishes the grid below and puts the new screen into the detail
		// activity itself.
		tapMenu(detail2, "Kontakt");
		assertTrue(grid2.isFinishing());
		assertFalse(detail2.isFinishing());
		assertTrue(content(detail2) instanceof ContactFragment);
	}

	@Test
	public void helpScreenShowsFivePagesAndMarksTheShownOne() {
		MainActivity main = start(0);
		pressHome(main);
		tapMenu(main, "Pomoc");
		ViewPager pager = (ViewPager) main.findViewById(R.id.myPager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.pageIndicator);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		String[] titles = { "Kolory", "Kolor ze zdjęcia", "Malowanie", "Sklepy", "Lista zakupów" };
		int[] texts = { R.string.help_colors, R.string.help_color_from_picture, R.string.help_painting,
				R.string.help_shops, R.string.help_shopping_list };
		// Dots are compared by ConstantState identity: drawables loaded from the same resource
		// share it, while the Drawable objects themselves differ.
		Drawable.ConstantState marked = main.getResources().getDrawable(R.drawable.pagninacja_01).getConstantState();
		for (int p = 0; p < titles.length; p++) {
			// The page is set without a smooth scroll, and idle(1000) lets the pager lay out
			// before its children are read.
			pager.setCurrentItem(p, false);
			idle(1000);
			ViewGroup page = null;
			// Pager children are not kept in page order, so the shown page is the child whose left
			// edge equals scrollX; with page width w, page 2 is at left 2w when scrollX is 2w.
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					page = (ViewGroup) pager.getChildAt(c);
				}
			}
			// Each page is read as child 0 title, child 1 image, child 2 help text.
			assertEquals(titles[p], ((TextView) page.getChildAt(0)).getText().toString());
			assertNotNull(((ImageView) page.getChildAt(1)).getDrawable());
			assertEquals(main.getString(texts[p]), ((TextView) page.getChildAt(2)).getText().toString());
			for (int d = 0; d < dots.getChildCount(); d++) {
				// Exactly dot p must show the marked drawable, and every other dot must not.
				assertEquals(d == p, ((ImageView) dots.getChildAt(d)).getDrawable().getConstantState() == marked);
			}
		}
	}

	@Test
	public void contactButtonOpensCompanyPage() {
		MainActivity main = start(0);
		pressHome(main);
		tapMenu(main, "Kontakt");
		main.findViewById(R.id.bContact).performClick();
		// The Contact button starts a VIEW intent rather than a new screen.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.company.example", web.getDataString());
	}

	private static MainActivity start(int clazz) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// For 0 the extra is left out entirely, so the activity sees no "clazz" at all rather than
		// a value of 0.
		if (clazz != 0) {
			i.putExtra("clazz", clazz);
		}
		return launch(MainActivity.class, i);
	}

	private static MainActivity openFirstPicture(MainActivity grid) {
		AbsListView cells = (AbsListView) grid.findViewById(R.id.gridview);
		// getChildAt(0) is the first laid-out cell, so the grid must already be laid out or the
		// click gets a null view.
		cells.performItemClick(cells.getChildAt(0), 0, cells.getItemIdAtPosition(0));
		return follow(grid, MainActivity.class);
	}

	private static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("mContent");
	}

	private static void pressHome(MainActivity main) {
		// The action bar home item is clicked through the shadow; idle(50) lets the menu toggle
		// and the work it posts run.
		shadowOf(main).clickMenuItem(android.R.id.home);
		idle(50);
	}

	private static void idle(int ms) {
		// idleFor moves the paused main looper's clock forward by ms and runs every task that
		// falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** The menu's rows as the adapter draws them: [category], item, * for the marked item. */
	private static String menu(MainActivity main) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		StringBuilder out = new StringBuilder();
		// Position 0 is left out of the text; rows are built with a null convertView, so rows that
		// are off screen are read as well.
		for (int pos = 1; pos < list.getCount(); pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			TextView category = (TextView) row.findViewById(R.id.tvCategory);
			// The separator goes only before the second and later rows.
			out.append(pos > 1 ? ", " : "");
			// A visible tvCategory makes the row a category; any other row must have an icon
			// drawable.
			if (category.getVisibility() == View.VISIBLE) {
				out.append('[').append(category.getText()).append(']');
			} else {
				assertNotNull(((ImageView) row.findViewById(R.id.ivIcon)).getDrawable());
				out.append(((TextView) row.findViewById(R.id.tvTitle)).getText());
				out.append(((ColorDrawable) row.getBackground()).getColor() == HIGHLIGHT ? "*" : "");
			}
		}
		return out.toString();
	}

	private static String highlighted(MainActivity main) {
		String marked = null;
		// The assert fails if more than one row carries the star; the method returns null when no
		// row does.
		for (String item : menu(main).split(", ")) {
			if (item.endsWith("*")) {
				assertEquals(null, marked);
				marked = item.substring(0, item.length() - 1);
			}
		}
		return marked;
	}

	/** Scrolls the menu to the row and returns it as laid out. */
	private static View row(ListView list, int pos) {
		// setSelection, then measure and layout at the list's current size, make the row at pos a
		// live child. Its index is pos minus the first visible position, so pos 9 with 4 first
		// visible gives child 5.
		list.setSelection(pos);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private static void tapMenu(MainActivity main, String title) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int pos = 1; pos < list.getCount(); pos++) {
			View row = row(list, pos);
			// A row is tapped only if its title matches and its llRow is shown, so a row whose
			// llRow is hidden is passed over even when its tvTitle holds the same text.
			if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())
					&& row.findViewById(R.id.llRow).isShown()) {
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				// 400 ms covers the screen switch and the menu closing that the tests check next.
				idle(400);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
