/*
 * Builds the sliding side menu as a list of category headers and selectable items, and highlights
 * the item whose screen is current. onCreateView works out the current screen from the launch
 * arguments or from saved state, onActivityCreated builds the list and attaches the header and
 * adapter, and onItemClick either toggles the menu or asks MainActivity to switch screens and then
 * rebuilds the highlighting. The activeItem field is the state these steps share, and it is saved
 * in onSaveInstanceState so the highlight survives recreation.
 */
package us.elrotro.colormatch.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;

import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.SlidingMenuAdapter;
import us.elrotro.colormatch.android.model.SlidingMenuItem;
import us.elrotro.colormatch.android.model.SlidingMenuItem.ItemFragment;
import us.elrotro.colormatch.android.model.SlidingMenuItem.ItemType;

public class MenuFragment extends SherlockListFragment implements OnItemClickListener {

	/**
	 * Header row is inflated in onCreateView but attached only in onActivityCreated, once the list
	 * view exists.
	 */
	private LinearLayout llHeader;
	private SlidingMenuAdapter adapter;
	
	/**
	 * Codes matched against the "clazz" argument; a code outside these six leaves activeItem null,
	 * so no item starts highlighted.
	 */
	private final int FRAGMENT_CAMERA = 0;
	private final int FRAGMENT_SHOP_DETAIL = 1;
	private final int FRAGMENT_COLOR_DETAIL = 2;
	private final int FRAGMENT_PAINTING_DETAIL = 3;
	private final int FRAGMENT_COLORS = 4;
	private final int FRAGMENT_PAINTING = 5;
	/**
	 * Current screen: chosen in onCreateView, replaced after each successful switch in
	 * onItemClick, and saved under the "activeItem" key.
	 */
	private ItemFragment activeItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		llHeader = (LinearLayout) inflater.inflate(R.layout.menu_header, null);
		llHeader.setEnabled(false);
		// The header gets active_id false so the Boolean unboxing in onItemClick succeeds for it;
		// it has no item_class tag, so tapping it switches no screen.
		llHeader.setTag(R.string.active_id, false);
		
		// With no arguments, or arguments lacking "clazz", the camera item is highlighted.
		if(getArguments() != null)
		{
			switch(this.getArguments().getInt("clazz", FRAGMENT_CAMERA))
			{
				// Both painting codes fall through to the same menu item.
				case FRAGMENT_PAINTING_DETAIL:
				case FRAGMENT_PAINTING:
					activeItem = ItemFragment.PAINTING;
					break;
				case FRAGMENT_CAMERA:
					activeItem = ItemFragment.CAMERA;
					break;
				case FRAGMENT_SHOP_DETAIL:
					activeItem = ItemFragment.SHOPS_LIST;
					break;
				case FRAGMENT_COLOR_DETAIL:
					// A missing key counts as 1 (colors list); for example 3 selects the shopping
					// list, while a value outside 1 to 4 leaves activeItem unset.
					int active = this.getArguments().getInt("activeItem", 1);
					switch(active)
					{
						case 1:
							activeItem = ItemFragment.COLORS_LIST;
							break;
						case 2:
							activeItem = ItemFragment.PAINTING;
							break;
						case 3:
							activeItem = ItemFragment.SHOPPING_LIST;
							break;
						case 4:
							activeItem = ItemFragment.CAMERA;
							break;
					}
					break;
				case FRAGMENT_COLORS:
					// A missing flag counts as true, which highlights the colors list.
					boolean addFavourite = this.getArguments().getBoolean("addFavourite", true);
					if(addFavourite)
					{
						activeItem = ItemFragment.COLORS_LIST;
					}
					else{
						activeItem = ItemFragment.PAINTING;
					}
					break;
			}
		}
		else
		{
			activeItem = ItemFragment.CAMERA;
		}
		// Saved state takes precedence over the arguments, so after recreation the item last
		// chosen in the menu stays highlighted rather than the launch target.
		if (savedInstanceState != null)
		{
			activeItem = (ItemFragment) savedInstanceState.getSerializable("activeItem");
		}
		
