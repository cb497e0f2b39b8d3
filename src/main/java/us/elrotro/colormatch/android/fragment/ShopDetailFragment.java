/*
 * Shows one shop's name and description and, when Google Play services allow it, a map of where
 * the shop is. onActivityCreated checks Play services, shows a dialog and clears showMaps on
 * failure, initialises the Maps library, calls mvMap.onCreate, then looks up the shop by the
 * "shop_id" argument and fills the text views. The MapView's lifecycle is forwarded from onResume,
 * onPause and onDestroy only while showMaps is true, so once it is cleared the map is never
 * touched. The GoogleMap itself is fetched and set up on resume, after the shop has been loaded.
 */
package us.elrotro.colormatch.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.Shop;
import us.elrotro.colormatch.android.ram.RAMModelManager;

public class ShopDetailFragment extends SherlockFragment {

	private RAMModelManager ram;
	private Shop mShop;

	/**
	 * Starts true and is only ever cleared, by a failed Play services check or a failed
	 * MapsInitializer call; every MapView and GoogleMap call in this class is guarded by it.
	 */
	private boolean showMaps = true;

	// widgets
	private TextView tvName;
	private TextView tvDesc;

	private MapView mvMap;
	/**
	 * Null until initMap gets it from mvMap; once non-null, the map counts as already set up.
	 */
	private GoogleMap mMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// check if device support map api
		int checkedPlayServices = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getSherlockActivity());
		// Any result other than SUCCESS disables the map for this fragment instance, but the shop
		// text still loads.
		if (checkedPlayServices != ConnectionResult.SUCCESS) {
			// show info dialog : can't load map
			switch (checkedPlayServices) {
			// For these three codes the Play services library supplies its own dialog offering to
			// enable, install or update the services; the request code is passed as given.
			case ConnectionResult.SERVICE_DISABLED:
			case ConnectionResult.SERVICE_MISSING:
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						checkedPlayServices, getSherlockActivity(), 12345);
				dialog.show();
				showMaps = false;
				break;
			// Other failure codes get a plain dialog with the error_google_play_services message
			// and an OK button that only dismisses it.
			default:
				AlertDialog dialog2 = new AlertDialog.Builder(
						getSherlockActivity()).create();
				dialog2.setTitle("Mapy Google");
				dialog2.setMessage(getResources().getString(
						R.string.error_google_play_services));
				dialog2.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						(OnClickListener) null);
				dialog2.show();
				showMaps = false;
				break;
			}
		}

		if (showMaps) {
			// Initialize maps
			try {
				// The Maps library must be initialised before CameraUpdateFactory and
				// BitmapDescriptorFactory are used in initMap; if it throws, the map is dropped.
				MapsInitializer.initialize(getSherlockActivity());
			} catch (GooglePlayServicesNotAvailableException e) {
				showMaps = false;
			}
		}

		// MapView needs its lifecycle calls from the host, starting with onCreate here; onResume,
		// onPause and onDestroy below continue the sequence.
		if (showMaps) {
			// Create the MapView
			mvMap.onCreate(savedInstanceState);
		}

		// get data
		ram = RAMModelManager.getInstance(getSherlockActivity());

		// get shop
		int shopId = getArguments().getInt("shop_id");
		// Bundle.getInt returns 0 when the argument is absent, so callers must put "shop_id".
		// mShop has to be set before onResume, because initMap reads its coordinates.
		mShop = ram.getShopWithId(shopId);

		fillShopInformations();
	}

	/**
	 * The text views were found in onCreateView, which runs before onActivityCreated calls this.
	 */
	private void fillShopInformations() {
		tvName.setText(mShop.getName());
		tvDesc.setText(mShop.getDesc());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_shop_detail, container,
				false);

		mvMap = (MapView) root.findViewById(R.id.mvMap);
		tvName = (TextView) root.findViewById(R.id.tvName);
		tvDesc = (TextView) root.findViewById(R.id.tvDesc);

		return root;
	}

	/**
	 * Example: a shop at latitude 52.2, longitude 21.0 gets the camera at zoom 12 on that point
	 * and a pin_mapa marker; a shop with -1 on either axis gets the wide view from showMyPoland.
	 */
	private void initMap() {
		// Set up once; a later resume keeps the marker and the user's pan and zoom.
		if (showMaps && mMap == null) {
			mMap = mvMap.getMap();

			// check if we have a location for this shop
			if (mMap != null) {
				// The parser's no-location value (-1) on either axis counts as no location.
				if (mShop.getLatitude() != -1 && mShop.getLongitude() != -1) {

					LatLng mShopLocation = new LatLng(
							mShop.getLatitude(), mShop.getLongitude());
					// Zoom 12 gives a city-scale view around the shop.
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							mShopLocation, 12));

					 mMap.addMarker(new MarkerOptions()
					 .position(mShopLocation)
					 .icon(
					 BitmapDescriptorFactory
					 .fromResource(R.drawable.pin_mapa)));
				} else {
					// center on Poland
					showMyPoland();
				}
			}
		}
	}

	/**
	 * Reached only from initMap after mMap was checked non-null; zoom 5.5 is much wider than the
	 * shop view's 12.
	 */
	private void showMyPoland() {
		if (showMaps)
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					51.890054, 19.072266), 5.5f));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		ActionBar mActionBar = getSherlockActivity().getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.layout_navbar));
		// Unlike the picture grid, home here shows an up arrow and acts as Back.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(false);
		mActionBar.setTitle(getResources().getString(R.string.title_shop_detail));
		mActionBar.setLogo(R.drawable.logo_icon);
		mActionBar.removeAllTabs();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes back like the system Back key instead of opening the sliding menu.
			getSherlockActivity().onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView is resumed before initMap runs, and initMap is called on every resume, but
		// its null check on mMap limits the setup to the first time a map is obtained.
		if (showMaps)
			mvMap.onResume();

		// load map data
		initMap();

	}

	@Override
	public void onPause() {
		// The MapView is paused before super, the reverse of onResume; onDestroy likewise destroys
		// it before super.
		if (showMaps)
			mvMap.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (showMaps) {
			mvMap.onDestroy();
		}
		super.onDestroy();
	}
}
