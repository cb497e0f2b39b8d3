/*
 * Wraps a list of product entries with a checked index and returns their long or short names as
 * arrays in list order. Position i in either array and the checked index all refer to the same
 * entry.
 */
package us.elrotro.colormatch.android.model;

import java.util.ArrayList;

public class PaintTypeObjects {
	private ArrayList <PaintTypeObject> objects;
	private int checkedId;
	
	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public PaintTypeObjects(ArrayList<PaintTypeObject> array, int checkedId){
		objects = array;
		
		this.checkedId = checkedId; 
	}
	
	public void setArray(ArrayList<PaintTypeObject> array){
		objects = array;
	}
	
	/**
	 * names[i] is the long name of the i-th entry; an empty list gives an empty array.
	 */
	public String[] getStringArrayLong(){
		String[] names = new String[objects.size()];
		int i = 0;
		
		for (PaintTypeObject p : objects) {
			names[i] = p.getName();
			i++;
		}
		
		return names;
	}
	
	public String[] getStringArrayShort(){
		String[] names = new String[objects.size()];
		int i = 0;
		
		for (PaintTypeObject p : objects) {
			names[i] = p.getNameShort();
			i++;
		}
		
		return names;
	}
	
	public int getCheckedType() {
		return checkedId;
	}

}
