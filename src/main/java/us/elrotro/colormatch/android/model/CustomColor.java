/*
 * Holds one color as red, green and blue components plus a name, a palette number and seven
 * product flags, mapped by ORMLite to a table keyed by the notation column. Copy constructors move
 * the shared fields to and from FavouriteColor and PaintingColor, so a color can pass between
 * those tables. The harmonious and contrast id lists are serialized whole into their own columns.
 * Equality and hashCode use only palette and name, and generateId turns that hash into the
 * notation, so two colors with the same name and palette get the same key.
 */
package us.elrotro.colormatch.android.model;

import android.content.Context;
import android.graphics.Color;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;

@DatabaseTable
public class CustomColor {

	// --------------------------------- STATIC ---------------------------------
	public static final String ID_FIELD = "notation";
	public static final String ID_NAME = "name";
	/**
	 * Names the column that stores mPalette.
	 */
	public static final String PALETTE_FIELD = "type";

	// --------------------------------- MEMBER ---------------------------------
	public boolean isSeparator;
	public String separatorText;
	/**
	 * The whole list is serialized into one column; entries are the id strings passed to
	 * addContrast.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	ArrayList<String> contrastIds;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	ArrayList<String> harmoniousIds;

	/**
	 * Primary key; it stays null until a copy constructor fills it or generateId sets it.
	 */
	@DatabaseField(columnName = ID_FIELD, id = true)
	private String notation;
	@DatabaseField(columnName = ID_NAME)
	private String name;
	/**
	 * No range check is made here; getColor hands these straight to Color.rgb.
	 */
	@DatabaseField
	private int mR, mG, mB;
	/**
	 * getStringPalette has labels for 1 to 8, and generateId rejects 0.
	 */
	@DatabaseField(columnName = PALETTE_FIELD)
	private int mPalette;
	
	/**
	 * hasType reports whether any of the seven flags is set.
	 */
	@DatabaseField
	private boolean mProduct1;
	@DatabaseField
	private boolean mProduct2;
	@DatabaseField
	private boolean mProduct3;
	@DatabaseField
	private boolean mProduct4;
	@DatabaseField
	private boolean mProduct5;
	@DatabaseField
	private boolean mProduct6;
	@DatabaseField
	private boolean mProduct7;

	// --------------------------------- CONSTRUCTORS ---------------------------------
	public CustomColor(int r, int g, int b) {
		mR = r;
		mG = g;
		mB = b;
	}

	/**
	 * ORMLite builds rows through this no-argument form; the empty lists let addHarmonious and
	 * addContrast append at once.
	 */
	public CustomColor() {
		harmoniousIds = new ArrayList<String>();
		contrastIds = new ArrayList<String>();
	}

	/**
	 * Copies key, palette, name and RGB; product flags stay false and the id lists stay null.
	 */
	public CustomColor(FavouriteColor fav) {
		notation = fav.getNotation();
		mPalette = fav.getIntPalette();
		name = fav.getName();
		mR = fav.getR();
		mG = fav.getG();
		mB = fav.getB();
	}

	/**
	 * Same fields as the FavouriteColor form; product flags are not copied.
	 */
	public CustomColor(PaintingColor paintColors) {
		notation = paintColors.getNotation();
		mPalette = paintColors.getIntPalette();
		name = paintColors.getName();
		mR = paintColors.getR();
		mG = paintColors.getG();
		mB = paintColors.getB();
	}

	/**
	 * The id lists are shared with the source, not copied, so adding to one adds to both. The
	 * separator state keeps its defaults.
	 */
	public CustomColor(CustomColor color) {
		notation = color.getNotation();
		name = color.getName();
		mR = color.getR();
		mG = color.getG();
		mB = color.getB();
		mPalette = color.getIntPalette();
		// Unlike the FavouriteColor and PaintingColor forms, this one also carries the product
		// flags over.
		mProduct1 = color.isProduct1();
		mProduct2 = color.isProduct2();
		mProduct3 = color.isProduct3();
		mProduct4 = color.isProduct4();
		mProduct5 = color.isProduct5();
		mProduct6 = color.isProduct6();
		mProduct7 = color.isProduct7();

		harmoniousIds = color.getHarmoniousIds();
		contrastIds = color.getContrastIds();
	}

