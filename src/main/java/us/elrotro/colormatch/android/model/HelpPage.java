/*
 * Holds one help page's title, icon resource id and description, all set once in the constructor.
 */
package us.elrotro.colormatch.android.model;

public class HelpPage {
	private String title, desc;
	private int iconRes;	
	
	public HelpPage(String title, int iconRes, String desc) {
		super();
		this.title = title;
		this.iconRes = iconRes;
		this.desc = desc;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getIconResource() {
		return iconRes;
	}
	
	public String getDesc() {
		return desc;
	}

}
