/*
 * Builds the rows of a sliding menu from SlidingMenuItem entries, each either a category header or
 * a selectable item, and reuses menu_row views through a ViewHolder tag. The active entry gets a
 * highlight background. Keyed tags on each row record whether it is active and, for items, the
 * class stored in the entry, so a click handler can read them from the row view alone.
 */
package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.SlidingMenuItem;

public class SlidingMenuAdapter extends ArrayAdapter<SlidingMenuItem> {

	/**
	 * a view holder class used for improving listView performance
	 * */
	private class ViewHolder {
		public LinearLayout llItem;
		public TextView tvCategory;
		public ImageView ivDivider;
		public ImageView ivIcon;
		public TextView tvTitle;
	}
	
	//DATA
	private Context context;
	
	private ViewHolder viewHolder;
	private ArrayList<SlidingMenuItem> allItems;

	//CONSTRUCTOR
	public SlidingMenuAdapter(Context context, ArrayList<SlidingMenuItem> results) {
		// Only the layout reaches ArrayAdapter; every count and row comes from allItems through
		// the overrides below.
		super(context, R.layout.menu_row);
		
		this.context = context;
		this.allItems = results;
	}
	
	//METHODS
	
	/**
	 * return the number of items in the allItems' array
	 * */
	public int getCount() {
		return allItems.size();
	}
	
	/**
	 * get a view that displays the data at the specified position in the data set.
	 * The row is inflated from an XML layout file when no view can be reused.
	 * */
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=convertView;
		
		if (rowView==null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.menu_row, null, true);
			
            // configure view holder
			viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            viewHolder.ivDivider = (ImageView) rowView.findViewById(R.id.ivDivider);
            viewHolder.ivIcon = (ImageView) rowView.findViewById(R.id.ivIcon);
            viewHolder.tvCategory = (TextView) rowView.findViewById(R.id.tvCategory);
            viewHolder.llItem = (LinearLayout) rowView.findViewById(R.id.llRow);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		SlidingMenuItem row = allItems.get(position);
		
		//Disposition du menu actif
		if (row.isActive()) {
			rowView.setBackgroundColor(Color.parseColor("#CC33B5E5"));
			// active_id is written in both branches, so a recycled row never reports the state of
			// its previous entry.
			rowView.setTag(R.string.active_id, Boolean.valueOf(true));
		}
		else {
			rowView.setBackgroundColor(Color.TRANSPARENT);
			rowView.setTag(R.string.active_id, Boolean.valueOf(false));
		}
		
		
		//Disposition selon le type
		switch (row.getItemType()) {
		// Headers hide the icon and title block, show the category text and disable the row so it
		// cannot be clicked.
		case CATEGORY:
			viewHolder.llItem.setVisibility(View.GONE);
			viewHolder.ivDivider.setBackgroundColor(Color.parseColor("#009EDF"));
			viewHolder.tvCategory.setVisibility(View.VISIBLE);
			
			viewHolder.tvCategory.setText(row.getTitle());
			
			rowView.setEnabled(false);
			break;
		case ITEM:
			viewHolder.llItem.setVisibility(View.VISIBLE);
			viewHolder.ivIcon.setImageDrawable(row.getIconDrawable());
			viewHolder.tvTitle.setText(row.getTitle());
			// Items get a different divider colour from headers, and the icon block is shown again
			// in case the view last held a header.
			viewHolder.ivDivider.setBackgroundColor(Color.parseColor("#004F8B"));
			viewHolder.tvCategory.setVisibility(View.GONE);
			
			// The item_class tag carries the entry's custom class for the click handler; header
			// rows do not set it.
			rowView.setTag(R.string.item_class, row.getCustomClass());
			
			rowView.setEnabled(true);
			break;
		// Any other item type leaves the row's views as the previous bind left them.
		default:
			break;
		}
        
        return rowView;
	}
	
	/**
	 * Swaps in the whole backing list and redraws; the adapter keeps the caller's list object
	 * rather than a copy.
	 */
	public void setMenu(ArrayList<SlidingMenuItem> menu) {
		allItems=menu;
		notifyDataSetChanged();
	}
	
}
