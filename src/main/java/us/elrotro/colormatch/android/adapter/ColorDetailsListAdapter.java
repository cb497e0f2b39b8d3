/*
 * Fills a list with colors laid out two per row. Each cell shows a swatch, name, palette text, an
 * optional category header and an add button. The constructor loads either the saved favourites or
 * the painting toolbar colors from RAMModelManager, depending on the AddButonAction, and converts
 * them to CustomColor so getView can test each shown color with contains and draw a checkmark or
 * an add icon. Tapping an add button saves that color, then refreshList reloads the same list and
 * redraws. Tapping a cell opens the color's detail screen through MainActivity's custom back
 * stack.
 */
package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.model.SlidingMenuItem;
import us.elrotro.colormatch.android.ram.RAMModelManager;

public class ColorDetailsListAdapter extends ArrayAdapter<CustomColor> {

	/**
	 * Flat list of colors, kept by reference; row p shows items 2p and 2p+1.
	 */
	private ArrayList<CustomColor> allItems;
	/**
	 * Holder of the row last bound in getView; it is reassigned on every call, so it only means
	 * something during that call.
	 */
	private ViewHolder viewHolder;
	private Fragment fragment;
	/**
	 * Selects which saved list is loaded and which listener and icon the add buttons get. It must
	 * not be null, since a switch on a null enum throws NullPointerException.
	 */
	private AddButonAction action;
	private RAMModelManager ram;
	/**
	 * Only the list matching action is loaded; the other stays null and is never read.
	 */
	private ArrayList<CustomColor> allFavs;
	private ArrayList<CustomColor> allToolbar;

	public enum AddButonAction {
		FAVOURITE, COLOR_TOOLBAR
	}

