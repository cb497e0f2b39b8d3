/*
 * Keeps shops, colors, favourites and painting colors in memory as maps. Shops are keyed by id,
 * and the rest are keyed by notation string. Colors are grouped by an integer palette number into
 * separate inner maps. LinkedHashMaps keep insertion order, so each list getter returns entries in
 * the order they were stored, inside a new ArrayList that callers may change without touching the
 * maps; the elements themselves are shared.
 */
package us.elrotro.colormatch.android.ram;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.model.Shop;

public class RAMModelHelper {

	private Context context;
	private Map<Integer, Shop> shopMap = null;
	/**
	 * The outer map is a plain HashMap because palettes are looked up by number and never listed;
	 * order within a palette comes from its LinkedHashMap.
	 */
	private Map<Integer, LinkedHashMap<String, CustomColor>> colorMapWithType = null;
	private LinkedHashMap<String, FavouriteColor> favourite = null;
	private LinkedHashMap<String, PaintingColor> paintingColors = null;

	public RAMModelHelper(Context ctx) {
		context = ctx;
		shopMap = new LinkedHashMap<Integer, Shop>();
		colorMapWithType = new HashMap<Integer, LinkedHashMap<String,CustomColor>>();
		favourite = new LinkedHashMap<String, FavouriteColor>();
		paintingColors =  new LinkedHashMap<String, PaintingColor>();
	}
	
	//region Shop
	public void putShops(LinkedHashMap<Integer,Shop> shops){
		// Merges by id: a shop whose id is already present is replaced, and shops not in the
		// argument stay.
		shopMap.putAll(shops);
	}
	
	public void putShop(Shop shop){
		shopMap.put(shop.getId(), shop);
	}
	
	public void resetShops(){
		shopMap.clear();
	}
	public ArrayList<Shop> getAllShops(){
		// Returns an empty list when no shops are stored, which RAMModelManager reads as "not
		// loaded yet".
		return new ArrayList<Shop>(shopMap.values());
	}
	
	public Shop getShop(int id){
		return shopMap.get(id);
	}
	
	//endregion
	
	//region Colors
	public void putColorsWithType(int type, LinkedHashMap<String, CustomColor> colors){
		colorMapWithType.put(type, colors);
	}
	
	public ArrayList<CustomColor> getAllColorsWithType(int palette){
		LinkedHashMap<String, CustomColor> data = colorMapWithType.get(palette);
		// Returns null for a palette that was never stored, but an empty list for one stored as
		// empty, so callers can tell the two apart.
		return data != null ? new ArrayList<CustomColor>(data.values()) : null;
		
	}
	
	public CustomColor getColorWithId(String id, int palette){
		LinkedHashMap<String, CustomColor> data = colorMapWithType.get(palette);
		// Null when either the palette or the notation is missing.
		return data != null ? data.get(id) : null;
	}
	
	//endregion
	
	//region Favourites
	public ArrayList<FavouriteColor> getAllFavouriteColors(){
		return new ArrayList<FavouriteColor>(favourite.values());
	}
	
	public void putAllFavourite(LinkedHashMap<String, FavouriteColor> temp){
		// Keeps the caller's map itself rather than a copy, so later changes through either
		// reference are shared.
		favourite = temp;
	}
	
	public void deleteFavourite(FavouriteColor fav){
		// Removing a notation that is not present leaves the map unchanged.
		favourite.remove(fav.getNotation());
	}
	
	public void putOneFavourite(FavouriteColor fav){
		// A favourite with the same notation replaces the earlier one.
		favourite.put(fav.getNotation(), fav);
	}
	
	//endregion
	
	//region Painting Colors
	public ArrayList<PaintingColor> getAllPaintingColors(){
		return new ArrayList<PaintingColor>(paintingColors.values());
	}
	
	public void putAllPainting(LinkedHashMap<String, PaintingColor> temp){
		// Like putAllFavourite, this keeps the caller's map itself rather than a copy.
		paintingColors = temp;
	}
	
	public void deletePainting(PaintingColor paint){
		paintingColors.remove(paint.getNotation());
	}
	
	public void putOnePinting(PaintingColor paint){
		paintingColors.put(paint.getNotation(), paint);
	}
	
	public void deleteAllPaintingColors(){
		paintingColors.clear();
	}
	//endregion
}
