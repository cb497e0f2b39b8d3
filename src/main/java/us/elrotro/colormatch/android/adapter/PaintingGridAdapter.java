/*
 * Fills grid cells from row_painting for a list of PaintingPicture entries, recycling cells
 * through a ViewHolder kept in each view's tag. Every bind sets both branches of the enabled
 * state, the title visibility and the icon, since a reused cell still shows whatever the previous
 * item left there. The picture name is also stored under a keyed tag for click handling.
 */
package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.PaintingPicture;
import us.elrotro.colormatch.android.view.FixedRelativeLayout;

public class PaintingGridAdapter extends ArrayAdapter<PaintingPicture> {

	/**
	 * a view holder class used for improving listView performance
	 * */
	private class ViewHolder {
		public FixedRelativeLayout rlContainer;
		public TextView tvTitle;
		public ImageView ivPicture;
		public TextView tvName;
	}
	
	//DATA
	private Context context;
	
	private ViewHolder viewHolder;
	private ArrayList<PaintingPicture> allItems;

	//CONSTRUCTOR
	public PaintingGridAdapter(Context context, ArrayList<PaintingPicture> results) {
		// Only the layout is given to ArrayAdapter; getCount and getView read allItems, so the
		// superclass list is never filled.
		super(context, R.layout.row_painting);
		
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
			rowView = inflater.inflate(R.layout.row_painting, null, true);
			
            // configure view holder
			viewHolder = new ViewHolder();
            viewHolder.rlContainer=(FixedRelativeLayout) rowView.findViewById(R.id.rlFixedContainer);
            viewHolder.tvName=(TextView) rowView.findViewById(R.id.tvName);
            viewHolder.tvTitle=(TextView) rowView.findViewById(R.id.tvTitle);
            viewHolder.ivPicture=(ImageView) rowView.findViewById(R.id.ivPicture);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		PaintingPicture row = allItems.get(position);
		
		// A disabled picture disables the cell and swaps the selectable background for a
		// transparent one, so the cell gives no touch feedback.
		if (row.isEnabled()==false) {
			rowView.setEnabled(false);
			viewHolder.rlContainer.setBackgroundResource(R.drawable.color_trans);
		}
		else {
			rowView.setEnabled(true);
			viewHolder.rlContainer.setBackgroundResource(R.drawable.selectable_background_niebieskoniebieski);
		}
		
		String title=row.getTitle();
		// A null title hides the view entirely rather than showing an empty line.
		if (title==null) {
			viewHolder.tvTitle.setVisibility(View.GONE);
		}
		else {
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(title);
		}
		
		Drawable iconDrawable=row.getIconDrawable();
		if (iconDrawable==null) {
			// Without an icon the image is set to the transparent drawable, which clears any
			// picture left from the item this cell showed before.
			viewHolder.ivPicture.setImageResource(R.drawable.color_trans);
		}
		else {
			viewHolder.ivPicture.setImageDrawable(iconDrawable);
		}
		
        viewHolder.tvName.setText(row.getName());
        // This keyed tag sits beside the ViewHolder tag and lets a click handler identify the
        // picture by its name.
        rowView.setTag(R.string.painting_id, row.getName());
        
        return rowView;
	}
	
}
