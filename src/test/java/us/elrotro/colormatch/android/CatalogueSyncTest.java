/*
 * Tests the catalogue load and sync against a RecordingServer that serves a temporary folder on
 * the default port. Each test builds the folder (empty, or a copy of the bundled JSON assets with
 * edits), starts the server and runs the splash. It then checks shop and colour counts, colours
 * per palette and the ETag stored for each of the nine sync ids. The ETag expected after a
 * download is recomputed from the served file by eTagOf, while BUNDLED_ETAGS stand for data that
 * was never replaced.
 */
package us.elrotro.colormatch.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import catalogue.CatalogueServer;
import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.Shop;

/** The catalogue: first-run load of the bundled files, and the sync of the nine files with the catalogue server. */
public class CatalogueSyncTest extends AppTestCase {

	/** The files by sync id: 0 is the shop list, 1..8 the palettes. */
	private static final String[] FILES = { "lista_sklepow.json", "palette1.json", "palette2.json",
			"palette3.json", "palette4.json", "palette5.json", "palette6.json", "palette7.json", "palette8.json" };

	/** The ETags the app stores with its bundled data, by sync id. */
	private static final String[] BUNDLED_ETAGS = { "\"ffa8c5-521e7-4d7f36a94bd00\"",
			"\"ffa752-2afe3-4dc5839df2240\"", "\"ffa74d-3dec4-4dc5839df2240\"", "\"ffa750-2404-4dc5839df2240\"",
			"\"ffa74e-38c86-4dc5839df2240\"", "\"ffa74f-46f94-4dc5839df2240\"", "\"ffa753-5ff8-4dc5839df2240\"",
			"\"ffa754-7a8b-4dc5839df2240\"", "\"ffa755-a4d-4dc5839df2240\"" };

	/**
	 * A new folder for each test, removed afterwards, so edits never touch src/main/assets.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private RecordingServer server;

	@After
	public void stopServer() {
		// Null when a test has stopped the server itself.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void firstRunLoadsBundledDataAndETags() throws Exception {
		serve(temp.newFolder()); // an empty folder: every file answers 404
		// With nothing served, the splash must rely on the bundled files: 5 shops, 6 colours in
		// each of palettes 1 to 8, and the bundled ETags.
		runSplash();
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(5, db.getAllShops().size());
		for (int palette = 1; palette <= 8; palette++) {
			assertEquals(6, db.getAllColorsWithType(palette).size());
		}
		for (int id = 0; id < 9; id++) {
			assertEquals(BUNDLED_ETAGS[id], db.getDBPrefs().getETag(id));
		}
	}

	@Test
	public void syncStoresServerChangesThenKeepsDataOn304AndWhenServerIsStopped() throws Exception {
		final File folder = assetsCopy();
		JSONObject palette3 = new JSONObject(read(folder, "palette3.json"));
		// Adds a seventh colour to palette 3 and one shop to the shop list; the other files except
		// palette 6 are served unchanged.
		palette3.put("Karminowy", new JSONObject("{\"color\": {\"notation\": \"Karminowy\", \"r\": 170, \"g\": 0, \"b\": 40},"
				+ " \"harmonious1\": {\"notation\": \"Wiśniowy\"}, \"product2\": true}"));
		write(folder, "palette3.json", palette3.toString());
		JSONArray shops = new JSONArray(read(folder, "lista_sklepow.json"));
		shops.put(new JSONObject("{\"name\": \"Farby Nowak\", \"type\": 1, \"sniezka\": true, \"street\": \"ul. Długa\","
				+ " \"number\": 5, \"postcode\": \"85-001\", \"city\": \"Bydgoszcz\", \"coordinates_lat\": 53.12, \"coordinates_lng\": 18.0}"));
		write(folder, "lista_sklepow.json", shops.toString());
		// An empty object is valid JSON and parses to no colours, so palette 6 must end up empty
		// rather than unchanged.
		write(folder, "palette6.json", "{}");
		serve(folder);

		runSplash();
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(7, db.getAllColorsWithType(3).size());
		assertTrue(colourNames(db, 3).contains("Karminowy"));
		assertEquals(0, db.getAllColorsWithType(6).size());
		// 48 bundled colours, plus the new one in palette 3, minus palette 6's six, gives 43.
		assertEquals(43, db.getAllColors().size());
		assertEquals(6, db.getAllShops().size());
		// The new shop must be stored with its street, number, postcode and city, as its search
		// string shows.
		assertTrue(snapshot(db).contains("Farby Nowak ul. Długa 5 85-001 Bydgoszcz"));
		for (int id = 0; id < 9; id++) {
			// All nine ids now hold the ETag of the file served, changed or not.
			assertEquals(eTagOf(folder, FILES[id]), db.getDBPrefs().getETag(id));
		}
		String stored = snapshot(db);

		// Second run: the app sends its stored ETags, each file is answered 304, and the stored
		// data must match the earlier snapshot exactly.
		runSplash();
		assertEquals(stored, snapshot(db));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Other test runs on this machine may ask the same port; each of the nine must have
				// been answered 304 to this run's stored ETag.
				for (String file : FILES) {
					if (!server.answers.contains(file + " " + eTagOf(folder, file) + " 304")) {
						return false;
					}
				}
				return true;
			}
		});

		// With the server stopped every request fails, and the data and ETags must still match the
		// snapshot.
		server.stop();
		// Cleared so that stopServer after the test does not stop the server a second time.
		server = null;
		runSplash();
		assertEquals(stored, snapshot(db));
	}

	@Test
	public void withoutNetworkSplashMovesOnWithStoredData() throws Exception {
		serve(assetsCopy()); // served, so a sync would show in the stored ETags
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Both network types report disconnected. The app is expected to skip the sync, so the
			// database holds the 48 bundled colours and the bundled ETags even though a server is
			// running.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}

		runSplash();
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(48, db.getAllColors().size());
		for (int id = 0; id < 9; id++) {
			assertEquals(BUNDLED_ETAGS[id], db.getDBPrefs().getETag(id));
		}
	}

	@Test
	public void unparsableBodiesAndMissingFilesLeaveTheirDataAndETags() throws Exception {
		File folder = assetsCopy();
		// A body that is valid JSON but holds a bad element does not parse either.
		write(folder, "lista_sklepow.json", new JSONArray(read(folder, "lista_sklepow.json")).put(1, 42).toString());
		JSONObject palette3 = new JSONObject(read(folder, "palette3.json"));
		// Removing the colour object from one entry of palette 3 makes that whole file fail to
		// parse.
		palette3.getJSONObject(palette3.names().getString(3)).remove("color");
		write(folder, "palette3.json", palette3.toString());
		// A deleted file is answered 404, like every file in the empty folder of the first test.
		assertTrue(new File(folder, "palette4.json").delete());
		JSONObject palette5 = new JSONObject(read(folder, "palette5.json"));
		// Dropping one entry still parses, so palette 5 is replaced with five colours and its new
		// ETag is stored.
		palette5.remove(palette5.names().getString(0));
		write(folder, "palette5.json", palette5.toString());
		serve(folder);

		runSplash();
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(5, db.getAllShops().size());
		assertEquals(6, db.getAllColorsWithType(3).size());
		assertEquals(6, db.getAllColorsWithType(4).size());
		assertEquals(5, db.getAllColorsWithType(5).size());
		// 48 minus palette 5's dropped colour gives 47. The shop list, palette 3 and palette 4
		// keep their bundled data and ETags, and only the files that parsed take the server's
		// ETag.
		assertEquals(47, db.getAllColors().size());
		for (int id : new int[] { 0, 3, 4 }) {
			assertEquals(BUNDLED_ETAGS[id], db.getDBPrefs().getETag(id));
		}
		for (int id : new int[] { 1, 2, 5, 6, 7, 8 }) {
			assertEquals(eTagOf(folder, FILES[id]), db.getDBPrefs().getETag(id));
		}
	}

	/** The catalogue server, noting each answer: file, If-None-Match and code. */
	private static class RecordingServer extends CatalogueServer {
		/**
		 * Synchronized because the server's handling may run on other threads while the test
		 * thread reads the list in waitUntil.
		 */
		final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

