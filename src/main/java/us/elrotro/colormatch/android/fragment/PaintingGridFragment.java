/*
 * Shows a grid of fixed room pictures and opens a detail screen for the one tapped. onCreateView
 * inflates the layout, keeps the GridView and wires the help overlay; onActivityCreated runs after
 * it, so gvPictures is already set when the picture list is built and the adapter attached. A tap
 * reads the tag stored on the clicked cell under R.string.painting_id and hands it to the host
 * activity under "image_name"; cells with no such tag open nothing. The action bar is restyled
 * each time the options menu is built, and its home button toggles the sliding menu.
 */
package us.elrotro.colormatch.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.PaintingGridAdapter;
import us.elrotro.colormatch.android.model.PaintingPicture;
import us.elrotro.colormatch.android.model.SlidingMenuItem;
import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.Utils;

public class PaintingGridFragment extends SherlockFragment implements AdapterView.OnItemClickListener{
	// Widgets
	private GridView gvPictures;
	/**
	 * Help layer over the grid; tapping it fades it out and marks the PAINTING_GRID overlay as
	 * shown with HelpOverlayManager.
	 */
	private RelativeLayout llHelpPaintingGrid;
	// Models
	private ArrayList<PaintingPicture> pictures;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and the action bar setup below would
		// not run for this screen.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Create array of pictures
		pictures = makePictureArray();
		// Set adapter to GridView with our images
		gvPictures.setAdapter(new PaintingGridAdapter(getSherlockActivity(),pictures));
	}
	
	/**
	 * Create list of painting pictures
	 * @return ArrayList of painting pictures
	 */
	private ArrayList<PaintingPicture> makePictureArray(){
		// The order here is the order of cells in the grid. Some entries carry a caption such as
		// "Kuchnia", and entries such as ("", false) take no drawable at all. Every drawable is
		// loaded up front, each time the activity is created.
		ArrayList<PaintingPicture> array = new ArrayList<PaintingPicture>();
		array.add(new PaintingPicture("kitchen_1", getResources().getDrawable(R.drawable.kitchen_1), "Kuchnia"));
		array.add(new PaintingPicture("kitchen_2", getResources().getDrawable(R.drawable.kitchen_2),""));
		array.add(new PaintingPicture("kitchen_3", getResources().getDrawable(R.drawable.kitchen_3)));
		array.add(new PaintingPicture("", false));
		array.add(new PaintingPicture("salon_1", getResources().getDrawable(R.drawable.salon_1), "Salon"));
		array.add(new PaintingPicture("salon_2", getResources().getDrawable(R.drawable.salon_2),""));
		array.add(new PaintingPicture("salon_3", getResources().getDrawable(R.drawable.salon_3)));
		array.add(new PaintingPicture("salon_4", getResources().getDrawable(R.drawable.salon_4)));
		array.add(new PaintingPicture("salon_5", getResources().getDrawable(R.drawable.salon_5)));
		array.add(new PaintingPicture("salon_6", getResources().getDrawable(R.drawable.salon_6)));
		array.add(new PaintingPicture("salon_7", getResources().getDrawable(R.drawable.salon_7)));
		array.add(new PaintingPicture("salon_8", getResources().getDrawable(R.drawable.salon_8)));
		array.add(new PaintingPicture("bedroom_1", getResources().getDrawable(R.drawable.bedroom_1), "Sypialnia"));
		array.add(new PaintingPicture("", false,""));
		array.add(new PaintingPicture("bathroom_1", getResources().getDrawable(R.drawable.bathroom_1), "Łazienka"));
		array.add(new PaintingPicture("bathroom_2", getResources().getDrawable(R.drawable.bathroom_2),""));
		array.add(new PaintingPicture("bathroom_3", getResources().getDrawable(R.drawable.bathroom_3)));
		array.add(new PaintingPicture("bathroom_4", getResources().getDrawable(R.drawable.bathroom_4)));
		return array;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View root = inflater.inflate(R.layout.fragment_painting_grid, container, false);
		gvPictures = (GridView) root.findViewById(R.id.gridview);
		// The fragment handles grid taps itself; see onItemClick.
		gvPictures.setOnItemClickListener(this);
		
		llHelpPaintingGrid = (RelativeLayout) root.findViewById(R.id.llHelpPaintingGrid);
		llHelpPaintingGrid.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Utils.fadeOut(llHelpPaintingGrid);
				HelpOverlayManager.setOverlayShowed(HelpOverlayManager.Overlay.PAINTING_GRID);
			}
		});
		// The overlay is hidden at once when the manager says it should not be shown; otherwise it
		// stays visible until tapped.
		if(!HelpOverlayManager.showOverlay(HelpOverlayManager.Overlay.PAINTING_GRID)){
			llHelpPaintingGrid.setVisibility(View.GONE);
		}
		return root;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Fragments share the activity's single action bar, so every setting is reapplied here to
		// clear what another screen left behind, such as tabs, a custom view or the up arrow.
		ActionBar mActionBar = getSherlockActivity().getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_navbar));
        mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(false);
		mActionBar.setTitle(getResources().getString(R.string.title_painting));
		mActionBar.setLogo(R.drawable.logo_sidebar);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		// Home stays clickable without the up arrow so onOptionsItemSelected can use it to toggle
		// the sliding menu.
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.removeAllTabs();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case casts the host activity to SlidingFragmentActivity; any other item goes to
		// the default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				// open slide menu
				((SlidingFragmentActivity)getSherlockActivity()).toggle();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The name is read from the clicked view's tag, not from pictures by position, so it
		// depends on the adapter storing it under the R.string.painting_id key; a null or empty
		// tag opens no detail screen.
		String id_image_name = (String) view.getTag(R.string.painting_id);
		// check if its not blank image
		if(id_image_name != null && !id_image_name.equals("")){
			// add new fragment after click on image
			Bundle bundle = new Bundle();
			// The tag, for example "salon_3", is passed with the PAINTING_DETAIL item to
			// MainActivity.addFragmentToCustomBackStack.
			bundle.putString("image_name", id_image_name);
			((MainActivity)getSherlockActivity()).addFragmentToCustomBackStack(SlidingMenuItem.ItemFragment.PAINTING_DETAIL, bundle);
		}
	}
}
