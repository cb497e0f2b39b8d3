package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.Shop;

/**
 * Adapter for the shops list. Rows come only from allItems, since ArrayAdapter gets no list.
 */
public class ShopsListAdapter extends ArrayAdapter<Shop> {

	/**
	 * a view holder class used for improving listView performance
	 * */
	private class ViewHolder {
		public TextView tvTitle;
		public TextView tvAdress;
	}
	
	//DATA
	private Context context;
	
	private ViewHolder viewHolder;
	private ArrayList<Shop> allItems;

	//CONSTRUCTOR
	public ShopsListAdapter(Context context, ArrayList<Shop> results) {
		super(context, R.layout.row_shop);
		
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
			rowView = inflater.inflate(R.layout.row_shop, null, true);
			
            // configure view holder
			viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            viewHolder.tvAdress = (TextView) rowView.findViewById(R.id.tvAdress);
			rowView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		Shop row = allItems.get(position);
		
        viewHolder.tvTitle.setText(row.getName());
        viewHolder.tvAdress.setText(row.getAdress());
        // The shop id goes under a keyed tag so the holder tag is kept and the click handler can
        // read the id.
        rowView.setTag(R.string.shop_id, Integer.valueOf(row.getId()));
        
        return rowView;
	}
	
	/**
	 * The filtered list replaces the current one by reference and the view refreshes right away.
	 */
	public void setData(ArrayList<Shop> shopsListFiltered) {
		allItems=shopsListFiltered;
		notifyDataSetChanged();
	}
	
}
