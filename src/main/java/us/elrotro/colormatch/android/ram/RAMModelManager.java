/*
 * Keeps one shared instance that sits in front of DatabaseManager and uses RAMModelHelper as an
 * in-memory cache. Reads check the cache first; on a miss they load from the database and fill the
 * cache so the next read is served from memory. Writes and deletes for favourites and painting
 * colors update the cache first and then the database, so both stay in step. The instance is
 * created on the first init or getInstance call, which needs a Context.
 */
package us.elrotro.colormatch.android.ram;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.model.Shop;

public class RAMModelManager {

	private RAMModelHelper helper;
	private DatabaseManager db;
	
	private static RAMModelManager instance = null;
	
	/**
	 * Builds the instance only once; later calls ignore their Context.
	 */
	public static void init(Context ctx){
		if(instance == null){
			instance = new RAMModelManager(ctx);
		}
	}
	
	public static RAMModelManager getInstance(Context c){
		if(instance == null){ init(c); }
		return instance;
	}
	
	private RAMModelManager(Context ctx) {
		helper = new RAMModelHelper(ctx);
		db = DatabaseManager.getInstance(ctx);
	}
	
	public RAMModelHelper getHelper(){
		return helper;
	}
	
	public void prepare(){}
	
	//region Shops
	private void createOrUpdateShops(List<Shop> array){
		// Keys the list by shop id and merges it into the cache; the last shop wins when two share
		// an id.
		LinkedHashMap<Integer, Shop> temp = new LinkedHashMap<Integer, Shop>();
		for(Shop shop : array){
			temp.put(shop.getId(), shop);
		}
		getHelper().putShops(temp);
	}
	
	public List<Shop> getAllShops(){
		List<Shop> data = getHelper().getAllShops();
		
		// An empty cache counts as not loaded, so the method reads the database; if the database
		// has no shops either, every call queries it again. On a miss the database list itself is
		// returned, while a hit returns the helper's copy.
		if(data.isEmpty()){  
			data = db.getAllShops();
			createOrUpdateShops(data);
		}
		return data;
	}
	
	public Shop getShopWithId(int id){
		Shop shop = getHelper().getShop(id);
		if(shop == null){ 
			// Caches the shop loaded from the database so the next lookup for this id is served
			// from memory.
			shop = db.getShopWithId(id);
			getHelper().putShop(shop);
		}
		return shop;
	}
	
	//endregion
	
	//region Colors
	private void createOrUpdateColorsWithType(int palette, List<CustomColor> array){
		LinkedHashMap<String, CustomColor> temp = new LinkedHashMap<String, CustomColor>();
		for(CustomColor color : array){
			temp.put(color.getNotation(), color);
		}
		getHelper().putColorsWithType(palette, temp);
	}
	
	public List<CustomColor> getAllColorsWithType(int palette){
		List<CustomColor> data = getHelper().getAllColorsWithType(palette);
		// Null means this palette was never cached; an empty list from the database is still
		// cached and counts as loaded afterwards.
		if(data == null){
			data = db.getAllColorsWithType(palette);
			if(data != null) createOrUpdateColorsWithType(palette, data);
		}
		return data;
	}
	
	/**
	 * Get full colors array
	 * @return new array of CustomColor
	 */
	public ArrayList<CustomColor> getAllColors(){
		ArrayList<CustomColor> colors = new ArrayList<CustomColor>();
		// Collects palettes 0 through 8, nine in all, in order; a palette with no data adds
		// nothing.
		for(int i =0; i<9;i++){
			List<CustomColor> list = getAllColorsWithType(i);
			if(list != null) colors.addAll(list);
		}
		return colors;
	}
	
	/**
	 * Gets copy of the color with ID
	 */
	public CustomColor getColorWithId(String id){
		CustomColor data = null;
		// Searches cached palettes 1 through 8 and stops at the first match. A cached color is
		// returned as a new CustomColor built from it, while a database result is returned as
		// loaded and is not added to the cache.
		for(int i =0; i<8; i++){
			data = getHelper().getColorWithId(id, i+1);
			if(data != null) break;
		}
		return data != null ? new CustomColor(data) : db.getColorWithId(id);
	}
	
	public ArrayList<CustomColor> getColorsWithName(ArrayList<String> names){
		// Always reads from the database; the cache is not used.
		return db.getColorsWithNames(names);
	}
	
	/**
	 * Orders colors by the given name list: with names ["B", "A"] and data [A, B] the result is
	 * [B, A]. Names with no match are skipped, a repeated name adds its color again, and the cost
	 * grows with names times colors.
	 */
	private ArrayList<CustomColor> sortArrayByIds(List<CustomColor> data, ArrayList<String> ids){
		ArrayList<CustomColor> colors = new ArrayList<CustomColor>();
		for(String s : ids){
			for(CustomColor color : data){
				if(s.equals(color.getName())){
					colors.add(color);
				}
			}
		}
		return colors;
	}
	//endregion
	
	//region Favourite
	public void createOrUpdateFavourite(FavouriteColor fav){
		// Updates the cache before the database, so in-memory reads show the change right away.
		getHelper().putOneFavourite(fav);
		db.createOrUpdateFavourite(fav);
	}
	
	public void deleteFavourite(FavouriteColor fav){
		getHelper().deleteFavourite(fav);
		db.deleteFavourite(fav);
	}
	
	public ArrayList<FavouriteColor> getAllFavouriteColors(){
		ArrayList<FavouriteColor> data = getHelper().getAllFavouriteColors();
		// An empty cache is reloaded from the database, so deleting the last favourite leads to a
		// database read on the next call.
		if(data == null || data.isEmpty()){
			data = db.getAllFavouriteColors();
			createOrUpdateAllFavourite(data);
		}
		return data;
	}
	
	private void createOrUpdateAllFavourite(ArrayList<FavouriteColor> array){
		LinkedHashMap<String, FavouriteColor> temp = new LinkedHashMap<String, FavouriteColor>();
		for(FavouriteColor color : array){
			temp.put(color.getNotation(), color);
		}
		// Replaces the whole cached favourite map; when two entries share a notation, the later
		// one wins.
		getHelper().putAllFavourite(temp);
	}
	
	//endregion
	
	//region Painitng
	public void createOrUpdatePainting(PaintingColor paint){
		getHelper().putOnePinting(paint);
		db.createOrUpdatePainting(paint);
	}
	
	public void deletePainting(PaintingColor paint){
		getHelper().deletePainting(paint);
		db.deletePainting(paint);
	}
	
	public ArrayList<PaintingColor> getAllPaintingColors(){
		ArrayList<PaintingColor> data = getHelper().getAllPaintingColors();
		// Follows the same rule as favourites: an empty cache triggers a database read.
		if(data == null || data.isEmpty()){
			data = db.getAllPaintingColors();
			createOrUpdateAllPainting(data);
		}
		return data;
	}
	
	private void createOrUpdateAllPainting(ArrayList<PaintingColor> array){
		LinkedHashMap<String, PaintingColor> temp = new LinkedHashMap<String, PaintingColor>();
		for(PaintingColor paint : array){
			temp.put(paint.getNotation(), paint);
		}
		getHelper().putAllPainting(temp);
	}
	
	public void deleteAllPaintingColors(){
		// Clears the cache and then the database.
		getHelper().deleteAllPaintingColors();
		db.deleteAllPaintingColors();
	}
	//endregion
}
