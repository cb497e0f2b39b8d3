/*
 * Shows one colour from the in-memory model with its harmonious and contrasting colours below it.
 * It lets the user add the main colour either to favourites or to the painting toolbar.
 * onCreateView inflates the list and a separate header row. onActivityCreated runs after it: it
 * reads the "color_id" and "addFavourite" arguments, fills the header, builds one combined list
 * for ColorDetailsListAdapter and marks the add button done when the colour is already stored.
 * onDestroy clears the separator flags that onActivityCreated put on the listed colour objects.
 */
package us.elrotro.colormatch.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.ColorDetailsListAdapter;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.ram.RAMModelManager;

public class ColorDetailFragment extends SherlockFragment {

	private RelativeLayout rlHeader;
	private ListView lvColors;
	private ArrayList<CustomColor> colorsLeft;
	private ArrayList<CustomColor> colorsRight;

	/**
	 * Chosen from the addFavourite argument in onActivityCreated; it sets both the header button's
	 * behaviour and the mode handed to the list adapter.
	 */
	private ColorDetailsListAdapter.AddButonAction addAction;
	/**
	 * Assigned in onActivityCreated only after the click listeners are built; the listeners read
	 * it when clicked, by which time it is set.
	 */
	private RAMModelManager ram;

	public ColorDetailFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ImageView bAdd = (ImageView) rlHeader.findViewById(R.id.bAdd);
		TextView tvCategory = (TextView) rlHeader
				.findViewById(R.id.tvSeparator);
		TextView tvTitle = (TextView) rlHeader.findViewById(R.id.tvTitle);
		TextView tvPalette = (TextView) rlHeader.findViewById(R.id.tvPalette);
		ImageView ivColor = (ImageView) rlHeader.findViewById(R.id.ivColor);

		// A missing flag defaults to true, so favourite mode is the default.
		boolean addFav = getArguments().getBoolean("addFavourite", true);

