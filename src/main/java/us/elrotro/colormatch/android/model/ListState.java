/*
 * ORMLite stores each instance as one table row whose primary key is id. It reads rows back
 * through the no-argument constructor and then fills in the fields, so the default index of -1
 * holds only until a stored value replaces it.
 */
package us.elrotro.colormatch.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Saved scroll position of one palette list, keyed by the palette type.
 */
@DatabaseTable
public class ListState {

	@DatabaseField(id = true)
	private String id;
	/**
	 * -1 means no position has been saved yet.
	 */
	@DatabaseField
	private int index = -1;
	@DatabaseField
	private int offset;

	public ListState() {}

	public ListState(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
