/*
 * Plain holder with no setters: both names are fixed by the constructor and only read afterwards.
 */
package us.elrotro.colormatch.android.model;

/**
 * One paint product: its full name and the short name shown on buttons.
 */
public class PaintTypeObject {
	private String name, nameShort;

	public PaintTypeObject(String name, String nameShort) {
		this.name = name;
		this.nameShort = nameShort;
	}

	public String getName() {
		return name;
	}

	public String getNameShort() {
		return nameShort;
	}
}
