/*
 * Has only an empty no-argument constructor and holds no state.
 */
package us.elrotro.colormatch.android.model;

public class PalettePage {
	
	public PalettePage(){
		
	}

}
