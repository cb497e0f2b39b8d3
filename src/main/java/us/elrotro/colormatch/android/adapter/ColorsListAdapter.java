/*
 * Fills a list with one color per row, showing a swatch, name, palette text, an optional category
 * header and an add button. As in ColorDetailsListAdapter, the constructor loads the saved
 * favourites or painting toolbar colors from RAMModelManager according to the AddButonAction.
 * getView marks colors found in that list with a checkmark, and an add button tap saves the color
 * and calls refreshList to reload and redraw.
 */
package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.ColorDetailsListAdapter.AddButonAction;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.ram.RAMModelManager;

public class ColorsListAdapter extends ArrayAdapter<CustomColor> {

	/**
	 * Rows map one to one onto this list, kept by reference.
	 */
	private ArrayList<CustomColor> allItems;
	private ViewHolder viewHolder;
	private Context context;
	private AddButonAction action;
	private RAMModelManager ram;
	private ArrayList<CustomColor> allFavs;
	private ArrayList<CustomColor> allToolbar;

	/**
	 * The button's tag is the CustomColor set by getView. After saving, refreshList reloads
	 * allFavs so the redraw turns this button into a checkmark with no listener.
	 */
	OnClickListener favouriteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomColor color = (CustomColor) v.getTag();
			FavouriteColor favColor = new FavouriteColor(color);
			ram.createOrUpdateFavourite(favColor);
			Toast.makeText(
					context,
					context.getResources().getString(R.string.toast_fav_added),
					Toast.LENGTH_SHORT).show();
			refreshList();
		}
	};

	/**
	 * Same as favouriteListener, but saves a PaintingColor and reloads allToolbar.
	 */
	OnClickListener toolbarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomColor color = (CustomColor) v.getTag();
			PaintingColor paintColor = new PaintingColor(color);
			ram.createOrUpdatePainting(paintColor);
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.toast_toolbar_added), Toast.LENGTH_SHORT)
					.show();
			refreshList();
		}
	};

	/**
	 * addAction must not be null, since the switch throws NullPointerException on it. Only the
	 * list matching it is loaded; the other stays null.
	 */
	public ColorsListAdapter(Context context,
			ArrayList<CustomColor> results, AddButonAction addAction) {
		super(context, R.layout.row_color_with_separator);
		this.context = context;
		this.allItems = results;
		this.action = addAction;
		this.ram = RAMModelManager.getInstance(context);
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
	 * Converted to CustomColor so contains in getView compares through CustomColor.equals; an
	 * empty input gives an empty list.
	 */
	private ArrayList<CustomColor> changeFavColorArrayToCustomColorAray(
			ArrayList<FavouriteColor> favColors) {
		ArrayList<CustomColor> result = new ArrayList<>();
		for (FavouriteColor fav : favColors) {
			result.add(new CustomColor(fav));
		}
		return result;
	}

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
		return allItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only a fresh inflation looks up child views; a recycled row brings its holder in its
		// tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_color_with_separator, null,
					true);
			viewHolder = new ViewHolder();

			viewHolder.tvCategory = (TextView) rowView
					.findViewById(R.id.tvSeparator);
			viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
			viewHolder.tvPalette = (TextView) rowView
					.findViewById(R.id.tvPalette);
			viewHolder.ivColor = (ImageView) rowView.findViewById(R.id.ivColor);
			viewHolder.bAdd = (ImageView) rowView.findViewById(R.id.bAdd);

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// There is no bounds check here; position stays below allItems.size() because getCount
		// returns that size.
		CustomColor row = allItems.get(position);

		// Both visibility states are set so a recycled row drops a header left over from its
		// previous color.
		if (row.isSeparator) {
			viewHolder.tvCategory.setVisibility(View.VISIBLE);
			viewHolder.tvCategory.setText(row.getSeparatorText());
		} else {
			viewHolder.tvCategory.setVisibility(View.GONE);
		}

		viewHolder.ivColor.setBackgroundColor(row.getColor());
		viewHolder.tvTitle.setText(row.getName());
		viewHolder.tvPalette.setText(row.getStringPalette(context));

		// Set on every call, so a recycled row carries the notation of the color it now shows.
		rowView.setTag(R.string.color_id, row.getNotation());

		// Saved colors get a checkmark and no listener, so they cannot be added twice from this
		// button.
		switch (action) {
		case FAVOURITE:
			if (allFavs.contains(row)) {
				viewHolder.bAdd.setImageResource(R.drawable.navigation_ptaszek_bialy);
				viewHolder.bAdd.setOnClickListener(null);
			} else {
				viewHolder.bAdd
						.setImageResource(R.drawable.layout_ikonki_zakupy);
				viewHolder.bAdd.setOnClickListener(favouriteListener);
			}
			break;
		case COLOR_TOOLBAR:
			if (allToolbar.contains(row)) {
				viewHolder.bAdd
						.setImageResource(R.drawable.navigation_ptaszek_bialy);
				viewHolder.bAdd.setOnClickListener(null);
			} else {
				viewHolder.bAdd.setImageResource(R.drawable.layout_ikonki_plus);
				viewHolder.bAdd.setOnClickListener(toolbarListener);
			}
			break;
		default:
			break;
		}
		viewHolder.bAdd.setTag(row);
		return rowView;
	}

	/**
	 * Re-reads just the list for the current action, then notifyDataSetChanged redraws the visible
	 * rows.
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

	private class ViewHolder {
		public TextView tvCategory;
		public TextView tvTitle;
		public TextView tvPalette;
		public ImageView ivColor;
		public ImageView bAdd;
	}

}
