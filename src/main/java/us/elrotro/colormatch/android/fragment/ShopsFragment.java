/*
 * Shows a list of shops and, when Google Play Services are available, the same shops as map
 * markers, with two action bar tabs to switch between them. A background task loads all shops,
 * filters them by the search text and four brand flags, and gives the list its adapter. Search
 * text and menu toggles then refilter from the full list and redraw the markers while the map is
 * shown. Tapping a list row or a marker's info window opens the shop detail screen for that shop
 * id. The map's camera is kept across resumes, and the first time the map tab opens it asks for
 * one location fix and zooms to it.
 */
package us.elrotro.colormatch.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.ShopsListAdapter;
import us.elrotro.colormatch.android.model.Shop;
import us.elrotro.colormatch.android.model.SlidingMenuItem;
import us.elrotro.colormatch.android.ram.RAMModelManager;

public class ShopsFragment extends SherlockFragment implements LocationListener, ActionBar.TabListener, AdapterView.OnItemClickListener{
	
	private ListView lvShops;
	private ProgressBar progressBar;
	private LinearLayout llNoItem;
	private RAMModelManager ram;
	private ShopsListAdapter adapter;
	private GoogleMap mMap;
	private MapView mvMap;
	private LocationManager locationManager;
	/**
	 * Maps each marker id from the current map to the id of the shop it shows; it is rebuilt
	 * together with the markers.
	 */
	private HashMap<String, Integer> markersId = new HashMap<String,Integer>();
	/**
	 * The current search text, kept so that a brand toggle refilters with the same query.
	 */
	private String mQuery = "";
	/**
	 * The last camera position reported by the map, so that initMap can move back to it after a
	 * pause.
	 */
	private CameraPosition mCamPosition;
	/**
	 * Starts true in onCreate and turns false after the first location fix, so the location
	 * request runs only once.
	 */
	private boolean goToMyLocation = false;
	private boolean isMapVisible = true;
	private boolean showMaps = true; // pokazywanie mapy zalezy od dostepnosci Google Play Services
	
	/**
	 * Brand flags checked against each shop in filterWithQueryAndCheckedItems; each is flipped by
	 * its own menu item.
	 */
	private boolean isSniezka;
	private boolean isBarwyNatury;
	private boolean isSniezkaSatynowa;
	private boolean isAcryl;
	
	/**
	 * The shops now shown, used by both the list adapter and createMarkers.
	 */
	private ArrayList<Shop> shopsListFiltered;
	/**
	 * The full loaded list; every refilter starts from it, so turning a flag back on brings back
	 * the shops it hid.
	 */
	private ArrayList<Shop> shopsListOriginal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These run before any tab is selected, so the list tab is shown first.
		goToMyLocation = true;
		isMapVisible = false;
		
		try {
			setHasOptionsMenu(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);

		// Opcjonalne feature mapy
		int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getSherlockActivity());
		// The first three codes get the platform's error dialog; any other code gets a plain
		// alert. Either way the map is turned off for this fragment.
		if (res != ConnectionResult.SUCCESS) {
	        switch (res) {
	            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
	            case ConnectionResult.SERVICE_MISSING:
	            case ConnectionResult.SERVICE_DISABLED:
	            	GooglePlayServicesUtil.getErrorDialog(res, getSherlockActivity(), 12345).show();
	            	showMaps = false;
	                break;
	            default:
	            	AlertDialog.Builder dialog = new AlertDialog.Builder(getSherlockActivity());
	                dialog.setTitle("Mapy Google");
	                dialog.setMessage(getResources().getString(R.string.error_google_play_services));
	                dialog.setPositiveButton("OK", null);
	                dialog.show();
	                showMaps = false;	
	                break;
	        }
		}
		// Even when the service check passes, a failed map initialization also turns the map off.
		if (showMaps) {
			try { MapsInitializer.initialize(getSherlockActivity()); } catch (GooglePlayServicesNotAvailableException e) { showMaps = false; }					
		}		
		// mvMap already exists here because onCreateView runs before onActivityCreated.
		if (showMaps) { mvMap.onCreate(savedInstanceState); }
		
