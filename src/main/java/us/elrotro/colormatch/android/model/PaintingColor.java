/*
 * An ORMLite row for a paint color keyed by notation, holding name, RGB, palette and seven product
 * flags. There are no setters: values arrive either from a database load through the no-argument
 * constructor or as a copy from a CustomColor. CustomColor and FavouriteColor each have a
 * constructor that copies from this type.
 */
package us.elrotro.colormatch.android.model;

import android.content.Context;
import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import us.elrotro.colormatch.android.R;

@DatabaseTable
public class PaintingColor {
	
	public static final String ID_FIELD = "notation";
	public static final String ID_NAME = "name";
	
	/**
	 * Primary key column.
	 */
	@DatabaseField(columnName = ID_FIELD, id = true)
	private String notation;
	@DatabaseField(columnName = ID_NAME)
	private String name;
	@DatabaseField
	private int mR, mG, mB;
	/**
	 * getStringPalette has labels for 1 to 8.
	 */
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
	 * ORMLite fills the fields through this when reading rows.
	 */
	public PaintingColor() {}
	
	/**
	 * Copies every mapped field, including all seven product flags.
	 */
	public PaintingColor(CustomColor color){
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
	 * Full alpha, built from the stored components.
	 */
	public int getColor() {
		return Color.rgb(mR, mG, mB);
	}
	
	public String getNotation() {
		return notation;
	}
	
	public String getName() {
		return name;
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
	
	public boolean isProduct1(){
		return mProduct1;
	}
	public boolean isProduct2(){
		return mProduct2;
	}
	public boolean isProduct3(){
		return mProduct3;
	}
	public boolean isProduct4(){
		return mProduct4;
	}
	public boolean isProduct5(){
		return mProduct5;
	}
	public boolean isProduct6(){
		return mProduct6;
	}
	public boolean isProduct7(){
		return mProduct7;
	}
}
