/*
 * Reaches the shops screen by going through splash and help, then picking "Sklepy" in the sliding
 * menu. From there the tests check the list, the action bar search, the "Filtruj" submenu, the map
 * tab and the stacked shop detail screen. Shop data comes from the app's own source, or, in one
 * test, from a CatalogueServer serving an edited copy of the bundled shop list. Map markers are
 * read by reflection from the map object. Camera and tap positions follow a fixed degrees-to-dp
 * scale. Each UI action is followed by an idle on the main looper so the filtering it posts runs
 * before the asserts.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import catalogue.CatalogueServer;

/** The shops screen: list, search, assortment filters, map tab and shop detail. */
public class ShopsTest extends AppTestCase {

	/**
	 * The five bundled shops in the order the list shows them.
	 */
	private static final String PALETA = "Centrum Farb Paleta", TECZA = "Dom Farb Tęcza",
			KOWALSKI = "Farby i Lakiery Kowalski", MALARZ = "Hurtownia Malarz",
			ZAKATEK = "Sklep Kolorowy Zakątek";

	/**
	 * Holds the shop file served in one test; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private MainActivity main;

	@Test
	public void listShowsShopsByNameWithAddressAndSaysWhenNoneMatch() throws Exception {
		openShops();
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI, MALARZ, ZAKATEK), names());
		assertBelowActionBar(main, list().getChildAt(0));
		// Adapter position 3 is the fourth shop; its address shows the street, then the post code
		// and city on a second line.
		View row = list().getAdapter().getView(3, null, list());
		assertEquals("al. Grunwaldzka 82\n80-244 Gdańsk", text(row, R.id.tvAdress));

		// No shop matches this text, so the list is empty and the llNoItem view appears.
		type("Łódź");
		assertEquals(0, list().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llNoItem).getVisibility());
		assertTrue(texts(main.findViewById(R.id.llNoItem)).contains("Nie znaleziono sklepów."));
	}

	@Test
	public void searchMatchesNameStreetAndPostCodeIgnoringCaseAsTheUserTypes() throws Exception {
		openShops();
		// Queries match the name regardless of case, the street in lower case and the post code;
		// an empty query shows all five again.
		type("MALARZ");
		assertEquals(Arrays.asList(MALARZ), names());
		type("grójecka");
		assertEquals(Arrays.asList(TECZA), names());
		type("53-671");
		assertEquals(Arrays.asList(ZAKATEK), names());
		type("");
		assertEquals(5, names().size());
	}

	@Test
	public void filtersKeepShopsCarryingACheckedLineAndTheTypedText() throws Exception {
		openShops();
		// Each filter call taps the item, toggling it, and the asserts read its state after the
		// tap. Both brand lines start checked, so the first two calls clear them.
		assertFalse(filter(R.id.action_sub_sniezka).isChecked());
		assertFalse(filter(R.id.action_sub_barwy_natury).isChecked());
		assertEquals(Arrays.asList(PALETA, KOWALSKI, MALARZ, ZAKATEK), names());
		filter(R.id.action_sub_satynowa);
		assertEquals(Arrays.asList(PALETA, MALARZ, ZAKATEK), names());
		filter(R.id.action_sub_acryl);
		// Once acryl is toggled too, no shop is left.
		assertEquals(0, list().getCount());
		assertTrue(filter(R.id.action_sub_sniezka).isChecked());
		// Turning Śnieżka back on brings back the shops that carry it.
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI), names());

		// The filter keeps the typed text, and typing keeps the filter.
		type("ul.");
		// Typing keeps the filter in force, and toggling acryl below keeps the typed "ul." in
		// force.
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI), names());
		filter(R.id.action_sub_acryl);
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI, ZAKATEK), names());
	}

	@Test
	public void filterTappedBeforeTheShopsHaveLoadedIsIgnored() throws Exception {
		openMain();
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is held in a list, so the shop load has not run when the filter is
		// tapped.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		pickShops();
		waitUntil(() -> list() != null && !main.getSlidingMenu().isMenuShowing());
		assertEquals(null, list().getAdapter());
		// Before the load, the tap is ignored and Śnieżka keeps its default checked state.
		assertTrue(filter(R.id.action_sub_sniezka).isChecked());
		// Running the held tasks loads the shops, and the untouched filters show all five.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI, MALARZ, ZAKATEK), names());
	}

	@Test
	public void mapTabShowsPinsGoesToLastLocationAndOpensTappedShop() throws Exception {
		openShops();
		// The last known location is set before the map tab opens, so the camera starts on it at
		// zoom 14.
		setLastLocation(50.0614, 19.9366);
		tab("Mapa");
		MapView map = (MapView) main.findViewById(R.id.mvMap);
		assertEquals(View.GONE, list().getVisibility());
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI, MALARZ, ZAKATEK), titles(map));
		assertCamera(map, 50.0614, 19.9366, 14);

		// Tapping the third pin opens that shop's detail as a new MainActivity.
		tap(map, markers(map).get(2));
		assertDetail(follow(main, MainActivity.class), KOWALSKI, 50.0512, 19.9436);

		tab("Lista");
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals(View.GONE, map.getVisibility());
	}

	@Test
	public void mapFollowsSearchAndFiltersAndMovesToTheFirstFixOnly() throws Exception {
		openShops();
		// GPS is on but has no fix yet, so the camera stays at its default point at zoom 5.5.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tab("Mapa");
		MapView map = (MapView) main.findViewById(R.id.mvMap);
		assertCamera(map, 51.890054, 19.072266, 5.5f);
		type("gdańsk");
		assertEquals(Arrays.asList(MALARZ), titles(map));
		type("");
		filter(R.id.action_sub_acryl);
		// The pins follow the search and the filters just as the list rows do.
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI, MALARZ), titles(map));

		// The first fix moves the camera to zoom 14 on it.
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, 52.2297, 21.0122));
		shadowOf(Looper.getMainLooper()).idle();
		assertCamera(map, 52.2297, 21.0122, 14);
		tab("Lista");
		// A later last known location does not move the camera again when the tab is reopened.
		setLastLocation(54.35, 18.65);
		tab("Mapa");
		assertCamera(map, 52.2297, 21.0122, 14);
	}

	@Test
	public void tappingAShopOpensItsDetailWithAssortmentAndMap() throws Exception {
		openShops();
		ListView list = list();
		// The second row opens that shop's detail, with its assortment listed under the address.
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		MainActivity detail = follow(main, MainActivity.class);
		assertDetail(detail, TECZA, 52.2205, 20.9856);
		assertEquals("ul. Grójecka 45\n02-031 Warszawa\n\nAsortyment:\n\n- Śnieżka\n- Barwy Natury",
				text(detail.getWindow().getDecorView(), R.id.tvDesc));
	}

	@Test
	public void shopServedWithoutLocationIsListedWithNoPinAndItsDetailShowsPoland() throws Exception {
		File folder = temp.newFolder();
		// The path is relative to the working directory, so the test must run from the module
		// root.
		JSONArray shops = new JSONArray(new String(Files.readAllBytes(new File("src/main/assets/lista_sklepow.json").toPath()), "UTF-8"));
		// A shop with coordinates 0, 0 is listed by name but gets no pin.
		shops.put(new JSONObject("{\"name\": \"Sklep Bez Mapy\", \"sniezka\": true, \"coordinates_lat\": 0, \"coordinates_lng\": 0}"));
		Files.write(new File(folder, "lista_sklepow.json").toPath(), shops.toString().getBytes("UTF-8"));
		CatalogueServer server = new CatalogueServer(folder, CatalogueServer.DEFAULT_PORT);
		server.start();
		// The server runs only while the shops load, and stops even if loading fails.
		try {
			openShops();
		} finally {
			server.stop();
		}
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI, MALARZ, "Sklep Bez Mapy", ZAKATEK), names());
		tab("Mapa");
		assertEquals(Arrays.asList(PALETA, TECZA, KOWALSKI, MALARZ, ZAKATEK), titles((MapView) main.findViewById(R.id.mvMap)));

		tab("Lista");
		type("bez mapy");
		list().performItemClick(list().getChildAt(0), 0, list().getAdapter().getItemId(0));
		MapView map = (MapView) follow(main, MainActivity.class).findViewById(R.id.mvMap);
		// A detail without a location shows the default camera and no marker.
		assertCamera(map, 51.890054, 19.072266, 5.5f);
		assertEquals(0, markers(map).size());
	}

	private void assertDetail(MainActivity detail, String name, double lat, double lng) {
		assertEquals(name, text(detail.getWindow().getDecorView(), R.id.tvName));
		MapView map = (MapView) detail.findViewById(R.id.mvMap);
		// A detail screen centres on the shop at zoom 12 and shows exactly one marker there.
		assertCamera(map, lat, lng, 12);
		assertEquals(1, markers(map).size());
		assertEquals(lat, markers(map).get(0).getPosition().latitude, 1e-9);
		assertEquals(lng, markers(map).get(0).getPosition().longitude, 1e-9);
	}

	/** Runs the app to its main screen and picks "Sklepy" in the sliding menu. */
	private void openShops() throws Exception {
		openMain();
		pickShops();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = list();
				// The screen is ready once the list has an adapter and the menu has closed.
				return list != null && list.getAdapter() != null && !main.getSlidingMenu().isMenuShowing();
			}
		});
	}

	private void openMain() throws Exception {
		Activity first = runSplash();
		first.findViewById(R.id.bNo).performClick();
		main = follow(first, MainActivity.class);
	}

	private void pickShops() {
		main.getSlidingMenu().showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// Only laid-out menu children are searched; a child's adapter position is the first
		// visible position plus its index.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (texts(menu.getChildAt(i)).contains("Sklepy")) {
				int position = menu.getFirstVisiblePosition() + i;
				menu.performItemClick(menu.getChildAt(i), position, menu.getItemIdAtPosition(position));
			}
		}
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lvShops);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// Rows are built from the adapter, so rows off screen are named as well.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			names.add(text(list().getAdapter().getView(i, null, list()), R.id.tvTitle));
		}
		return names;
	}

	/** Types into the action bar's search box, opening it first. */
	private void type(String query) {
		View box = main.findViewById(R.id.abs__search_src_text);
		// The search box exists only after the search action is expanded, so the action is clicked
		// and idled first.
		if (box == null) {
			main.findViewById(R.id.action_search).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			box = main.findViewById(R.id.abs__search_src_text);
		}
		((TextView) box).setText(query);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens "Filtruj" in the action bar (or its overflow while the search is open) and taps an item. */
	private MenuItem filter(int id) {
		// Opening the filter item shows its submenu; the item's action toggles it. The item is
		// returned so the caller reads its checked state after the tap.
		Menu menu = actionMenu(main.getWindow().getDecorView()).getMenu();
		menu.performIdentifierAction(R.id.action_filter, 0);
		shadowOf(Looper.getMainLooper()).idle();
		SubMenu sub = menu.findItem(R.id.action_filter).getSubMenu();
		sub.performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return sub.findItem(id);
	}

	private static ActionMenuView actionMenu(View view) {
		if (view instanceof ActionMenuView) {
			return (ActionMenuView) view;
		}
		// Depth-first search in child order; the first ActionMenuView found is returned, or null
		// if there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void tab(String name) {
		View label = find(main.getWindow().getDecorView(), name);
		((View) label.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		// Depth-first search for a TextView whose text equals the whole string; null if there is
		// none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		// Collects every TextView's text in the subtree, parent before children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	private LocationManager locationManager() {
		return (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
	}

	private void setLastLocation(double lat, double lng) {
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER,
				location(LocationManager.PASSIVE_PROVIDER, lat, lng));
	}

	private static Location location(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static void assertCamera(MapView map, double lat, double lng, float zoom) {
		CameraPosition camera = map.getMap().getCameraPosition();
		assertEquals(lat, camera.target.latitude, 1e-9);
		assertEquals(lng, camera.target.longitude, 1e-9);
		assertEquals(zoom, camera.zoom, 1e-6);
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(MapView map) {
		try {
			// The map object's private "markers" field is read by reflection; any failure there
			// becomes an AssertionError.
			Field f = map.getMap().getClass().getDeclaredField("markers");
			f.setAccessible(true);
			return (List<Marker>) f.get(map.getMap());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> titles(MapView map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : markers(map)) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/** Taps the pin where the map draws it: camera target at the centre, 256 * 2^zoom / 360 dp a degree. */
	private static void tap(MapView map, Marker pin) {
		CameraPosition camera = map.getMap().getCameraPosition();
		// At zoom 14, 256 × 16384 / 360 ≈ 11650.8 dp per degree, times density, so a pin 0.001°
		// east of the target is about 11.65 dp right of centre.
		double scale = 256 * Math.pow(2, camera.zoom) / 360 * map.getResources().getDisplayMetrics().density;
		float x = (float) (map.getWidth() / 2.0 + (pin.getPosition().longitude - camera.target.longitude) * scale);
		// Latitude is subtracted because screen y grows downward while latitude grows north.
		float y = (float) (map.getHeight() / 2.0 - (pin.getPosition().latitude - camera.target.latitude) * scale);
		// The computed point must lie inside the view, or the tap would miss the map.
		assertTrue(x > 0 && x < map.getWidth() && y > 0 && y < map.getHeight());
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