		// With all four flags on, a shop passes the filter if at least one of its own brand flags
		// is true.
		isSniezka = true;
		isBarwyNatury = true;
		isSniezkaSatynowa = true;
		isAcryl = true;
		
		ram = RAMModelManager.getInstance(getSherlockActivity());
		// The task runs in the background, so the list stays empty and the progress bar stays
		// visible until onPostExecute.
		LoadShopsTask task = new LoadShopsTask();
		task.execute();
		
		// This is set after the task starts; the location-related code checks it for null before
		// use.
		locationManager = (LocationManager) getSherlockActivity().getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Keeps shops whose search string contains the query, ignoring case, and that share at least
	 * one brand enabled in the fragment. For example, with isSniezka off and isAcryl on, a shop
	 * whose only true flag is isSniezka is dropped, while a shop with isAcryl true is kept. The
	 * input list is not changed.
	 */
	private ArrayList<Shop> filterWithQueryAndCheckedItems(ArrayList<Shop> array, String _query) {
		String query = _query.toLowerCase();
		ArrayList<Shop> filtered = new ArrayList<Shop>();
		for (Shop s : array) {
			if (s.getSearchString().toLowerCase().contains(query)) {					
				if (
						(s.isSniezka() == isSniezka && isSniezka == true)
						||
						(s.isBarwyNatury() == isBarwyNatury && isBarwyNatury == true)
						||
						(s.isSniezkaSatynowa() == isSniezkaSatynowa && isSniezkaSatynowa == true)
						||
						(s.isAcryl() == isAcryl && isAcryl == true)
				) {
					filtered.add(s);
					continue;
				}					
			}
		}
		return filtered;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_shops, container, false);
		lvShops = (ListView) root.findViewById(R.id.lvShops);
		lvShops.setOnItemClickListener(this);
		llNoItem = (LinearLayout) root.findViewById(R.id.llNoItem);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		lvShops.setEmptyView(llNoItem);
		
		mvMap = (MapView) root.findViewById(R.id.mvMap);
		// The request goes to the root layout for the MapView's area.
		root.requestTransparentRegion(mvMap);		
		