		if (addFav) {
			addAction = ColorDetailsListAdapter.AddButonAction.FAVOURITE;
			// On click the colour comes from the button's tag, which is set further down, and is
			// wrapped as a FavouriteColor and saved. The button then shows the done icon and drops
			// its listener, so the same colour cannot be added twice from this screen.
			bAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomColor color = (CustomColor) v.getTag();
					FavouriteColor favColor = new FavouriteColor(color);
					ram.createOrUpdateFavourite(favColor);
					Toast.makeText(getSherlockActivity(),
							getResources().getString(R.string.toast_fav_added),
							Toast.LENGTH_SHORT).show();
					bAdd.setImageResource(R.drawable.navigation_ptaszek_bialy);
					bAdd.setOnClickListener(null);

				}
			});
			bAdd.setImageResource(R.drawable.layout_ikonki_zakupy);

		} else {
			addAction = ColorDetailsListAdapter.AddButonAction.COLOR_TOOLBAR;
			// Same flow as favourite mode, but it stores a PaintingColor in the painting list and
			// shows the toolbar toast.
			bAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomColor color = (CustomColor) v.getTag();
					PaintingColor paintColor = new PaintingColor(color);
					ram.createOrUpdatePainting(paintColor);
					Toast.makeText(getSherlockActivity(),
							getResources().getString(R.string.toast_toolbar_added),
							Toast.LENGTH_SHORT).show();
					bAdd.setImageResource(R.drawable.navigation_ptaszek_bialy);
					bAdd.setOnClickListener(null);
				}
			});

			bAdd.setImageResource(R.drawable.layout_ikonki_plus);
		}

		String id = getArguments().getString("color_id");
		Log.v("COLOR_ID", id);

		ram = RAMModelManager.getInstance(getSherlockActivity());
		CustomColor color = ram.getColorWithId(id);
		
		// Made visible explicitly because the header reuses the row_color_with_separator layout.
		tvCategory.setVisibility(View.VISIBLE);
		tvCategory.setText("GŁÓWNY KOLOR");

		tvTitle.setText(color.getName());
		tvPalette.setText(color.getStringPalette(getSherlockActivity()));
		ivColor.setBackgroundColor(color.getColor());

		bAdd.setTag(color);
		// Harmonious colours come first: the first row gets the labelled separator and the second
		// an unlabelled one. For example, 3 harmonious and 2 contrasting colours give 5 rows under
		// the header, with rows 0 and 1 flagged.
		colorsLeft = ram.getColorsWithName(color.getHarmoniousIds());
		if (colorsLeft.size() >= 1) {
			colorsLeft.get(0).setSeparator(true,"KOLORY\nPASUJĄCE");
		}
		if (colorsLeft.size() >= 2) {
			colorsLeft.get(1).setSeparator(true,"");
		}
		colorsRight = ram.getColorsWithName(color.getContrastIds());

		// Contrasting colours are appended to the same list, so colorsLeft now holds every row
		// while colorsRight still refers only to the contrasting ones, which onDestroy relies on.
		colorsLeft.addAll(colorsRight);

		// Added before setAdapter, which older ListView versions require; the header takes list
		// position 0, so adapter rows start at position 1.
		lvColors.addHeaderView(rlHeader);

		lvColors.setAdapter(new ColorDetailsListAdapter(this, colorsLeft,
				addAction));

		// Checks whether the main colour is already in the chosen list by converting each stored
		// entry back to CustomColor and relying on CustomColor's equals. If it is found, the
		// button shows done and ignores clicks.
		switch (addAction) {
		case FAVOURITE:
			if (changeFavColorArrayToCustomColorAray(ram.getAllFavouriteColors()).contains(color)) {
				bAdd.setImageResource(R.drawable.navigation_ptaszek_bialy);
				bAdd.setOnClickListener(null);
			}
			break;
		case COLOR_TOOLBAR:
			if (changePaintColorArrayToCustomColorAray(ram.getAllPaintingColors()).contains(color)) {
				bAdd.setImageResource(R.drawable.navigation_ptaszek_bialy);
				bAdd.setOnClickListener(null);
			}
			break;
		}

	}
	
	/**
	 * Wraps each favourite in a new CustomColor so that contains() can compare it with the shown
	 * colour; an empty input gives an empty list.
	 */
	private ArrayList<CustomColor> changeFavColorArrayToCustomColorAray(ArrayList<FavouriteColor> favColors) {
		ArrayList<CustomColor> result = new ArrayList<CustomColor>();
		for (FavouriteColor fav : favColors) {
			result.add(new CustomColor(fav));
		}
		return result;
	}
	
	/**
	 * Painting-list counterpart of the conversion above, used for the toolbar mode check.
	 */
	private ArrayList<CustomColor> changePaintColorArrayToCustomColorAray(ArrayList<PaintingColor> paintColors) {
		ArrayList<CustomColor> result = new ArrayList<CustomColor>();
		for (PaintingColor paint : paintColors) {
			result.add(new CustomColor(paint));
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_color_detail,
				container, false);
		lvColors = (ListView) root.findViewById(R.id.lvColors);
		// Inflated with no parent so that onActivityCreated can attach it to the list as a header
		// view.
		rlHeader = (RelativeLayout) inflater.inflate(
				R.layout.row_color_with_separator, null);

		rlHeader.setBackgroundResource(R.drawable.color_trans);

		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		final ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.layout_navbar));

		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowCustomEnabled(false);
		bar.setTitle(getResources().getString(R.string.title_color_detail));
		bar.setLogo(R.drawable.logo_icon);
		bar.removeAllTabs();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The up arrow acts like the back button; the cast assumes the host is MainActivity.
		case android.R.id.home:
			((MainActivity) getSherlockActivity()).onBackPressed();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onDestroy() {
		// Clears the flags set in onActivityCreated on the colour objects the model returned, so
		// they carry no separator marks after this screen goes away. Contrasting colours sit in
		// both lists and are reset twice, which has no further effect.
		for (CustomColor color : colorsLeft) {
			color.setSeparator(false);
		}
		for (CustomColor color : colorsRight) {
			color.setSeparator(false);
		}
		super.onDestroy();
	}
	
}
