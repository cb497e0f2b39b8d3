/*
 * Drives a ViewPager of colour palette pages: one page per palette type, plus an extra page at
 * each end that repeats the type from the far end. Each page inflates page_palette, and an
 * AsyncTask then loads its colours from RAMModelManager off the UI thread and fills the list and a
 * vertical seek bar. Scroll positions live in eight ListState objects read from DatabaseManager at
 * construction. They are updated as pages scroll and written back only when mySaveState is called.
 */
package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.ListState;
import us.elrotro.colormatch.android.ram.RAMModelManager;
import us.elrotro.colormatch.android.view.VerticalSeekBar;

public class PalettePagerAdapter extends PagerAdapter {

	/**
	 * Loads one page's colours in the background, then on the UI thread attaches them to the
	 * page's list and seek bar and restores the saved scroll position.
	 */
	private class LoadPaletteTask extends AsyncTask<String, Object, ArrayList<CustomColor>> {
		private int position;
		private ListView lvColors;
		private VerticalSeekBar vSeekBar;
		private ProgressBar progressBar;

		public LoadPaletteTask(int pos, ListView lvCol, VerticalSeekBar seek, ProgressBar pBar) {
			position = pos;
			lvColors = lvCol;
			vSeekBar = seek;
			progressBar = pBar;
		}

		@Override
		protected ArrayList<CustomColor> doInBackground(String... arg0) {
			ArrayList<CustomColor> colorsArray;
			// With pagesToShow = 4 there are six positions: position 0 loads type 4, position 5
			// loads type 1, and positions 1 to 4 load their own type.
			if (position == 0) {
				// FIRST ==> TYPE=LAST
				colorsArray = (ArrayList<CustomColor>) ram.getAllColorsWithType(pagesToShow);
			} else if (position == (pagesToShow + 1)) {
				// LAST ==> TYPE=FIRST
				colorsArray = (ArrayList<CustomColor>) ram.getAllColorsWithType(1);
			} else {
				// REGULAR ==> TYPE=POSITION
				colorsArray = (ArrayList<CustomColor>) ram.getAllColorsWithType(position);
			}
			return colorsArray;
		}

		@Override
		protected void onPostExecute(ArrayList<CustomColor> result) {
			super.onPostExecute(result);

			// On a null result the list and seek bar stay hidden, but the progress bar is still
			// removed below.
			if (result != null) {
				lvColors.setAdapter(new ColorsListAdapter(context, result, addAction));
				lvColors.setOnItemClickListener(clickListener);
				vSeekBar.setColorArray(result);
				vSeekBar.setVisibility(View.VISIBLE);
				lvColors.setVisibility(View.VISIBLE);

				ListState savedState = null;

				if (position == 0) {
					// FIRST ==> SAVEDATA=LAST TYPESTATE
					savedState = stateArray.get(pagesToShow - 1);
				} else if (position == (pagesToShow + 1)) {
					// LAST ==> SAVEDATA=FIRST TYPESTATE 
					savedState = stateArray.get(0);
				} else {
					// REGULAR
					savedState = stateArray.get(position - 1);
				}
				
				// An index of -1 means no scroll position was saved, so the list stays at the top.
				if ((savedState != null) && savedState.getIndex() != -1) {
					lvColors.setSelectionFromTop(savedState.getIndex(), savedState
							.getOffset());
				}

			}
			progressBar.setVisibility(View.GONE);
		}
	}
	
	//DATA
	private DatabaseManager db;
	private RAMModelManager ram;
	
	private AdapterView.OnItemClickListener clickListener;
	/**
	 * Eight ListState objects, where index i holds type i + 1; an edge page uses the same state
	 * object as the page it mirrors, so both share one scroll position.
	 */
	private ArrayList<ListState> stateArray;
	private Context context;
	private ColorDetailsListAdapter.AddButonAction addAction;
	private int pagesToShow;

	public PalettePagerAdapter(Context c, ColorDetailsListAdapter.AddButonAction action, int pages, AdapterView.OnItemClickListener listener) {
		pagesToShow = pages;
		context = c;
		addAction = action;
		clickListener = listener;
		ram = RAMModelManager.getInstance(context);
		db = DatabaseManager.getInstance(context);
		prepare();
	}

	/**
	 * A fresh ListState is created for any type with no stored row, so stateArray always ends with
	 * exactly eight entries.
	 */
	private void prepare() {
		stateArray = new ArrayList<ListState>();
		
		String notation;
		ListState tempState;
		for (int typePalette = 1; typePalette < 9; typePalette++) {
			notation = String.valueOf(typePalette);
			tempState = db.getListStateWithId(notation);
			
			if (tempState == null) {
				tempState = new ListState(notation);
			}
			stateArray.add(tempState);
		}
	}

	@Override
	public int getCount() {
		return (pagesToShow + 2); // EXTRA PAGES AT BOTH ENDS WRAP AROUND TO THE LAST AND FIRST TYPES
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.page_palette, null);
		((ViewPager) collection).addView(view);
		
		final ListView lvColors = (ListView) view.findViewById(R.id.lvColors);
		final VerticalSeekBar vSeekBar = (VerticalSeekBar) view.findViewById(R.id.vSeekBar);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		final ListState state;
		
		// This is the same mapping as in LoadPaletteTask: with pagesToShow = 4, position 0 uses
		// index 3, position 5 uses index 0, and position 2 uses index 1.
		if (position == 0) {
			state = stateArray.get(pagesToShow - 1);
		}
		else if (position == (pagesToShow + 1)) {
			state = stateArray.get(0);
		}
		else {
			state = stateArray.get(position - 1);
		}
		
		vSeekBar.setOnProgressChanged(new VerticalSeekBar.onProgressChanged() {
			
			@Override
			public void progressChanged(int actualProgress, float percent) {
				
				View couleur = lvColors.getChildAt(0);
				if (couleur != null) {
					// Percent is the fraction of one row scrolled past; with a 100 px row and 0.25
					// the offset is 25, so row actualProgress is placed 25 px above the list's
					// top.
					int offset=(int)(couleur.getHeight()*percent);
					lvColors.setSelectionFromTop(actualProgress,-offset);
				}
				
			}
			
			@Override
			public void stateChanged(AbsListView view, int scrollState) {
				try {
					// State is saved only once scrolling stops, as the first visible row and its
					// top edge, which onPostExecute later feeds back to setSelectionFromTop.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						state.setIndex(lvColors.getFirstVisiblePosition());

						View firstChild = lvColors.getChildAt(0);
						state.setOffset((firstChild != null) ? firstChild.getTop() : 0);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		
		// The seek bar receives the list's scroll events and reports back through the callbacks
		// above.
		lvColors.setOnScrollListener(vSeekBar);
		
		LoadPaletteTask task = new LoadPaletteTask(position,lvColors,vSeekBar,progressBar);
		task.execute();
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	//SAVE STATE FUNCTION
	public void mySaveState() {
		// Writes all eight states, including those of pages that were never shown.
		for (ListState state:stateArray) {
			db.createOrUpdateListState(state);
		}
	}

}
