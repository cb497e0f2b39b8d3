/*
 * Tests the favourites shopping list. Each test stores the chosen catalogue colours as favourites
 * directly through DatabaseManager, as the add buttons do. It then leaves the first screen with No
 * and switches MainActivity to the shopping-list fragment. From there it checks the rows, the
 * paint-type chooser, the delete animation, the mail intent, and opening a colour's detail.
 * openFavourites sets main and db, so every test must call it before anything else. The main
 * looper is advanced by hand, so dialogs and row animations have finished before the assertions
 * read the views.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.fragment.ColorDetailFragment;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.SlidingMenuItem.ItemFragment;

/** The shopping list of favourite colours (FavouritesFragment, FavouriteListAdapter, FavouriteColor). */
public class FavouritesTest extends AppTestCase {

	/** 'Czerwień Maku' (palette 3) is sold as products 2, 3 and 6; 'Waniliowy' (palette 1) as none. */
	private static final String MAKU = "Czerwień Maku", WANILIOWY = "Waniliowy";

	/**
	 * Set by openFavourites; the list and the dialogs are all found through this activity.
	 */
	private MainActivity main;
	private DatabaseManager db;

	@Test
	public void listsFavouritesByNameWithColourAndPalette() throws Exception {
		openFavourites(MAKU, WANILIOWY);
		ListView list = list();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertBelowActionBar(main, row);
		assertEquals(MAKU, text(row, R.id.tvTitle));
		assertEquals("CZERWIENIE I RÓŻE", text(row, R.id.tvPalette));
		// The swatch is a ColorDrawable background holding the colour's full ARGB value.
		assertEquals(0xFFC81E1E, ((ColorDrawable) row.findViewById(R.id.ivColor).getBackground()).getColor());
		assertEquals(WANILIOWY, text(list.getChildAt(1), R.id.tvTitle));
		assertEquals("BIELE I BEŻE", text(list.getChildAt(1), R.id.tvPalette));
		// When rows exist, the no-items text is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.tvNoItem).getVisibility());
	}

	@Test
	public void emptyListShowsNoItemsText() throws Exception {
		openFavourites();
		TextView noItem = (TextView) main.findViewById(R.id.tvNoItem);
		assertEquals(View.VISIBLE, noItem.getVisibility());
		assertEquals(main.getString(R.string.no_item_favourites), noItem.getText().toString());
		// With no favourites, the message is shown and the list itself is hidden.
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void chosenTypeIsSavedAndShownOnTheButton() throws Exception {
		openFavourites(MAKU, WANILIOWY);
		Button type = (Button) list().getChildAt(0).findViewById(R.id.bType);
		// The button shows the short type name, while the chooser lists the long names. Waniliowy
		// is sold in no type, so its row has no button.
		assertEquals("Classic", type.getText().toString());
		assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.bType).getVisibility());

		assertEquals(Arrays.asList("Kolorix Classic", "Kolorix Kuchnia - Łazienka", "Kolorix Modern"), typesOfRow(0));
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = chooser.getListView();
		// Position 2 picks the third type. idle lets the dialog close and the list redraw before
		// the checks.
		items.performItemClick(items.getChildAt(2), 2, 2);
		idle();

		assertFalse(chooser.isShowing());
		type = (Button) list().getChildAt(0).findViewById(R.id.bType);
		assertEquals("Modern", type.getText().toString());
		// The choice is written to the database as the index 2, not as a name.
		assertEquals(2, favourite(MAKU).getCheckedType());
		type.performClick();
		// Reopening the chooser shows item 2 checked, so the stored index is read back.
		assertEquals(2, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getCheckedItemPosition());
	}

	@Test
	public void deleteCollapsesRowAndRemovesFavourite() throws Exception {
		openFavourites(MAKU, WANILIOWY);
		View row = list().getChildAt(0);
		int height = row.getHeight();
		row.findViewById(R.id.bDelete).performClick();
		// At 150 ms the row is partway through collapsing, so its height lies strictly between 0
		// and its full height. The extra 500 ms lets the animation and the removal finish.
		idleFor(150);
		int collapsing = row.getLayoutParams().height;
		assertTrue(collapsing > 0 && collapsing < height);
		idleFor(500);

		// The collapsed row view must not be reused for the row that moves up.
		assertEquals(1, list().getCount());
		View left = list().getChildAt(0);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(WANILIOWY, text(left, R.id.tvTitle));
		// The database holds only Waniliowy afterwards, so deleting removes the stored favourite
		// and not just the row.
		assertEquals(1, db.getAllFavouriteColors().size());
		assertEquals(WANILIOWY, db.getAllFavouriteColors().get(0).getName());
	}

	@Test
	public void mailListsEachFavouriteWithItsType() throws Exception {
		openFavourites(MAKU, WANILIOWY);
		list().getChildAt(0).findViewById(R.id.bType).performClick();
		ListView items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// The second type is picked first, so the mail shows that type's long name in parentheses.
		// Waniliowy has no type and gets no parentheses. Each entry starts with "• " and ends with
		// a newline.
		items.performItemClick(items.getChildAt(1), 1, 1);
		shadowOf(main).clickMenuItem(R.id.action_mail);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.mail_choser), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		// The mail itself is carried inside the chooser intent's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("• " + MAKU + " (Kolorix Kuchnia - Łazienka)\n• " + WANILIOWY + "\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tappingFavouriteOpensItsColourDetail() throws Exception {
		openFavourites(MAKU, WANILIOWY);
		ListView list = list();
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		MainActivity detail = follow(main, MainActivity.class);
		// The detail is a new MainActivity whose content fragment, tagged "mContent", is a
		// ColorDetailFragment.
		assertTrue(detail.getSupportFragmentManager().findFragmentByTag("mContent") instanceof ColorDetailFragment);
		assertEquals(WANILIOWY, text(detail.getWindow().getDecorView(), R.id.tvTitle));
	}

	// --- helpers ---

	private List<String> typesOfRow(int row) {
		// The click leaves the chooser dialog open, so callers can go on to pick an item from it.
		list().getChildAt(row).findViewById(R.id.bType).performClick();
		return itemTexts(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView());
	}

	/** Loads the catalogue as the app does, stores the favourites as the add buttons do, and opens the list. */
	private void openFavourites(String... names) throws Exception {
		Activity first = runSplash();
		db = DatabaseManager.getInstance(first);
		// The favourites are stored before the list opens, so the fragment finds them on its first
		// load. With no names, nothing is stored and the list starts empty.
		for (CustomColor c : db.getColorsWithNames(new ArrayList<String>(Arrays.asList(names)))) {
			db.createOrUpdateFavourite(new FavouriteColor(c));
		}
		// Answering No on the first screen starts MainActivity, which follow then picks up.
		first.findViewById(R.id.bNo).performClick();
		main = follow(first, MainActivity.class);
		main.changeFragment(ItemFragment.SHOPPING_LIST);
		// The wait lets the fragment switch and the list load before any row is read.
		idleFor(500);
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lvColors);
	}

	private FavouriteColor favourite(String name) {
		for (FavouriteColor f : db.getAllFavouriteColors()) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		// Failing with the missing name makes a lookup miss fail the test with that name in its
		// message.
		throw new AssertionError(name);
	}

	private static List<String> itemTexts(ListView items) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			// Each item is turned into text with String.valueOf, which gives the chooser's labels
			// as the user sees them.
			out.add(String.valueOf(items.getItemAtPosition(i)));
		}
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}
}
