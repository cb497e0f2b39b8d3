/*
 * An ORMLite row keyed by name whose whole map from string keys to integers is serialized into one
 * column.
 */
package us.elrotro.colormatch.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;

@DatabaseTable
public class PaintingColorsForPicture {
	@DatabaseField(id = true)
	private String name;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private HashMap<String, Integer> colorsForPicture;

	/**
	 * ORMLite uses this form, which leaves the map null until it is loaded or set.
	 */
	public PaintingColorsForPicture() {
	}

	/**
	 * Stores the passed map itself, not a copy.
	 */
	public PaintingColorsForPicture(String key_name,
			HashMap<String, Integer> values) {
		name = key_name;
		colorsForPicture = values;
	}

	public HashMap<String, Integer> getColorsForPicture() {
		return colorsForPicture;
	}

	public void setColorsForPicture(HashMap<String, Integer> colorsForPicture) {
		this.colorsForPicture = colorsForPicture;
	}
}
