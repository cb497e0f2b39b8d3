package us.elrotro.colormatch.android.tools;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.PaintingMarker;
import us.elrotro.colormatch.android.model.PaintingObject;
import us.elrotro.colormatch.android.model.PaintingShape;
import us.elrotro.colormatch.android.model.Shop;

/**
 * Static helpers. The parse methods replace database content only when the whole JSON has been
 * parsed into a list.
 */
public class JsonParser {

	/**
	 * Parse shops list json file. Add shops to database
	 */
	public static boolean parseShops(Context context, String result) {
		// database manager
		DatabaseManager db = DatabaseManager.getInstance(context);

		// temporary list
		ArrayList<Shop> array = null;

		// parse json file and add shops to database
		try {
			// json array
			JSONArray obj = new JSONArray(result);
			// If the array or any element fails to parse, the list is null and the stored shops are
			// kept.
			array = new ArrayList<Shop>();

			// add shops to array
			for (int i = 0; i < obj.length(); i++) {
				Shop shop = new Shop();
				shop.setName(obj.getJSONObject(i).optString("name"));
				// Missing fields fall back to optInt 0, optBoolean false and optString "".
				shop.setType(obj.getJSONObject(i).optInt("type"));
				shop.setSniezka(obj.getJSONObject(i).optBoolean("sniezka"));
				shop.setBarwyNatury(obj.getJSONObject(i).optBoolean("barwy_natury"));
				shop.setSniezkaSatynowa(obj.getJSONObject(i).optBoolean("sniezka_satynowa"));
				shop.setAcryl(obj.getJSONObject(i).optBoolean("acryl_putz"));
				shop.setStreet(obj.getJSONObject(i).optString("street"));
				shop.setStreetNumber(obj.getJSONObject(i).optInt("number"));
				shop.setPostCode(obj.getJSONObject(i).optString("postcode"));
				shop.setCity(obj.getJSONObject(i).optString("city"));
				// An exact 0.0 is stored as -1.0, the no-location value. optDouble gives NaN for a
				// missing key; NaN is not equal to 0.0, so it is stored unchanged.
				double coordinates = obj.getJSONObject(i).optDouble("coordinates_lat");
				if (coordinates != 0.0) {
					shop.setLatitude(coordinates);
				} else {
					shop.setLatitude(-1.0);
				}
				coordinates = obj.getJSONObject(i).optDouble("coordinates_lng");
				if (coordinates != 0.0) {
					shop.setLongitude(coordinates);
				} else {
					shop.setLongitude(-1.0);
				}
				array.add(shop);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			array = null;
		}

		// success for shops
		boolean success = false;

		// add shops to database
		if (array != null) {
			db.resetShops(array);
			success = true;
		}

		return success;
	}

	/**
	 * Parse color table json file. Add colors to database
	 */
	public static boolean parseColors(Context context, String result, int paletteId) {
		// database manager
		DatabaseManager db = DatabaseManager.getInstance(context);

		// temporary list
		ArrayList<CustomColor> array = null;

		// parse json file and add colors to database
		try {
			// json object
			JSONObject obj = new JSONObject(result);
			// Colors are keyed by name in one object, so list order follows names(), not the order
			// in the file.
			array = new ArrayList<CustomColor>();

			// get colors names; names() is null for an object with no colors
			JSONArray names = obj.names();

			// for all color names
			for (int i = 0; names != null && i < names.length(); i++) {
				CustomColor color = new CustomColor();

				// get each color as JSON object
				JSONObject oneColor = obj.getJSONObject(names.getString(i));

				// set attributes
				color.setName(oneColor.getJSONObject("color").optString("notation"));
				color.setR(oneColor.getJSONObject("color").optInt("r"));
				color.setG(oneColor.getJSONObject("color").optInt("g"));
				color.setB(oneColor.getJSONObject("color").optInt("b"));

				// put harmonious and contrast colors
				try {
					// Harmonious and contrast entries are each optional. A missing one is skipped,
					// so a color holds zero to three of each, in numbered order.
					color.addHarmonious(oneColor.getJSONObject("harmonious1").optString("notation"));
				} catch (JSONException err) {

				}
				try {
					color.addHarmonious(oneColor.getJSONObject("harmonious2").optString("notation"));
				} catch (JSONException err) {

				}
				try {
					color.addHarmonious(oneColor.getJSONObject("harmonious3").optString("notation"));
				} catch (JSONException err) {

				}
				try {
					color.addContrast(oneColor.getJSONObject("contrast1").optString("notation"));
				} catch (JSONException err) {

				}
				try {
					color.addContrast(oneColor.getJSONObject("contrast2").optString("notation"));
				} catch (JSONException err) {

				}
				try {
					color.addContrast(oneColor.getJSONObject("contrast3").optString("notation"));
				} catch (JSONException err) {

				}

				// set products boolean values
				color.setProduct1(oneColor.optBoolean("product1"));
				color.setProduct2(oneColor.optBoolean("product2"));
				color.setProduct3(oneColor.optBoolean("product3"));
				color.setProduct4(oneColor.optBoolean("product4"));
				color.setProduct5(oneColor.optBoolean("product5"));
				color.setProduct6(oneColor.optBoolean("product6"));
				color.setProduct7(oneColor.optBoolean("product7"));

				// set palette type
				color.setPalette(paletteId);

				// generate id
				color.generateId();

				// add to temporary list
				array.add(color);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			array = null;
		}

		// success for colors
		boolean success = false;

		// add colors to database
		if (array != null) {
			// Only colors of this palette are replaced. Other palettes are untouched.
			db.resetColorsWithPalette(paletteId, array);
			success = true;
		}

		return success;
	}

	/**
	 * Parse Shapes JSON file
	 */
	public static PaintingObject parsePaintingShapes(Context context, String result) {
		// temporary list
		ArrayList<PaintingShape> shapesList = null;
		ArrayList<PaintingMarker> markersList = null;

		// painting data object
		PaintingObject object = new PaintingObject();

		// parse json file and return painting data object
		try {
			// json object
			JSONObject obj = new JSONObject(result);
			
			// get shapes
			JSONArray layers = obj.getJSONArray("layers");
			shapesList = new ArrayList<PaintingShape>();

			// for all shapes
			for (int i = 0; i < layers.length(); i++) {
				PaintingShape shape = new PaintingShape();
				JSONObject oneLayer = layers.getJSONObject(i);
				// A layer without a "path" array ends parsing for the whole document.
				JSONArray points = oneLayer.getJSONArray("path");

				// for all points in shape
				for (int j = 0; j < points.length(); j++) {
					// A missing coordinate becomes NaN after the cast.
					float x = (float)points.getJSONObject(j).optDouble("x");
					float y = (float)points.getJSONObject(j).optDouble("y");
					shape.addPoint(x, y);
				}

				// set color category
				shape.setColorCategory(oneLayer.optString("area"));
				// set clickable
				shape.setClickable(oneLayer.optBoolean("clickable"));
				shapesList.add(shape);
			}
			
			// get markers
			JSONArray markers = obj.getJSONArray("markers");
			markersList = new ArrayList<PaintingMarker>();
			
			// for all markers
			for (int i = 0; i < markers.length(); i++) {
				float x = (float)markers.getJSONObject(i).optDouble("x");
				float y = (float)markers.getJSONObject(i).optDouble("y");
				PaintingMarker marker = new PaintingMarker(x, y);
				markersList.add(marker);
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		// Shapes and markers are set only when both arrays parsed. Otherwise the returned object,
		// never null, has neither set.
		if (shapesList != null && markersList != null) {
			object.setShapes(shapesList);
			object.setMarkers(markersList);
		}
		

		return object;
	}

}