		View v = inflater.inflate(R.layout.menu_list, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// List order is display order; CATEGORY rows carry null target and icon, so the loop below
		// never marks them active.
		ArrayList<SlidingMenuItem> menu = new ArrayList<SlidingMenuItem>();
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_category_inspirations), ItemType.CATEGORY, null, null));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_colors), ItemType.ITEM, ItemFragment.COLORS_LIST, getResources().getDrawable(R.drawable.ikonki_sidebar_paleta)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_color_from_picture), ItemType.ITEM, ItemFragment.CAMERA, getResources().getDrawable(R.drawable.ikonki_sidebar_foto)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_painting), ItemType.ITEM, ItemFragment.PAINTING, getResources().getDrawable(R.drawable.ikonki_sidebar_malowanie)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_category_shopping), ItemType.CATEGORY, null, null));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_shops), ItemType.ITEM, ItemFragment.SHOPS_LIST, getResources().getDrawable(R.drawable.ikonki_sidebar_lista)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_shopping_list), ItemType.ITEM, ItemFragment.SHOPPING_LIST, getResources().getDrawable(R.drawable.ikonki_sidebar_zakupy)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_contact), ItemType.ITEM, ItemFragment.CONTACT, getResources().getDrawable(R.drawable.ikonki_sidebar_kontakt)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_category_others), ItemType.CATEGORY, null, null));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_help), ItemType.ITEM, ItemFragment.HELP, getResources().getDrawable(R.drawable.ikonki_sidebar_pomoc)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_youtube), ItemType.ITEM, ItemFragment.YOUTUBE, getResources().getDrawable(R.drawable.ikonki_sidebar_yutub)));
		
		// Every target in the list is distinct, so at most one row ends up active, and none when
		// activeItem is null.
		for(SlidingMenuItem item: menu)
		{
			item.setActive(false);
			if(null != item.getCustomClass())
			{
				if(item.getCustomClass() == activeItem)
				{
					item.setActive(true);
				}
			}
		}
		
		// The header is added before setListAdapter; it shifts row positions by one, but
		// onItemClick reads view tags rather than positions.
		getListView().addHeaderView(llHeader);    
		adapter = new SlidingMenuAdapter(getActivity(), menu);
		this.setListAdapter(adapter);
		
		getListView().setOnItemClickListener(this);
	}
	
	/**
	 * Rebuilds the same rows as onActivityCreated with clazz marked active and hands them to the
	 * existing adapter, so both lists must change together when menu entries are added or
	 * reordered.
	 */
	private void updateActive(ItemFragment clazz)
	{
		ArrayList<SlidingMenuItem> menu = new ArrayList<SlidingMenuItem>();
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_category_inspirations), ItemType.CATEGORY, null, null));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_colors), ItemType.ITEM, ItemFragment.COLORS_LIST, getResources().getDrawable(R.drawable.ikonki_sidebar_paleta)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_color_from_picture), ItemType.ITEM, ItemFragment.CAMERA, getResources().getDrawable(R.drawable.ikonki_sidebar_foto)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_painting), ItemType.ITEM, ItemFragment.PAINTING, getResources().getDrawable(R.drawable.ikonki_sidebar_malowanie)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_category_shopping), ItemType.CATEGORY, null, null));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_shops), ItemType.ITEM, ItemFragment.SHOPS_LIST, getResources().getDrawable(R.drawable.ikonki_sidebar_lista)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_shopping_list), ItemType.ITEM, ItemFragment.SHOPPING_LIST, getResources().getDrawable(R.drawable.ikonki_sidebar_zakupy)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_contact), ItemType.ITEM, ItemFragment.CONTACT, getResources().getDrawable(R.drawable.ikonki_sidebar_kontakt)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_category_others), ItemType.CATEGORY, null, null));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_help), ItemType.ITEM, ItemFragment.HELP, getResources().getDrawable(R.drawable.ikonki_sidebar_pomoc)));
		menu.add(new SlidingMenuItem(getResources().getString(R.string.title_youtube), ItemType.ITEM, ItemFragment.YOUTUBE, getResources().getDrawable(R.drawable.ikonki_sidebar_yutub)));
		
		for(SlidingMenuItem item: menu)
		{
			item.setActive(false);
			if(item.getCustomClass() != null)
			{
				if(item.getCustomClass() == clazz)
				{
					item.setActive(true);
				}
			}
		}
		adapter.setMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Relies on each tapped row carrying item_class and active_id tags; an absent active_id
		// tag makes the Boolean unboxing throw.
		ItemFragment clazz = (ItemFragment) view.getTag(R.string.item_class);
		boolean active = (Boolean) view.getTag(R.string.active_id);
		
		((MainActivity)getActivity()).checkActionMode();
		
		// Tapping the already active row toggles the menu instead of reloading the same screen.
		if(active)
		{
			if(getActivity() instanceof MainActivity)
			{
				((MainActivity)getActivity()).toggle();
			}
		}
		else if(clazz != null)
		{
			// The highlight moves only when MainActivity reports the switch succeeded; on false,
			// activeItem and the rows stay as they were.
			boolean result = ((MainActivity) getSherlockActivity()).changeFragment(clazz);
			if(result)
			{
				// Colours the tapped row at once, before the adapter redraws with the rebuilt
				// list.
				view.setBackgroundColor(Color.parseColor("#CC33B5E5"));
				this.updateActive(clazz);
				activeItem = clazz;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreateView.
		outState.putSerializable("activeItem", activeItem);
	}
}
