/*
 * Holds one entry of a sliding menu: its title, icon, whether it is an item or a category, which
 * screen it opens, and whether it is active. Only the kind and the active flag can change after
 * construction.
 */
package us.elrotro.colormatch.android.model;

import android.graphics.drawable.Drawable;

public class SlidingMenuItem {
	
	/**
	 * Kind of entry; setType can switch it after construction.
	 */
	public enum ItemType{
		ITEM,
		CATEGORY
	}

	/**
	 * Creates an inactive menu item
	 * @param _title - title
	 * @param _type - type
	 * @param _fragment - fragment opened by the item
	 * @param icon - icon
	 */
	public SlidingMenuItem(String _title, ItemType _type, ItemFragment _fragment, Drawable icon) {
		iconDrawable = icon;
		mType = _type;
		title = _title;
		mFragment = _fragment;
		isActive = false;
	}
	
	/**
	 * Same as the constructor above, but sets the starting active state from the caller.
	 */
	public SlidingMenuItem(String _title, ItemType _type, ItemFragment _fragment, Drawable icon, boolean active) {
		iconDrawable = icon;
		mType = _type;
		title = _title;
		mFragment = _fragment;
		isActive = active;
	}
	
	/**
	 * Screens a menu entry can open; getCustomClass returns the value passed in at construction.
	 */
	public enum ItemFragment{
		COLORS_LIST,
		CAMERA,
		PAINTING,
		SHOPS_LIST,
		SHOPPING_LIST,
		CONTACT,
		HELP,
		MAP,
		SHOP_DETAIL,
		COLOR_DETAIL,
		PAINTING_DETAIL,
		YOUTUBE
	}

	public void setType(ItemType _type){ mType = _type; }
	public ItemFragment getCustomClass(){ return mFragment; }
	public ItemType getItemType(){ return mType; }
	public String getTitle(){ return title; }
	public boolean isActive(){ return isActive; }
	public void setActive(boolean value){ isActive = value;  }
	public Drawable getIconDrawable(){ return iconDrawable; }
	
	private ItemType mType;
	private ItemFragment mFragment;
	private String title;
	private boolean isActive;
	private Drawable iconDrawable;
}
