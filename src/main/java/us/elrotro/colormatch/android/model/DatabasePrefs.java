/*
 * Persists one ORMLite row that maps palette numbers to ETag strings. The whole map is serialized
 * into a single column, and callers read or replace one palette's entry at a time.
 */
package us.elrotro.colormatch.android.model;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

@DatabaseTable
public class DatabasePrefs {

	@DatabaseField(id = true)
	private String mId;
	
	/**
	 * Created at declaration, so lookups on a fresh object return null for unknown palettes.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private HashMap<Integer, String> mETagArray = new HashMap<Integer, String>();

	//--------------------------------- GETTERS AND SETTERS ---------------------------------
	public void setId(String id) {
		mId = id;
	}
	
	public String getETag(int idPalette) {
		return mETagArray.get(idPalette);
	}
	
	/**
	 * Returns the ETag this replaced, or null if the palette had none.
	 */
	public String setETag(int idPalette, String etag) {
		return mETagArray.put(idPalette, etag);
	}
	
	
	//--------------------------------- OTHER METHODS ---------------------------------
	public void dump() {
		for (Integer pal : mETagArray.keySet()) {
			Log.v("ETAG", "" + pal + " : " + mETagArray.get(pal));
		}
	}

}