	// --------------------------------- GETTER AND SETTERS ---------------------------------
	public void generateId() {
		if (name != null && mPalette != 0)
			notation = String.valueOf(hashCode());
		else
			throw new IllegalArgumentException();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNotation() {
		return notation;
	}

	/**
	 * Packs the components into one ARGB int with full alpha.
	 */
	public int getColor() {
		return Color.rgb(mR, mG, mB);
	}

	public void setR(int r) {
		mR = r;
	}

	public void setG(int g) {
		mG = g;
	}

	/**
	 * Only palette and name count, matching equals. Example: palette 2 with a null name gives 31 *
	 * (31 * 1 + 2) + 0 = 1023.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mPalette;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CustomColor other = (CustomColor) obj;
		if (mPalette != other.mPalette)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public void setB(int b) {
		mB = b;
	}

	public int getR() {
		return mR;
	}

	public int getG() {
		return mG;
	}

	public int getB() {
		return mB;
	}

	public void setPalette(int palette) {
		this.mPalette = palette;
	}

	public void setSeparator(boolean separator, String separatorText) {
		this.isSeparator = separator;
		this.separatorText = separatorText;
	}

	public boolean isSeparator() {
		return isSeparator;
	}

	public String getSeparatorText() {
		return separatorText;
	}

	public void setSeparatorText(String separatorText) {
		this.separatorText = separatorText;
	}

	public void setSeparator(boolean separator) {
		this.isSeparator = separator;
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public void addHarmonious(String id) {
		harmoniousIds.add(id);
	}

	public void addContrast(String id) {
		contrastIds.add(id);
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList<String> getHarmoniousIds() {
		return harmoniousIds;
	}

	public ArrayList<String> getContrastIds() {
		return contrastIds;
	}

	/**
	 * Straight-line distance in RGB space. Example: (0,0,0) against (3,4,0) gives sqrt(9 + 16) =
	 * 5.0.
	 */
	public double countDistance(int otherR, int otherG, int otheB) {
		double distance = Math.sqrt(Math.pow((mR - otherR), 2) + Math.pow((mG - otherG), 2) + Math.pow((mB - otheB), 2));

		return distance;
	}

	public int getIntPalette() {
		return mPalette;
	}

	/**
	 * Palettes 1 to 8 map to string resources. Any other value leaves the empty string.
	 */
	public String getStringPalette(Context context) {
		String temp = "";
		
		switch (mPalette) {
		case 1:
			temp = context.getResources().getString(R.string.palette_1);
			break;
		case 2:
			temp = context.getResources().getString(R.string.palette_2);
			break;
		case 3:
			temp = context.getResources().getString(R.string.palette_3);
			break;
		case 4:
			temp = context.getResources().getString(R.string.palette_4);
			break;
		case 5:
			temp = context.getResources().getString(R.string.palette_5);
			break;
		case 6:
			temp = context.getResources().getString(R.string.palette_6);
			break;
		case 7:
			temp = context.getResources().getString(R.string.palette_7);
			break;
		case 8:
			temp = context.getResources().getString(R.string.palette_8);
			break;
		}
		
		// Upper-casing uses the default locale.
		return temp.toUpperCase();
	}
	
	public void setProduct1(boolean state) {
		this.mProduct1 = state;
	}
	
	public void setProduct2(boolean state) {
		this.mProduct2 = state;
	}
	
	public void setProduct3(boolean state) {
		this.mProduct3 = state;
	}
	
	public void setProduct4(boolean state) {
		this.mProduct4 = state;
	}
	
	public void setProduct5(boolean state) {
		this.mProduct5 = state;
	}
	
	public void setProduct6(boolean state) {
		this.mProduct6 = state;
	}
	
	public void setProduct7(boolean state) {
		this.mProduct7 = state;
	}
	
	public boolean isProduct1() {
		return mProduct1;
	}
	
	public boolean isProduct2() {
		return mProduct2;
	}
	
	public boolean isProduct3() {
		return mProduct3;
	}
	
	public boolean isProduct4() {
		return mProduct4;
	}
	
	public boolean isProduct5() {
		return mProduct5;
	}
	
	public boolean isProduct6() {
		return mProduct6;
	}
	
	public boolean isProduct7() {
		return mProduct7;
	}
	
	/**
	 * True when at least one of the seven product flags is set.
	 */
	public boolean hasType() {
		boolean local_has = false;
		if (mProduct1 || mProduct2 || mProduct3 || mProduct4 || mProduct5 || mProduct6 || mProduct7) {
			local_has = true;
		}
		return local_has;
	}
}
