/*
 * Holds a picture's name, optional icon drawable, optional title and enabled flag. Forms without a
 * drawable leave it null, forms without a title leave it null, and forms without an enabled
 * argument set it to true. Only the name can change afterwards.
 */
package us.elrotro.colormatch.android.model;

import android.graphics.drawable.Drawable;

public class PaintingPicture {
	private String name;
	private Drawable iconDrawable;
	private String title;
	private boolean isEnabled;
	
	/**
	 * Leaves every field null and isEnabled false.
	 */
	public PaintingPicture() {}
	
	public PaintingPicture(String _name, Drawable _res) {
		name = _name;
		iconDrawable = _res;
		isEnabled = true;
		title = null;
	}
	
	public PaintingPicture(String _name, boolean _enabled) {
		name = _name;
		iconDrawable = null;
		isEnabled = _enabled;
		title = null;
	}
	
	public PaintingPicture(String _name, boolean _enabled, String _title) {
		name = _name;
		iconDrawable = null;
		isEnabled = _enabled;
		title = _title;
	}
	
	public PaintingPicture(String _name, Drawable _res, String _title) {
		name = _name;
		iconDrawable = _res;
		isEnabled = true;
		title = _title;
	}
	
	public PaintingPicture(String _name, Drawable _res, boolean _enabled, String _title) {
		name = _name;
		iconDrawable = _res;
		isEnabled = _enabled;
		title = _title;
	}
	
	public void setName(String _name) {
		name = _name;
	}
	
	public String getName() {
		return name;
	}
	
	public Drawable getIconDrawable() {
		return iconDrawable;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
}
