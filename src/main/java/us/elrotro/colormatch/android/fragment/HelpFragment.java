/*
 * Presents a five-page help tutorial in a swipeable ViewPager with a page indicator, and sets up
 * the action bar for the help screen. onCreateView inflates the layout and finds the pager and
 * indicator. onActivityCreated, which runs after it, builds the pages from string and drawable
 * resources and binds them to a HelpPagerAdapter. It also links the indicator to the pager. The
 * home button toggles the sliding menu.
 */
package us.elrotro.colormatch.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuInflater;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.HelpPagerAdapter;
import us.elrotro.colormatch.android.model.HelpPage;
import us.elrotro.colormatch.android.view.HelpPageIndicator;

public class HelpFragment extends SherlockFragment {

	private ViewPager mPager;
	private HelpPageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set so that onCreateOptionsMenu runs for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Pages appear in the order they are added, each with a title, a large image and a help
		// text, all taken from resources.
		ArrayList<HelpPage> pages = new ArrayList<HelpPage>();
		pages.add(new HelpPage(getResources().getString(R.string.title_colors) , R.drawable.samouczek_pipeta_duzy, getResources().getString(R.string.help_colors)));
		pages.add(new HelpPage(getResources().getString(R.string.title_color_from_picture) , R.drawable.samouczek_aparat_duzy, getResources().getString(R.string.help_color_from_picture)));
		pages.add(new HelpPage(getResources().getString(R.string.title_painting) , R.drawable.samouczek_pedzel_duzy, getResources().getString(R.string.help_painting)));
		pages.add(new HelpPage(getResources().getString(R.string.title_shops) , R.drawable.samouczek_mapka, getResources().getString(R.string.help_shops)));
		pages.add(new HelpPage(getResources().getString(R.string.title_shopping_list) , R.drawable.samouczek_portfel_czy_cos, getResources().getString(R.string.help_shopping_list)));
		HelpPagerAdapter adapter = new HelpPagerAdapter(pages);
		mPager.setAdapter(adapter);
		// The indicator gets its count from the adapter so it always matches the page list.
		// Registering it as the page-change listener lets it follow swipes.
		mIndicator.setPageCount(adapter.getCount());
		mPager.setOnPageChangeListener(mIndicator);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		 View root = inflater.inflate(R.layout.fragment_help, container, false);
		 mPager = (ViewPager) root.findViewById(R.id.myPager);
		 mIndicator = (HelpPageIndicator) root.findViewById(R.id.pageIndicator);
		 return root;
	}
	
	
	/*
	 * MENU
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		// Resets the shared action bar: help title and logo, standard navigation and no tabs. No
		// menu items are inflated for this screen.
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_navbar));
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowCustomEnabled(false);
		bar.setTitle(getResources().getString(R.string.title_help));
		bar.setLogo(R.drawable.logo_sidebar);
		bar.removeAllTabs();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the sliding menu and consumes the event; other items fall
		// through to super.
		case android.R.id.home: 
			((SlidingFragmentActivity) getSherlockActivity()).toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


}
