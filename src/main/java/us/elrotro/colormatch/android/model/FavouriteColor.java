/*
 * Stores a favourite color as an ORMLite row keyed by notation, with name, RGB, palette, seven
 * product flags and the index of a chosen product. Constructors copy these from a CustomColor or a
 * PaintingColor. getTypeArray lists only the products whose flags are set, in flag order.
 * mCheckedType indexes into that filtered list, so the checked-type text methods depend on the
 * same flags staying set.
 */
package us.elrotro.colormatch.android.model;

import android.content.Context;
import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;

@DatabaseTable
public class FavouriteColor {
	
	public static final String ID_FIELD = "notation";
	public static final String ID_NAME = "name";

	@DatabaseField(columnName = ID_FIELD, id = true)
	private String notation;
	@DatabaseField(columnName = ID_NAME)
	private String name;
	@DatabaseField
	private int mR, mG, mB;
	@DatabaseField
	private int mPalette;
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
	/**
	 * This is an index into the list from getTypeArray, not a product number. With only flags 2
	 * and 5 set, index 1 means product 5.
	 */
	@DatabaseField
	private int mCheckedType;
	
	/**
	 * ORMLite creates instances through this when reading rows.
	 */
	public FavouriteColor() {}
	
	/**
	 * Copies key, name, RGB, palette and all product flags; mCheckedType stays 0, which picks the
	 * first listed product.
	 */
	public FavouriteColor(CustomColor color){
		notation = color.getNotation();
		name = color.getName();
		mR = color.getR();
		mG = color.getG();
		mB = color.getB();
		mPalette = color.getIntPalette();
		
		mProduct1 = color.isProduct1();
		mProduct2 = color.isProduct2();
		mProduct3 = color.isProduct3();
		mProduct4 = color.isProduct4();
		mProduct5 = color.isProduct5();
		mProduct6 = color.isProduct6();
		mProduct7 = color.isProduct7();
		
	}
	
	/**
	 * Same copy as the CustomColor form; mCheckedType again starts at 0.
	 */
	public FavouriteColor(PaintingColor color){
		notation = color.getNotation();
		name = color.getName();
		mR = color.getR();
		mG = color.getG();
		mB = color.getB();
		mPalette = color.getIntPalette();
		
		mProduct1 = color.isProduct1();
		mProduct2 = color.isProduct2();
		mProduct3 = color.isProduct3();
		mProduct4 = color.isProduct4();
		mProduct5 = color.isProduct5();
		mProduct6 = color.isProduct6();
		mProduct7 = color.isProduct7();
		
	}
	
	public int getColor() {
		return Color.rgb(mR, mG, mB);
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
	
	public String getNotation() {
		return notation;
	}
	
	public String getName() {
		return name;
	}
	
	public int getIntPalette() {
		return mPalette;
	}
	
	/**
	 * Palettes 1 to 8 map to string resources, and other values give the empty string. The result
	 * is upper-cased in the default locale.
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
		
		return temp.toUpperCase();
	}
	
	public boolean hasType(){
		return mProduct1 || mProduct2 || mProduct3 || 
			mProduct4 || mProduct5 || mProduct6 || mProduct7 ;
	}
	
	/**
	 * Adds one entry, with a long and a short name, for each set flag in order 1 to 7, then wraps
	 * the list with the current checked index. With no flag set the list is empty.
	 */
	public PaintTypeObjects getTypeArray(){
		ArrayList<PaintTypeObject> local_array = new ArrayList<PaintTypeObject>();
		
		if(mProduct1){
			local_array.add(new PaintTypeObject("Kolorix Perfect", "Perfect"));
		}
		if(mProduct2){
			local_array.add(new PaintTypeObject("Kolorix Classic", "Classic"));
		}
		if(mProduct3){
			local_array.add(new PaintTypeObject("Kolorix Kuchnia - Łazienka", "Kuchnia"));
		}
		if(mProduct4){
			local_array.add(new PaintTypeObject("Kolorix VERNISAGE", "VERNISAGE"));
		}
		if(mProduct5){
			local_array.add(new PaintTypeObject("Kolorix Energy", "Energy"));
		}
		if(mProduct6){
			local_array.add(new PaintTypeObject("Kolorix Modern", "Modern"));
		}
		if(mProduct7){
			local_array.add(new PaintTypeObject("Kolorix EKO", "EKO"));
		}
		
		PaintTypeObjects objects = new PaintTypeObjects(local_array, mCheckedType);
		return objects;
	}
	
	public int getCheckedType() {
		return mCheckedType;
	}
	
	public void setCheckedType(int item) {
		this.mCheckedType = item;
	}
	
	/**
	 * Rebuilds the list and takes the short name at mCheckedType. The index must be below the
	 * number of set flags; with three flags set, only 0 to 2 are valid.
	 */
	public String getCheckedTypeText(){
		PaintTypeObjects objects = getTypeArray();
		String[] names = objects.getStringArrayShort();
		return names[mCheckedType];
	}
	
	/**
	 * Same lookup as getCheckedTypeText, returning the long name.
	 */
	public String getCheckedTypeTextLong(){
		PaintTypeObjects objects = getTypeArray();
		String[] names = objects.getStringArrayLong();
		return names[mCheckedType];
	}
}