	/**
	 * The clicked button's tag is the CustomColor that getView put there. After saving,
	 * refreshList reloads allFavs so the redraw shows the checkmark and drops this listener from
	 * that button.
	 */
	OnClickListener favouriteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomColor color = (CustomColor) v.getTag();
			FavouriteColor favColor = new FavouriteColor(color);
			ram.createOrUpdateFavourite(favColor);
			Toast.makeText(fragment.getActivity(),
					fragment.getResources().getString(R.string.toast_fav_added),
					Toast.LENGTH_SHORT).show();
			refreshList();
		}
	};

	/**
	 * Same flow as favouriteListener, but saves a PaintingColor and reloads allToolbar.
	 */
	OnClickListener toolbarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomColor color = (CustomColor) v.getTag();
			PaintingColor paintColor = new PaintingColor(color);
			ram.createOrUpdatePainting(paintColor);
			Toast.makeText(
					fragment.getActivity(),
					fragment.getResources().getString(
							R.string.toast_toolbar_added), Toast.LENGTH_SHORT)
					.show();
			refreshList();
		}
	};

	/**
	 * Set once on each cell at inflation, it reads the tag at click time, so it follows whatever
	 * color the recycled cell shows now. The tag is null for empty cells, so clicks on them do
	 * nothing. The addFavourite flag (default true) and activeItem (default 1) are copied from
	 * this fragment's arguments so the detail screen gets the same settings.
	 */
	OnClickListener colorListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String colorId = (String) v.getTag(R.string.color_id);
			if (colorId != null) {
				Bundle addParams = new Bundle();
				addParams.putString("color_id", colorId);
				addParams.putBoolean("addFavourite", fragment.getArguments()
						.getBoolean("addFavourite", true));
				addParams.putInt("activeItem", fragment.getArguments()
						.getInt("activeItem", 1));

				// Requires the fragment to be hosted by MainActivity; any other activity fails the
				// cast with ClassCastException.
				MainActivity ac = (MainActivity) fragment.getActivity();

				ac.addFragmentToCustomBackStack(
						SlidingMenuItem.ItemFragment.COLOR_DETAIL, addParams);

			}
		}
	};

	public ColorDetailsListAdapter(Fragment fragment,
			ArrayList<CustomColor> results, AddButonAction addAction) {
		// No items are handed to ArrayAdapter; getCount and getView read allItems directly.
		super(fragment.getActivity(), R.layout.row_color_detail_with_separator);
		this.fragment = fragment;
		this.allItems = results;
		this.action = addAction;
		this.ram = RAMModelManager.getInstance(fragment.getActivity());
		switch (action) {
		case FAVOURITE:
			allFavs = changeFavColorArrayToCustomColorAray(ram
					.getAllFavouriteColors());
			break;
		case COLOR_TOOLBAR:
			allToolbar = changePaintColorArrayToCustomColorAray(ram
					.getAllPaintingColors());
			break;
		default:
			break;
		}
	}

	/**
	 * Converts each saved favourite to a CustomColor so ArrayList.contains in getView compares
	 * like types through CustomColor.equals. An empty input gives an empty list.
	 */
	private ArrayList<CustomColor> changeFavColorArrayToCustomColorAray(
			ArrayList<FavouriteColor> favColors) {
		ArrayList<CustomColor> result = new ArrayList<>();
		for (FavouriteColor fav : favColors) {
			result.add(new CustomColor(fav));
		}
		return result;
	}

	/**
	 * Same conversion for painting toolbar colors.
	 */
	private ArrayList<CustomColor> changePaintColorArrayToCustomColorAray(
			ArrayList<PaintingColor> paintColors) {
		ArrayList<CustomColor> result = new ArrayList<>();
		for (PaintingColor paint : paintColors) {
			result.add(new CustomColor(paint));
		}
		return result;
	}

	@Override
	public int getCount() {
		// two colors per row; an odd last color gets a row of its own
		return (allItems.size() + 1) / 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one; only a fresh inflation looks up the child views
		// and attaches the cell click listeners.
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(
					R.layout.row_color_detail_with_separator, null, true);
			viewHolder = new ViewHolder();

			viewHolder.rlLeft = (RelativeLayout) rowView
					.findViewById(R.id.rlLeft);
			viewHolder.rlLeft.setOnClickListener(colorListener);
			viewHolder.tvCategoryLeft = (TextView) rowView
					.findViewById(R.id.tvSeparatorLeft);
			viewHolder.tvTitleLeft = (TextView) rowView
					.findViewById(R.id.tvTitleLeft);
			viewHolder.tvPaletteLeft = (TextView) rowView
					.findViewById(R.id.tvPaletteLeft);
			viewHolder.ivColorLeft = (ImageView) rowView
					.findViewById(R.id.ivColorLeft);
			viewHolder.bAddLeft = (ImageView) rowView
					.findViewById(R.id.bAddLeft);
			viewHolder.rlRight = (RelativeLayout) rowView
					.findViewById(R.id.rlRight);
			viewHolder.rlRight.setOnClickListener(colorListener);
			viewHolder.tvCategoryRight = (TextView) rowView
					.findViewById(R.id.tvSeparatorRight);
			viewHolder.tvTitleRight = (TextView) rowView
					.findViewById(R.id.tvTitleRight);
			viewHolder.tvPaletteRight = (TextView) rowView
					.findViewById(R.id.tvPaletteRight);
			viewHolder.ivColorRight = (ImageView) rowView
					.findViewById(R.id.ivColorRight);
			viewHolder.bAddRight = (ImageView) rowView
					.findViewById(R.id.bAddRight);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// The left cell holds item 2*position. With 5 items getCount is 3; position 2 gives left
		// index 4 and right index 5, and since 5 is not below size 5 the right cell is left empty.
		CustomColor rowLeft = null;
		if (allItems.size() > position * 2) {
			rowLeft = allItems.get(position * 2);
		}
		if (rowLeft != null) {

			viewHolder.rlLeft.setVisibility(View.VISIBLE);
			viewHolder.rlLeft.setTag(R.string.color_id, rowLeft.getNotation());

			// Both visibility states are set because a recycled row may still show a header from
			// its previous color.
			if (rowLeft.isSeparator) {
				viewHolder.tvCategoryLeft.setVisibility(View.VISIBLE);
				viewHolder.tvCategoryLeft
						.setText(rowLeft.getSeparatorText());
			} else {
				viewHolder.tvCategoryLeft.setVisibility(View.GONE);
			}

			viewHolder.ivColorLeft.setBackgroundColor(rowLeft.getColor());
			viewHolder.tvTitleLeft.setText(rowLeft.getName());
			viewHolder.tvPaletteLeft.setText(rowLeft.getStringPalette(fragment
					.getActivity()));

			// A color already in the saved list shows a checkmark with no listener, so it cannot
			// be added again from here. Otherwise the icon and listener match the action.
			switch (action) {
			case FAVOURITE:
				if (allFavs.contains(rowLeft)) {
					viewHolder.bAddLeft
							.setImageResource(R.drawable.navigation_ptaszek_bialy);
					viewHolder.bAddLeft.setOnClickListener(null);
				} else {
					viewHolder.bAddLeft
							.setImageResource(R.drawable.layout_ikonki_zakupy);
					viewHolder.bAddLeft.setOnClickListener(favouriteListener);
				}
				break;
			case COLOR_TOOLBAR:
				if (allToolbar.contains(rowLeft)) {
					viewHolder.bAddLeft
							.setImageResource(R.drawable.navigation_ptaszek_bialy);
					viewHolder.bAddLeft.setOnClickListener(null);
				} else {
					viewHolder.bAddLeft
							.setImageResource(R.drawable.layout_ikonki_plus);
					viewHolder.bAddLeft.setOnClickListener(toolbarListener);
				}
				break;
			default:
				break;
			}
			// Lets the add listener know which color this button belongs to.
			viewHolder.bAddLeft.setTag(rowLeft);
		} else {
			// Clears the tag so colorListener ignores this empty cell. It uses INVISIBLE, which
			// still keeps the cell's layout space, rather than GONE.
			viewHolder.rlLeft.setTag(R.string.color_id, null);
			viewHolder.rlLeft.setVisibility(View.INVISIBLE);
			viewHolder.tvCategoryLeft.setVisibility(View.GONE);
		}

		// The right cell holds item 2*position+1 and follows the same steps as the left one.
		CustomColor rowRight = null;
		if (allItems.size() > position * 2 + 1) {
			rowRight = allItems.get(position * 2 + 1);
		}
		if (rowRight != null) {
			viewHolder.rlRight.setVisibility(View.VISIBLE);
			viewHolder.rlRight.setTag(R.string.color_id, rowRight.getNotation());

			if (rowRight.isSeparator) {
				viewHolder.tvCategoryRight.setVisibility(View.VISIBLE);
				viewHolder.tvCategoryRight.setText(rowRight
						.getSeparatorText());
			} else {
				viewHolder.tvCategoryRight.setVisibility(View.GONE);
			}

			viewHolder.ivColorRight.setBackgroundColor(rowRight.getColor());
			viewHolder.tvTitleRight.setText(rowRight.getName());
			viewHolder.tvPaletteRight.setText(rowRight
					.getStringPalette(fragment.getActivity()));

			switch (action) {
			case FAVOURITE:
				if (allFavs.contains(rowRight)) {
					viewHolder.bAddRight
							.setImageResource(R.drawable.navigation_ptaszek_bialy);
					viewHolder.bAddRight.setOnClickListener(null);
				} else {
					viewHolder.bAddRight
							.setImageResource(R.drawable.layout_ikonki_zakupy);
					viewHolder.bAddRight.setOnClickListener(favouriteListener);
				}
				break;
			case COLOR_TOOLBAR:
				if (allToolbar.contains(rowRight)) {
					viewHolder.bAddRight
							.setImageResource(R.drawable.navigation_ptaszek_bialy);
					viewHolder.bAddRight.setOnClickListener(null);
				} else {
					viewHolder.bAddRight
							.setImageResource(R.drawable.layout_ikonki_plus);
					viewHolder.bAddRight.setOnClickListener(toolbarListener);
				}
				break;
			default:
				break;
			}
			viewHolder.bAddRight.setTag(rowRight);
		} else {
			viewHolder.rlRight.setTag(R.string.color_id, null);
			viewHolder.rlRight.setVisibility(View.INVISIBLE);
			viewHolder.tvCategoryRight.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Re-reads only the list for the current action from RAMModelManager, then
	 * notifyDataSetChanged makes the list call getView again so the icons reflect the new state.
	 */
	private void refreshList() {
		switch (action) {
		case FAVOURITE:
			allFavs = changeFavColorArrayToCustomColorAray(ram
					.getAllFavouriteColors());
			break;
		case COLOR_TOOLBAR:
			allToolbar = changePaintColorArrayToCustomColorAray(ram
					.getAllPaintingColors());
			break;
		default:
			break;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views, stored as the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public RelativeLayout rlLeft;
		public TextView tvCategoryLeft;
		public TextView tvTitleLeft;
		public TextView tvPaletteLeft;
		public ImageView ivColorLeft;
		public ImageView bAddLeft;

		public RelativeLayout rlRight;
		public TextView tvCategoryRight;
		public TextView tvTitleRight;
		public TextView tvPaletteRight;
		public ImageView ivColorRight;
		public ImageView bAddRight;
	}

}
