/*
 * Records which help overlays the user has already seen, as booleans in a private
 * SharedPreferences file reached through the application context. Each Overlay value maps to one
 * string key, and a missing key reads as true, so an overlay shows until setOverlayShowed writes
 * false for it. resetOverlays and disableOverlays set all eight keys at once to true or false, and
 * every writer ends with a synchronous commit.
 */
package us.elrotro.colormatch.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import us.elrotro.colormatch.android.HomeApplication;

/**
 * Help overlay manager for manage showing help windows
 */
public class HelpOverlayManager {

	// Keys
	private static final String PREFS = "overlays";
	/**
	 * Each key stores whether its overlay should still be shown; the strings are the names on
	 * disk, so renaming one leaves the old saved value unread and that overlay shows again.
	 */
	private static final String CAMERA_TAKE_PHOTO_KEY = "camera_take";
	private static final String CAMERA_ADJUST_PHOTO_KEY = "camera_adjust";
	private static final String CAMERA_GLASS_KEY = "camera_glass";
	private static final String PAINTING_GRID_KEY = "painting_grid";
	private static final String PAINTING_ADD_COLOR_KEY = "painting_add";
	private static final String PAINTING_CHOSE_WALL_KEY = "painting_chose";
	private static final String COLORS_LIST_KEY = "colors_list";
	private static final String MAIN_HELP_KEY = "main_help";

	/**
	 * Check if overlay should be showed
	 * 
	 * @param overlay
	 *            overlay type
	 * @return true when overlay should be showed
	 */
	public static boolean showOverlay(Overlay overlay) {
		// init result
		boolean result = false;

		// preferences
		Context context = HomeApplication.getAppContext();
		// Same file name and mode as the writers below, so this read sees what they committed.
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);

		// check overlay
		switch (overlay) {
		// The default of true means nothing stored yet shows the overlay; e.g. on a fresh install
		// camera_take is absent, getBoolean returns true and the camera hint appears.
		case CAMERA_TAKE_PHOTO:
			// only first use
			result = prefs.getBoolean(CAMERA_TAKE_PHOTO_KEY, true);
			break;
		case CAMERA_ADJUST_PHOTO:
			result = prefs.getBoolean(CAMERA_ADJUST_PHOTO_KEY, true);
			break;
		case CAMERA_GLASS:
			result = prefs.getBoolean(CAMERA_GLASS_KEY, true);
			break;
		case PAINTING_GRID:
			result = prefs.getBoolean(PAINTING_GRID_KEY, true);
			break;
		case PAINTING_ADD_COLOR:
			result = prefs.getBoolean(PAINTING_ADD_COLOR_KEY, true);
			break;
		case PAINTING_CHOSE_WALL:
			result = prefs.getBoolean(PAINTING_CHOSE_WALL_KEY, true);
			break;
		case COLORS_LIST:
			result = prefs.getBoolean(COLORS_LIST_KEY, true);
			break;
		case MAIN_HELP:
			result = prefs.getBoolean(MAIN_HELP_KEY, true);
			break;

		// Not reached by the eight current constants; one added to Overlay without its own case
		// lands here and returns false, so it would never show.
		default:
			break;

		}

		return result;
	}

	/**
	 * Set overlay showed, for not showing after first use
	 * 
	 * @param overlay
	 *            overlay type
	 */
	public static void setOverlayShowed(Overlay overlay) {
		// preferences
		Context context = HomeApplication.getAppContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);

		// editor
		Editor edit = prefs.edit();

		// check overlay
		switch (overlay) {
		// Only the given overlay's key is written; every other key keeps its stored value.
		case CAMERA_TAKE_PHOTO:
			// only first use
			edit.putBoolean(CAMERA_TAKE_PHOTO_KEY, false);
			break;
		case CAMERA_ADJUST_PHOTO:
			edit.putBoolean(CAMERA_ADJUST_PHOTO_KEY, false);
			break;
		case CAMERA_GLASS:
			edit.putBoolean(CAMERA_GLASS_KEY, false);
			break;
		case PAINTING_GRID:
			edit.putBoolean(PAINTING_GRID_KEY, false);
			break;
		case PAINTING_ADD_COLOR:
			edit.putBoolean(PAINTING_ADD_COLOR_KEY, false);
			break;
		case PAINTING_CHOSE_WALL:
			edit.putBoolean(PAINTING_CHOSE_WALL_KEY, false);
			break;
		case COLORS_LIST:
			edit.putBoolean(COLORS_LIST_KEY, false);
			break;
		case MAIN_HELP:
			edit.putBoolean(MAIN_HELP_KEY, false);
			break;
		// A constant without a case here leaves the editor empty, so the commit below changes
		// nothing.
		default:
			break;
		}
		
		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is ignored here.
		edit.commit();

	}
	
	/**
	 * Reset overlays, for showing on next use
	 */
	public static void resetOverlays() {
		// preferences
		Context context = HomeApplication.getAppContext();
		// Writes true for all eight keys; showOverlay then returns true for each until
		// setOverlayShowed marks it again.
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		// editor
		Editor edit = prefs.edit();
		
		// reset overlays
		edit.putBoolean(CAMERA_TAKE_PHOTO_KEY, true);
		edit.putBoolean(CAMERA_ADJUST_PHOTO_KEY, true);
		edit.putBoolean(CAMERA_GLASS_KEY, true);
		edit.putBoolean(PAINTING_GRID_KEY, true);
		edit.putBoolean(PAINTING_ADD_COLOR_KEY, true);
		edit.putBoolean(PAINTING_CHOSE_WALL_KEY, true);
		edit.putBoolean(COLORS_LIST_KEY, true);
		edit.putBoolean(MAIN_HELP_KEY, true);
		
		edit.commit();
	}
	
	/**
	 * Disable overlays, for never showing
	 */
	public static void disableOverlays() {
		// preferences
		Context context = HomeApplication.getAppContext();
		// Writes false for all eight keys, so showOverlay returns false for every overlay until
		// resetOverlays runs.
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		// editor
		Editor edit = prefs.edit();
		
		// disable overlays
		edit.putBoolean(CAMERA_TAKE_PHOTO_KEY, false);
		edit.putBoolean(CAMERA_ADJUST_PHOTO_KEY, false);
		edit.putBoolean(CAMERA_GLASS_KEY, false);
		edit.putBoolean(PAINTING_GRID_KEY, false);
		edit.putBoolean(PAINTING_ADD_COLOR_KEY, false);
		edit.putBoolean(PAINTING_CHOSE_WALL_KEY, false);
		edit.putBoolean(COLORS_LIST_KEY, false);
		edit.putBoolean(MAIN_HELP_KEY, false);
		
		edit.commit();
	}
	
	// Supported overlays
	public enum Overlay {
		/**
		 * Each constant pairs with one key in both switches and in the reset and disable methods,
		 * which must all be updated together when a constant is added.
		 */
		CAMERA_TAKE_PHOTO, 
		CAMERA_ADJUST_PHOTO, 
		CAMERA_GLASS, 
		PAINTING_GRID, 
		PAINTING_ADD_COLOR, 
		PAINTING_CHOSE_WALL,
		COLORS_LIST,
		MAIN_HELP
	}
}
