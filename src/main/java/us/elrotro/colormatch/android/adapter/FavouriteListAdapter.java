/*
 * Binds a list of FavouriteColor entries to rows inflated from row_favourite, filling in a swatch,
 * a name and palette text for each. Each row's delete and type buttons are wired to one click
 * listener supplied by the caller, and the listener tells rows apart by tags: the delete button
 * carries the row position and the type button carries the FavouriteColor itself. removeColor
 * drops an entry from the list and from RAMModelManager, and setFavourites swaps in a new list;
 * both refresh the views through notifyDataSetChanged.
 */
package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.ram.RAMModelManager;

public class FavouriteListAdapter extends ArrayAdapter<FavouriteColor> {

	/**
	 * a view holder class used for improving listView performance
	 * */
	public class ViewHolder {
		public RelativeLayout rlColor;
		public ImageView ivColor;
		public TextView tvTitle;
		public TextView tvPalette;
		public ImageView bDelete;
		public Button bType;
		
		/**
		 * When true, getView discards the recycled row and inflates a fresh one instead of reusing
		 * it; holders built by getView always start false.
		 */
		public boolean needInflate;
	}
	
	//DATA
	private Context context;
	/**
	 * One listener is shared by every row's delete and type buttons; it reads the tags set in
	 * getView to know which row was tapped.
	 */
	private View.OnClickListener mListener;
	private RAMModelManager ram;
	
	/**
	 * Holds the row most recently built or reused in getView and is reassigned on every call, so
	 * it only describes the row of the current getView call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Backing list read by getCount and getView; it is held by reference, so changes the caller
	 * makes to it show after notifyDataSetChanged.
	 */
	private ArrayList<FavouriteColor> allItems;

	//CONSTRUCTOR
	public FavouriteListAdapter(Context context, ArrayList<FavouriteColor> results, View.OnClickListener listener) {
		// Only the layout is passed to ArrayAdapter, so its own list stays empty; getCount and
		// getView are overridden to read allItems instead.
		super(context, R.layout.row_favourite);
		
		this.context = context;
		this.mListener=listener;
		this.allItems = results;
		
		ram=RAMModelManager.getInstance(context);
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
	 * The row is inflated from an XML layout file, or re-inflated when its holder
	 * is flagged with needInflate.
	 * */
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=convertView;
		
		if (rowView==null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_favourite, null, true);
			
            // configure view holder
			viewHolder = new ViewHolder();
			viewHolder.rlColor=(RelativeLayout) rowView.findViewById(R.id.rlColor);
			viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
			viewHolder.ivColor = (ImageView) rowView.findViewById(R.id.ivColor);
			viewHolder.tvPalette = (TextView) rowView.findViewById(R.id.tvPalette);
			
			viewHolder.bDelete = (ImageView) rowView.findViewById(R.id.bDelete);
			viewHolder.bDelete.setOnClickListener(mListener);
			
			viewHolder.bType = (Button) rowView.findViewById(R.id.bType);
			viewHolder.bType.setOnClickListener(mListener);
			
			viewHolder.needInflate=false;
			// The holder goes in the unkeyed tag slot; the keyed tags set further down sit beside
			// it and do not replace it.
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
			if (viewHolder.needInflate) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_favourite, null, true);
				
	            // configure view holder
				viewHolder = new ViewHolder();
				viewHolder.rlColor=(RelativeLayout) rowView.findViewById(R.id.rlColor);
				viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
				viewHolder.ivColor = (ImageView) rowView.findViewById(R.id.ivColor);
				viewHolder.tvPalette = (TextView) rowView.findViewById(R.id.tvPalette);
				
				viewHolder.bDelete = (ImageView) rowView.findViewById(R.id.bDelete);
				viewHolder.bDelete.setOnClickListener(mListener);
				
				viewHolder.bType = (Button) rowView.findViewById(R.id.bType);
				viewHolder.bType.setOnClickListener(mListener);
				
				viewHolder.needInflate=false;
				rowView.setTag(viewHolder);
			}
		}
		
		FavouriteColor row = allItems.get(position);
        viewHolder.ivColor.setBackgroundColor(row.getColor());
        viewHolder.tvTitle.setText(row.getName());
        viewHolder.tvPalette.setText(row.getStringPalette(context));
        // This keyed tag holds the colour notation so whoever handles a click on the row can read
        // it.
        rowView.setTag(R.string.color_id, row.getNotation());
        // The stored position lets the shared listener pass it on to removeColor; it is rewritten
        // on each bind because a recycled row moves to a new position.
        viewHolder.bDelete.setTag(Integer.valueOf(position));
        if (row.hasType()) {
        	viewHolder.bType.setVisibility(View.VISIBLE);
        	viewHolder.bType.setTag(row);
        	viewHolder.bType.setText(row.getCheckedTypeText());
        }
        else {
        	viewHolder.bType.setVisibility(View.GONE);
        	// The tag is cleared so a recycled button never keeps the FavouriteColor of the row it
        	// showed before.
        	viewHolder.bType.setTag(null);
        }
        
        return rowView;
	}
	
	public void setFavourites(ArrayList<FavouriteColor> colors) {
		allItems=colors;
		notifyDataSetChanged();
	}
	
	public void removeColor(int index) {
		// Removal is by index, so the position tag must match the current list; the removed object
		// is the one deleted from RAMModelManager.
		FavouriteColor color=allItems.remove(index);
		ram.deleteFavourite(color);
		notifyDataSetChanged();
	}
	
}