		return root;
	}
	
	/**
	 * Called on every resume. It registers the camera and info window listeners, then restores the
	 * saved camera, or the fixed default view if no camera has been saved yet. Nothing happens if
	 * the map is off or getMap returns null.
	 */
	private void initMap() {
		if (showMaps) {
			mMap = mvMap.getMap();
			if (mMap != null) {
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {					
					@Override
					public void onCameraChange(CameraPosition cam) {
						mCamPosition = cam;					
					}
				});
								
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {			
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Looks up the shop behind the tapped marker in the map that createMarkers
						// filled.
						int id = markersId.get(marker.getId());
						Bundle extras = new Bundle();
						extras.putInt("shop_id", id);						
						((MainActivity) getSherlockActivity()).addFragmentToCustomBackStack(SlidingMenuItem.ItemFragment.SHOP_DETAIL, extras);
					}
				});
				
				if (mCamPosition != null) {
					showMyOldLocation();					
				} else {
					showMyPoland();
				}		
			}
		}
	}
		
	private void showMyPoland() {
		if (showMaps) {
			// A fixed center at zoom 5.5, used when no camera position has been saved.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.890054, 19.072266), 5.5f));
		}
	}
	
	private void showMyOldLocation() {
		if (showMaps) {
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCamPosition));
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_navbar));
		ab.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.layout_navbar));
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowCustomEnabled(false);	
		ab.setTitle(getResources().getString(R.string.title_shops));
		ab.setLogo(R.drawable.logo_sidebar);
		// Removing the tabs first means that recreating the menu does not add the two tabs a
		// second time.
		ab.removeAllTabs();
		ActionBar.Tab tab = ab.newTab();
		tab.setText("Lista");
		tab.setTabListener(this);
		ab.addTab(tab);				
		tab = ab.newTab();
		tab.setText("Mapa");
		tab.setTabListener(this);
		ab.addTab(tab);
		// tab now refers to the map tab, so this restores the map view when it was the visible
		// one.
		if (isMapVisible) { ab.selectTab(tab); }
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		inflater.inflate(R.menu.menu_shops, menu);				
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();                
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {			
			@Override
			public boolean onQueryTextSubmit(String query) {		
				// Returning false leaves a submit to the SearchView's default handling; filtering
				// happens as the text changes.
				return false;
			}			
			@Override
			public boolean onQueryTextChange(String newText) {
				// The list has no adapter until LoadShopsTask has finished; text typed before then
				// is not stored in mQuery.
				if (lvShops.getAdapter() != null) {
					mQuery = newText;
					shopsListFiltered = filterWithQueryAndCheckedItems(shopsListOriginal, mQuery);			
					adapter.setData(shopsListFiltered);
					lvShops.setSelection(0);
					// Markers are redrawn only while the map is on screen; opening the map tab
					// draws them from shopsListFiltered.
					if (showMaps && mvMap.isShown()) { createMarkers(shopsListFiltered); }
					return true;
				}
				return false;
			}
		});
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		// Like typed text, a filter tap before LoadShopsTask has finished is ignored.
		if (lvShops.getAdapter() == null && item.getItemId() != android.R.id.home) { return super.onOptionsItemSelected(item); }
		switch (item.getItemId()) {
		case android.R.id.home:
			((SlidingFragmentActivity) getSherlockActivity()).toggle();
			return res;
		// Each brand case follows the same steps: flip the flag, mirror it in the item's check
		// mark, refilter from the full list with the current query, scroll to the top, and redraw
		// markers if the map is showing.
		case R.id.action_sub_sniezka:
			isSniezka = !isSniezka;
			item.setChecked(isSniezka);
			shopsListFiltered = filterWithQueryAndCheckedItems(shopsListOriginal, mQuery);			
			adapter.setData(shopsListFiltered);
			lvShops.setSelection(0);
			if (showMaps && mvMap.isShown()) { createMarkers(shopsListFiltered); }
			break;
		case R.id.action_sub_barwy_natury:
			isBarwyNatury = !isBarwyNatury;
			item.setChecked(isBarwyNatury);
			shopsListFiltered = filterWithQueryAndCheckedItems(shopsListOriginal, mQuery);			
			adapter.setData(shopsListFiltered);
			lvShops.setSelection(0);
			if (showMaps && mvMap.isShown()) { createMarkers(shopsListFiltered); }
			break;
		case R.id.action_sub_satynowa:
			isSniezkaSatynowa = !isSniezkaSatynowa;
			item.setChecked(isSniezkaSatynowa);
			shopsListFiltered = filterWithQueryAndCheckedItems(shopsListOriginal, mQuery);			
			adapter.setData(shopsListFiltered);
			lvShops.setSelection(0);
			if (showMaps && mvMap.isShown()) { createMarkers(shopsListFiltered); }
			break;
		case R.id.action_sub_acryl:
			isAcryl = !isAcryl;
			item.setChecked(isAcryl);
			shopsListFiltered = filterWithQueryAndCheckedItems(shopsListOriginal, mQuery);			
			adapter.setData(shopsListFiltered);
			lvShops.setSelection(0);
			if (showMaps && mvMap.isShown()) { createMarkers(shopsListFiltered); }
			break;
		default:
			break;
		}
		res = super.onOptionsItemSelected(item);
		return res;
	}
		
	/**
	 * Clears both the map and markersId before adding markers, so no marker id from an earlier set
	 * is left behind. A null list leaves the map empty.
	 */
	private void createMarkers(ArrayList<Shop> array) {
		if (showMaps && mMap != null) {
			markersId.clear();
			mMap.clear();
			if (array != null) {
				for (Shop s : array) {
					// A shop with the parser's no-location value (-1.0) on either axis gets no marker.
					if (s.getLatitude() != -1.0 && s.getLongitude() != -1.0) {
						LatLng pos = new LatLng(s.getLatitude(), s.getLongitude());
						Marker marker = mMap.addMarker(new MarkerOptions()
							.position(pos)
							.title(s.getName())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa))
							.snippet(s.getAdressSingleLine()));
						markersId.put(marker.getId(), s.getId());
					}				
				}
			}
		}
	}
		
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Position 0 is the list tab and position 1 is the map tab; the map tab does nothing when
		// the map is off.
		switch (tab.getPosition()) {
		case 0:
			if (lvShops != null) {
				lvShops.setVisibility(View.VISIBLE);
				mvMap.setVisibility(View.GONE);
				isMapVisible = false;
			}			
			break;
		case 1:
			if (showMaps) {
				lvShops.setVisibility(View.GONE);
				mvMap.setVisibility(View.VISIBLE);
				isMapVisible = true;
				createMarkers(shopsListFiltered);
				if (goToMyLocation) { // tylko przy pierwszym pokazaniu mapy
					if (locationManager != null)
					{
						// request
						Boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
						Boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

						// GPS is preferred over the network provider. Updates come at most every
						// 5000 ms and after at least 10 m of movement, and go to
						// onLocationChanged.
						if (isGPSEnabled) {
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
						} else if (isNetworkEnabled) {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 10, this);
						}
						// last
						Location lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);            
						// A cached location from the passive provider is applied at once, which
						// also stops the updates that were just requested.
						if (lastLocation != null) { this.onLocationChanged(lastLocation); }
					}
				}
			}			
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
	@Override
	public void onResume() {
		super.onResume();
		// The MapView's resume is passed on before initMap uses the map.
		if (showMaps) { mvMap.onResume(); }
		initMap();
		// The my-location layer is turned on at every resume that has a map.
		if (showMaps && locationManager != null && mMap != null) 
		{ 
			mMap.setMyLocationEnabled(true);
		}	
	}
	
	@Override
	public void onPause() {
		if (showMaps) { mvMap.onPause(); }
		// Stops location callbacks while the fragment is paused, including a request still waiting
		// for the first fix.
		if (locationManager != null) { locationManager.removeUpdates(this); }
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (showMaps) { mvMap.onDestroy(); }		
		super.onDestroy();
	}
	
	/**
	 * Animates to the fix at zoom 14 over 2000 ms, then unregisters, so only one fix moves the
	 * camera.
	 */
	@Override public void onLocationChanged(Location location) {
		LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
		if (showMaps && mMap != null) { mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 14), 2000, null); }
		locationManager.removeUpdates(this);
		goToMyLocation = false;
	}
	@Override public void onProviderDisabled(String provider) {}
	@Override public void onProviderEnabled(String provider) {}
	@Override public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		// The shop id is read from the row view's tag stored under the R.string.shop_id key.
		int id = (Integer) v.getTag(R.string.shop_id);
		Bundle extras = new Bundle();
		extras.putInt("shop_id", id);						
		((MainActivity) getSherlockActivity()).addFragmentToCustomBackStack(SlidingMenuItem.ItemFragment.SHOP_DETAIL, extras);
	}
	
	/**
	 * Loads and filters the shops off the main thread, then attaches the adapter on the main
	 * thread.
	 */
	private class LoadShopsTask extends AsyncTask<String, Object, String> {
		
		@Override
		protected String doInBackground(String... arg0) {					
			// Filtering here uses the brand flags and the mQuery value set before execute.
			shopsListOriginal = (ArrayList<Shop>) ram.getAllShops();
			shopsListFiltered = filterWithQueryAndCheckedItems(shopsListOriginal, mQuery);
			adapter = new ShopsListAdapter(getSherlockActivity(), shopsListFiltered);
			return "";
		}
		
		@Override
		protected void onPostExecute(String id) {
			super.onPostExecute(id);
			// Once the adapter is attached, the search and menu handlers start to act.
			lvShops.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);
		}
	}	
}
