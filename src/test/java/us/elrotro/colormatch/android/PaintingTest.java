/*
 * Takes the app past the splash and help screens to MainActivity, then opens room pictures as
 * stacked PaintingDetailFragment screens. The tests cover the room grid, filling tapped areas with
 * a toolbar colour, deleting a toolbar colour, adding colours to favourites and sharing the
 * painted picture. Toolbar colours are written through RAMModelManager before a painting screen is
 * opened, so the screen finds them when it is built. Taps and pixel reads both go through inView,
 * which maps a fraction of the picture through the image matrix and padding, so both land on the
 * same spot whatever the view size. NATIVE graphics mode makes view.draw produce real pixels to
 * compare.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.fragment.PaintingDetailFragment;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.model.SlidingMenuItem.ItemFragment;
import us.elrotro.colormatch.android.ram.RAMModelManager;
import us.elrotro.colormatch.android.view.PaintingImageView;

/** The painting grid, the painting screen with its colour toolbar, and sharing the painting. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingTest extends AppTestCase {

	// Points of every room picture, as fractions of the picture.
	private static final float[] LEFT_WALL = { 0.1f, 0.5f }, RIGHT_WALL = { 0.9f, 0.5f }, FLOOR = { 0.5f, 0.95f };

	/**
	 * Rebuilt before every test; db and colors come from it. The tests use colors 0 and 20, so at
	 * least 21 colours must be stored.
	 */
	private MainActivity main;
	private DatabaseManager db;
	private List<CustomColor> colors;

	@Before
	public void startApp() throws Exception {
		// The stand-in's login session lives as long as the process.
		Session.setActiveSession(null);
		Activity help = runSplash();
		// Pressing bNo on the help screen leads on to MainActivity.
		help.findViewById(R.id.bNo).performClick();
		main = follow(help, MainActivity.class);
		db = DatabaseManager.getInstance(main);
		colors = db.getAllColors();
	}

	@Test
	public void gridShowsRoomsInSquareCellsAndTapOpensThePainting() throws Exception {
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		main.getSlidingMenu().showMenu();
		// Menu rows are built from the adapter, so the "Malowanie" row is found even if it is not
		// laid out; idle(400) below lets the grid replace the content.
		for (int pos = 1; pos < menu.getCount(); pos++) {
			View row = menu.getAdapter().getView(pos, null, menu);
			if ("Malowanie".equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
				menu.performItemClick(row, pos, pos);
			}
		}
		idle(400);
		GridView cells = (GridView) main.findViewById(R.id.gridview);
		List<String> names = new ArrayList<String>(), titles = new ArrayList<String>();
		for (int pos = 0; pos < cells.getCount(); pos++) {
			View cell = cells.getAdapter().getView(pos, null, cells);
			String name = ((TextView) cell.findViewById(R.id.tvName)).getText().toString();
			TextView title = (TextView) cell.findViewById(R.id.tvTitle);
			// A cell is disabled exactly when its name is empty, which marks a blank filler cell.
			assertEquals(name.isEmpty(), !cell.isEnabled());
			if (!name.isEmpty()) {
				names.add(name);
				assertTrue(((ImageView) cell.findViewById(R.id.ivPicture)).getDrawable() instanceof BitmapDrawable);
				// Every named picture must have a matching .json asset; open throws if it is
				// missing.
				main.getAssets().open(name + ".json").close();
			}
			// Only visible, non-empty tvTitle views count as section titles.
			if (title.getVisibility() == View.VISIBLE && title.getText().length() > 0) {
				titles.add(title.getText().toString());
			}
		}
		assertEquals(16, names.size());
		assertEquals("[Kuchnia, Salon, Sypialnia, Łazienka]", titles.toString());
		View first = cells.getChildAt(0);
		// Cells must be square and wider than 100 px.
		assertTrue(first.getWidth() > 100);
		assertEquals(first.getWidth(), first.getHeight());

		// A blank cell opens nothing; a picture opens its painting screen.
		cells.performItemClick(cells.getChildAt(3), 3, 3);
		// A blank cell starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		cells.performItemClick(first, 0, 0);
		MainActivity painting = follow(main, MainActivity.class);
		assertEquals(names.get(0), ((PaintingDetailFragment) painting.getSupportFragmentManager()
				.findFragmentByTag("mContent")).getArguments().getString("image_name"));
		// The painting screen loads the picture named by the cell, here 320 px wide.
		assertEquals(320, canvas(painting).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void chosenColourFillsTappedWallAndIsKeptPerPicture() throws Exception {
		// addToToolbar returns each colour's int. The colours show up at children 1 and 2 in the
		// order they were added.
		int green = addToToolbar(colors.get(0)), red = addToToolbar(colors.get(20));
		ActivityController<MainActivity> room = openPainting("kitchen_1");
		LinearLayout toolbar = toolbar(room.get());
		assertEquals(3, toolbar.getChildCount());
		assertEquals(green, toolbarColor(toolbar.getChildAt(1)));
		assertEquals(red, toolbarColor(toolbar.getChildAt(2)));

		// After red is chosen, a tap on the left wall fills only that area; the right wall still
		// draws transparent.
		toolbar.getChildAt(2).performClick();
		tap(room.get(), LEFT_WALL);
		assertEquals(red, pixel(room.get(), LEFT_WALL));
		assertEquals(Color.TRANSPARENT, pixel(room.get(), RIGHT_WALL));

		// Sleeping past the back-ignore window after resume makes onBackPressed act.
		Thread.sleep(700);
		room.get().onBackPressed();
		assertTrue(room.get().isFinishing());
		// The controller is driven to destroy so the next open starts from what was stored.
		room.pause().stop().destroy();
		// The painted wall is kept per picture: kitchen_1 reopens red, and salon_3 shows nothing
		// at the same point.
		assertEquals(red, pixel(openPainting("kitchen_1").get(), LEFT_WALL));
		assertEquals(Color.TRANSPARENT, pixel(openPainting("salon_3").get(), LEFT_WALL));
	}

	@Test
	public void tapPaintsOnlyTheClickableAreaUnderTheFingerWithTheChosenColour() throws Exception {
		int green = addToToolbar(colors.get(0)), red = addToToolbar(colors.get(20));
		Activity room = openPainting("salon_3").get();
		LinearLayout toolbar = toolbar(room);
		// Before any colour is chosen, a tap paints nothing.
		tap(room, LEFT_WALL);
		assertEquals(Color.TRANSPARENT, pixel(room, LEFT_WALL));

		toolbar.getChildAt(1).performClick();
		tap(room, LEFT_WALL);
		toolbar.getChildAt(2).performClick();
		tap(room, RIGHT_WALL);
		tap(room, FLOOR);
		assertEquals(green, pixel(room, LEFT_WALL));
		assertEquals(red, pixel(room, RIGHT_WALL));

		// A second tap on the chosen colour unchooses it.
		toolbar.getChildAt(2).performClick();
		tap(room, LEFT_WALL);
		// With no colour chosen, the tap leaves the green wall as it was.
		assertEquals(green, pixel(room, LEFT_WALL));
	}

	@Test
	public void longPressOnToolbarColourAsksAndOkDeletesIt() throws Exception {
		int green = addToToolbar(colors.get(0));
		addToToolbar(colors.get(20));
		Activity room = openPainting("kitchen_1").get();
		// The long press must be consumed and must show the confirmation dialog.
		assertTrue(toolbar(room).getChildAt(2).performLongClick());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Czy na pewno chcesz usunąć ten kolor?", shadowOf(ask).getMessage());
		// OK deletes the colour; idle(500) lets the deletion and the toolbar update run.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);

		// The item is hidden (GONE), not removed, so child 2 still exists to check.
		assertEquals(View.GONE, toolbar(room).getChildAt(2).getVisibility());
		assertEquals(1, db.getAllPaintingColors().size());
		assertEquals(green, db.getAllPaintingColors().get(0).getColor());
		// The deleted colour, chosen by the long press, no longer paints.
		tap(room, LEFT_WALL);
		assertEquals(Color.TRANSPARENT, pixel(room, LEFT_WALL));
	}

	@Test
	public void addToFavouritesAddsEveryToolbarColour() {
		addToToolbar(colors.get(0));
		addToToolbar(colors.get(20));
		// The menu action adds every toolbar colour. Favourites are compared as sets of notations,
		// so order and repeats do not matter.
		shadowOf(openPainting("kitchen_1").get()).clickMenuItem(R.id.action_add_to_fav);
		assertEquals("Dodano do ulubionych", ShadowToast.getTextOfLatestToast());
		assertEquals(new HashSet<String>(Arrays.asList(colors.get(0).getNotation(), colors.get(20).getNotation())),
				db.getAllFavouriteColors().stream().map(FavouriteColor::getNotation).collect(Collectors.toSet()));
	}

	@Test
	public void shareLogsInAsksToPublishOnceThenUploadsPaintedRoomWithLogo() throws Exception {
		int red = addToToolbar(colors.get(20));
		Activity room = openPainting("kitchen_1").get();
		// Chooses the single toolbar colour (red) and paints the left wall with it.
		toolbar(room).getChildAt(1).performClick();
		tap(room, LEFT_WALL);

		// Not logged in: share logs in and offers the upload; its OK asks to publish.
		shadowOf(room).clickMenuItem(R.id.action_share);
		// Share opens a login session first.
		assertTrue(Session.getActiveSession().isOpened());
		Dialog question = okOnUploadQuestion();
		// OK on the question adds publish_actions to the session.
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// No new dialog appears after that OK, so the latest is still the question: nothing has
		// been uploaded yet.
		assertSame(question, ShadowDialog.getLatestDialog());

		// Logged in with the permission: the next share uploads.
		shadowOf(room).clickMenuItem(R.id.action_share);
		okOnUploadQuestion();
		// The upload finishes asynchronously; waitUntil polls until its toast appears.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Zdjęcie zostało wysłane na Facebooka", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The uploaded image is written to painting.jpg in the cache dir at 640×480.
		Bitmap shared = BitmapFactory.decodeFile(new File(room.getCacheDir(), "painting.jpg").getPath());
		assertEquals(640, shared.getWidth());
		assertEquals(480, shared.getHeight());
		// LEFT_WALL scaled to 640×480 is (0.1×640, 0.5×480) = (64, 240); assertNear allows for
		// JPEG changing the channels slightly.
		assertNear(red, shared.getPixel(64, 240));
		Bitmap logo = ((BitmapDrawable) room.getResources().getDrawable(R.drawable.logo_sniezki_do_zdjecia)).getBitmap();
		// The logo sits flush in the bottom-right corner: its centre pixel must match the point
		// half a logo in from that corner, so a 100×50 logo is checked at (590, 455).
		assertNear(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2),
				shared.getPixel(640 - logo.getWidth() / 2, 480 - logo.getHeight() / 2));

		// A picture already as large as the shared one still shows after sharing.
		canvas(room).setImageBitmap(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false));
		shadowOf(room).clickMenuItem(R.id.action_share);
		okOnUploadQuestion();
		assertEquals(red, pixel(room, LEFT_WALL));
	}

	@Test
	public void shareOfflineSaysSoAndDoesNotLogIn() {
		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no WiFi and no mobile network info, the app sees no connection, shows the offline
		// toast and does not open a session.
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(openPainting("kitchen_1").get()).clickMenuItem(R.id.action_share);
		assertEquals("Brak połączenia z internetem", ShadowToast.getTextOfLatestToast());
		assertFalse(Session.getActiveSession().isOpened());
	}

	private int addToToolbar(CustomColor color) {
		// This must run before openPainting, because the painting screen reads its toolbar colours
		// when it is built.
		RAMModelManager.getInstance(main).createOrUpdatePainting(new PaintingColor(color));
		return color.getColor();
	}

	/** Opens the picture on top of the main screen, as a tap in the grid does. */
	private ActivityController<MainActivity> openPainting(String name) {
		Bundle args = new Bundle();
		args.putString("image_name", name);
		// addFragmentToCustomBackStack starts a new MainActivity. Its intent is taken from the
		// shadow and run to resumed by setup(), and idle(700) lets the screen settle and passes
		// the back-ignore window measured on the looper clock.
		main.addFragmentToCustomBackStack(ItemFragment.PAINTING_DETAIL, args);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity());
		c.setup();
		idle(700);
		return c;
	}

	private static LinearLayout toolbar(Activity painting) {
		return (LinearLayout) painting.findViewById(R.id.llToolbar);
	}

	private static int toolbarColor(View item) {
		return ((ColorDrawable) ((ImageView) item.findViewById(R.id.ivItem)).getDrawable()).getColor();
	}

	private static PaintingImageView canvas(Activity painting) {
		return (PaintingImageView) painting.findViewById(R.id.ivCanvas);
	}

	/** Where the view shows a point of the picture. */
	private static float[] inView(PaintingImageView view, float[] point) {
		// Turns picture fractions into picture pixels, then view pixels: on a 320-wide picture x =
		// 0.1 becomes 32, the image matrix scales and offsets that, and the padding is added last.
		float[] p = { point[0] * view.getDrawable().getIntrinsicWidth(), point[1] * view.getDrawable().getIntrinsicHeight() };
		view.getImageMatrix().mapPoints(p);
		p[0] += view.getPaddingLeft();
		p[1] += view.getPaddingTop();
		return p;
	}

	/** A finger tap on a point of the picture. */
	private static void tap(Activity painting, float[] point) {
		float[] p = inView(canvas(painting), point);
		// dispatchTouchEvent on the activity takes window coordinates, so the view's window
		// location is added to the point.
		int[] at = new int[2];
		canvas(painting).getLocationInWindow(at);
		float x = at[0] + p[0], y = at[1] + p[1];
		long t = SystemClock.uptimeMillis();
		// DOWN and UP 60 ms apart at the same point make a tap; idle(100) lets the click handling
		// run.
		painting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		painting.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/** The colour the view shows at a point of the picture. */
	private static int pixel(Activity painting, float[] point) {
		PaintingImageView view = canvas(painting);
		// The view is drawn into a bitmap of its own size and read at the mapped point; the cast
		// to int truncates.
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		float[] p = inView(view, point);
		return shown.getPixel((int) p[0], (int) p[1]);
	}

	private static Dialog okOnUploadQuestion() {
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Udostępnij na Facebooku", shadowOf(question).getTitle());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		return question;
	}

	private static void assertNear(int expected, int actual) {
		// Compares only the three low bytes (blue, green and red) and ignores alpha; each may
		// differ by at most 15, so 0xFFCC2010 against 0xFFD0200A passes with differences 4, 0 and
		// 6.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 16);
		}
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}
}