		RecordingServer(File folder) {
			super(folder, DEFAULT_PORT);
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// Recorded after super.handle, so getResponseCode holds the code actually sent.
			super.handle(exchange);
			// The path loses its leading slash, so an entry reads like "palette3.json <etag> 304";
			// a request without If-None-Match records null.
			answers.add(exchange.getRequestURI().getPath().substring(1) + " "
					+ exchange.getRequestHeaders().getFirst("If-None-Match") + " " + exchange.getResponseCode());
		}
	}

	private void serve(File folder) throws IOException {
		server = new RecordingServer(folder);
		server.start();
	}

	/** The catalogue server's ETag of a file: its quoted SHA-1. */
	private static String eTagOf(File folder, String name) throws Exception {
		StringBuilder eTag = new StringBuilder("\"");
		// Lower-case hex of the SHA-1 of the file's bytes, two digits per byte, wrapped in double
		// quotes.
		for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(new File(folder, name).toPath()))) {
			eTag.append(String.format("%02x", b));
		}
		return eTag.append('"').toString();
	}

	private File assetsCopy() throws IOException {
		File folder = temp.newFolder();
		// Only the .json files are copied, so the folder holds just the catalogue files; the path
		// is relative to the working directory.
		for (File file : new File("src/main/assets").listFiles()) {
			if (file.getName().endsWith(".json")) {
				Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
			}
		}
		return folder;
	}

	private static String read(File folder, String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File folder, String name, String text) throws IOException {
		Files.write(new File(folder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> colourNames(DatabaseManager db, int palette) {
		List<String> names = new ArrayList<String>();
		for (CustomColor colour : db.getAllColorsWithType(palette)) {
			names.add(colour.getName());
		}
		return names;
	}

	/** Every shop and colour in the database, and the stored ETags. */
	private static String snapshot(DatabaseManager db) {
		StringBuilder out = new StringBuilder();
		for (Shop shop : db.getAllShops()) {
			out.append(shop.getSearchString()).append('\n');
		}
		List<String> colours = new ArrayList<String>();
		for (CustomColor colour : db.getAllColors()) {
			// Each colour becomes palette, name, hex colour and harmonious and contrast ids;
			// sorting makes the snapshot independent of the order the database returns.
			colours.add(colour.getIntPalette() + " " + colour.getName() + " " + Integer.toHexString(colour.getColor())
					+ " " + colour.getHarmoniousIds() + " " + colour.getContrastIds());
		}
		Collections.sort(colours);
		out.append(colours).append('\n');
		// The nine ETags close the snapshot, so a changed ETag alone also makes two snapshots
		// differ.
		for (int id = 0; id < 9; id++) {
			out.append(db.getDBPrefs().getETag(id)).append('\n');
		}
		return out.toString();
	}
}
