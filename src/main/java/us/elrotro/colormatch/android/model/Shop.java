/*
 * Maps a shop record to a database table through ORMLite annotations, holding its name, integer
 * type, generated id, coordinates, address parts and four boolean assortment flags that start as
 * true. The getters build display text from these fields: a two-line address, a one-line address,
 * a search string that puts the name before the one-line address, and a description that adds an
 * assortment list for the flags that are set.
 */
package us.elrotro.colormatch.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Shop {
	
	/**
	 * Column names used by the annotations below; as public constants they can also be used when
	 * querying these columns.
	 */
	static public final String NAME_FIELD = "name";
	static public final String TYPE_FIELD = "type";
	static public final String ID_FIELD = "id";
	
	/**
	 * Stored as a non-null column; an int left unset is saved as 0.
	 */
	@DatabaseField(columnName = TYPE_FIELD, canBeNull = false)
	private int type;
	
	@DatabaseField(columnName = NAME_FIELD)
	private String name;
	
	/**
	 * ORMLite assigns this id when the row is created, so it stays 0 on a shop that has not been
	 * inserted yet.
	 */
	@DatabaseField(columnName = ID_FIELD, generatedId = true)
	private int id;
	
	/**
	 * Without a columnName, ORMLite names these columns after the fields themselves.
	 */
	@DatabaseField
	private double latitude, longitude;
	
	@DatabaseField
	private String street, city, postCode, phone, email;
	@DatabaseField
	private int streetNumber;
	
	/**
	 * Each flag defaults to true, so a newly built shop lists all four assortment lines until a
	 * setter clears one.
	 */
	@DatabaseField
	private boolean isSniezka = true;
	@DatabaseField
	private boolean isBarwyNatury = true;
	@DatabaseField
	private boolean isSniezkaSatynowa = true;
	@DatabaseField
	private boolean isAcryl = true;
	
	public void setName(String _name){ name = _name; }
	public String getName(){ return name; }
	public void setType(int _type){ type = _type; }
	public int getType(){ return type; }
	public void setSniezka(boolean value){ isSniezka = value;}
	public void setBarwyNatury(boolean value){ isBarwyNatury = value;}
	public void setSniezkaSatynowa(boolean value){ isSniezkaSatynowa = value;  }
	public void setAcryl(boolean value){ isAcryl = value;}
	public boolean isSniezka(){ return isSniezka; }
	public boolean isBarwyNatury(){ return isBarwyNatury; }
	public boolean isSniezkaSatynowa(){ return isSniezkaSatynowa; }
	public boolean isAcryl(){ return isAcryl; }
	
	public void setStreet(String _street){ street = _street; }
	public void setCity(String _city){ city = _city; }
	public void setStreetNumber(int _number){ streetNumber = _number; }
	public void setPostCode(String _code){ postCode = _code; }
	/**
	 * For example, street "Main", number 5, code "00-001" and city "Town" give "Main 5\n00-001
	 * Town"; a null part prints as "null" through string concatenation.
	 */
	public String getAdress(){ return street+" "+streetNumber+"\n" + postCode+" "+city; }
	public String getAdressSingleLine(){ return street+" "+streetNumber+" "+postCode+" "+city; }
	/**
	 * Joins the name and the one-line address with a single space.
	 */
	public String getSearchString(){ return name+" "+getAdressSingleLine(); }
	
	public void setLatitude(double value){ latitude = value; }
	public double getLatitude(){ return latitude; }
	public void setLongitude(double value){ longitude = value; }
	public double getLongitude(){ return longitude; }
	
	public int getId(){ return id; }
	
	/**
	 * Starts from the two-line address and adds the heading only when at least one flag is set;
	 * each set flag adds one line in a fixed order, so with only the first and last flags set the
	 * result is the address, a blank line, the heading and two item lines.
	 */
	public String getDesc(){
		String desc = "";
		desc += getAdress();
		if(isSniezka || isBarwyNatury || isSniezkaSatynowa || isAcryl){
			desc += "\n\nAsortyment:\n";
			if(isSniezka) desc+= "\n- Śnieżka";
			if(isBarwyNatury) desc += "\n- Barwy Natury";
			if(isSniezkaSatynowa) desc += "\n- Śnieżka Satynowa";
			if(isAcryl) desc +="\n- Acryl-Putz";
		}
		return desc;
	}

}
